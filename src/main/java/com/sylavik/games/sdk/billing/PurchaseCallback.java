/*
 * Callbacks for a purchase's start, error and release.
 */
package com.sylavik.games.sdk.billing;

public interface PurchaseCallback {
    void onRelease();

    void onError(int code, String message);

    void onStart();
}
