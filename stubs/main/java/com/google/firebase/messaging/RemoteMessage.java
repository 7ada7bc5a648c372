// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a received push message.
package com.google.firebase.messaging;

/**
 * Empty here; the SDK's message carries its data map, sender and notification.
 */
public class RemoteMessage {
}
