/*
 * One method takes the event's type name and an untyped payload.
 */
package com.sylavik.games.sdk.callback;

/**
 * Receives the SDK's events for the host: an event type and its payload.
 */
public interface EventCallback {

    void onEvent(String type, Object payload);
}
