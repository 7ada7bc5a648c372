/*
 * One method takes the token string each time it is delivered.
 */
package com.sylavik.games.sdk;

/**
 * A new or refreshed FCM token.
 */
public interface UjoyFcmTokenCallBack {
    void onSuccess(String fcmToken);
}
