/*
 * Declares the login and share contract for social channels; login takes its host as a plain
 * Object so each channel can check the type it accepts.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.sylavik.games.sdk.UjoyShareCallback;

public interface SocialChannel {
    boolean supports(int channelType);

    void share(Activity activity, String imagePath, UjoyShareCallback callback);

    void login(Object object, BillingCallback billingCallback);

    boolean isLoggedIn();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void reset();
}
