/*
 * A share ends in either success with no data or failure with a message.
 */
package com.sylavik.games.sdk;

/**
 * The result of a share.
 */
public interface UjoyShareCallback {
    void shareSuccess();

    void shareFail(String msg);
}
