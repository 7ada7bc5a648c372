/*
 * A single method reports the payment's code, a message and its content.
 */
package com.sylavik.games.sdk;

/**
 * The end of a payment: code 10 success, 1 failure, 20 unknown (ask the game server).
 */
public interface UJoyPayCallback {
    void payFinish(int code, String msg, String content);
}
