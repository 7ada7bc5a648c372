/*
 * A single no-argument method the closing view calls.
 */
package com.sylavik.games.sdk.callback;

/**
 * Called when a view closes itself.
 */
public interface CloseCallback {

    void onClose();
}
