/*
 * Init ends in one of two methods; a failure carries its message.
 */
package com.sylavik.games.sdk;

/**
 * The result of UJoySDK.initSdk.
 */
public interface UjoyInitCallback {
    void onInitSuccess();

    void onInitFail(String msg);
}
