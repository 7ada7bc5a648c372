/*
 * Runs Facebook login and photo sharing for the social channel contract, sharing one lazily
 * created CallbackManager between the share dialog and the login manager. Facebook result intents
 * only reach these callbacks if the host forwards them to onActivityResult. share loads a bitmap
 * from a file path and shows the dialog; if the dialog cannot show, it runs login once and retries
 * share from the login success callback. Login success hands the user id and access token to
 * BillingCallback.onBillingEvent, while cancel and error report code 0 through onBillingResult.
 */
package com.sylavik.games.sdk.billing;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.util.Logger;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;

public class FacebookChannel implements SocialChannel {
    /**
     * Created on first use by share or login and then reused, so one instance dispatches results
     * for both flows.
     */
    private CallbackManager callbackManager;
    /**
     * Once true, it stays true for this object, so the login-then-retry path runs at most once per
     * instance.
     */
    private boolean loginRetried;

    private void ensureCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public boolean supports(int channelType) {
        return channelType == 2;
    }

    @Override
    public void share(Activity activity, String imgUrl, UjoyShareCallback callback) {
        ensureCallbackManager();
        ShareDialog shareDialog = new ShareDialog(activity);
        // A new callback is registered on every share call, each on a fresh ShareDialog bound to
        // the shared CallbackManager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.debug("share success");
                if (null != callback) {
                    callback.shareSuccess();
                }

                // Only success is logged as an analytics event; cancel and error only reach the
                // caller.
                AnalyticsManager.getInstance().logEvent("share_success", null);
            }

            @Override
            public void onCancel() {
                Logger.debug("share cancel");
                if (null != callback) {
                    callback.shareFail("Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                Logger.debug("share err:" + error.toString());
                if (null != callback) {
                    callback.shareFail(error.getMessage());
                }
            }
        });

        try {
            Bitmap image;
            // imgUrl is opened as a local file path, not fetched; a missing file throws and is
            // reported by the outer catch through shareFail.
            try (FileInputStream in = new FileInputStream(imgUrl)) {
                image = BitmapFactory.decodeStream(in);
            }
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            // When the dialog can show, the outcome comes later through the registered callback,
            // not from this method.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                shareDialog.show(content);
                AnalyticsManager.getInstance().logEvent("share_show", null);

            } else if (!loginRetried) {
                // if not login, try granting read permissions.
                login(activity, new BillingCallback() {
                    // Fires on login success; share runs again and, because loginRetried is now
                    // true, a second failure to show ends in the plain share-fail branch.
                    @Override
                    public void onBillingEvent(String subCode, String data) {
                        // retry share
                        share(activity, imgUrl, callback);
                    }

                    @Override
                    public void onBillingResult(int retCode, String message) {
                        if (null != callback) {
                            callback.shareFail(message);
                        }
                    }
                });
                // Set right after login starts, before any login result can arrive through
                // onActivityResult.
                loginRetried = true;

            } else {
                if (null != callback) {
                    callback.shareFail("share fail");
                }
            }

        } catch (Exception e) {
            // Any exception from file reading, decoding or building the content is reported with
            // its message rather than thrown.
            if (null != callback) {
                callback.shareFail(e.getMessage());
            }

            Logger.debug("share err:" + e.toString());
        }
    }

    @Override
    public void login(Object object, final BillingCallback callback) {
        ensureCallbackManager();
        // The callback goes on the LoginManager singleton and is registered again on every login
        // call.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {

                String userId = result.getAccessToken().getUserId();
                String userAuthToken = result.getAccessToken().getToken();
                if (callback != null) {
                    // The user id is passed as subCode and the access token as data.
                    callback.onBillingEvent(userId, userAuthToken);
                }
            }

            @Override
            public void onCancel() {
                Logger.debug("ujoy_login_facebook login cancel.");
                // With no app context there is no localized text, so a cancel is then not reported
                // at all.
                if (callback != null && AppContextHolder.getContext() != null) {
                    callback.onBillingResult(0, AppContextHolder.getContext()
                            .getString(R.string.ujoy_string_user_cancel));
                }
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();

                String errorMsg = e.toString();
                // The match is on the exception's text; for example, a login attempt while a token
                // for another user exists leads to logout and a fresh login.
                if (errorMsg.contains("different Facebook user")) {
                    // logged in as a different Facebook user: log out and log in again

                    if (AccessToken.getCurrentAccessToken() != null) {
                        // If no current token exists, nothing is reported to the caller for this
                        // error.
                        LoginManager.getInstance().logOut();
                        login(object, callback);
                    }

                } else if (callback != null) {
                    // Error results use code 0, the same as cancel, so callers tell them apart
                    // only by the message.
                    callback.onBillingResult(0, e.getMessage());
                }
            }
        });

        // Only the public_profile read permission is requested.
        List<String> permissions = Collections.singletonList("public_profile");
        if (object instanceof Activity) {
            LoginManager.getInstance().logInWithReadPermissions((Activity) object, permissions);
        } else if (object instanceof Fragment) {
            LoginManager.getInstance().logInWithReadPermissions((Fragment) object, permissions);
        } else {
            // Any object that is not an Activity or android.app.Fragment only logs here; the
            // callback is never called.
            Logger.debug("ujoy_login_facebook login failed, the object is invalid, " + object);
        }
    }

    @Override
    public boolean isLoggedIn() {
        com.sylavik.games.sdk.bean.LoginResult loginResult = com.sylavik.games.sdk.core.LoginManager.getInstance().getLoginResult();
        // Login state comes from the SDK's own stored LoginResult having a Facebook id, not from
        // the Facebook access token.
        return (loginResult != null && !TextUtils.isEmpty(loginResult.getFacebookId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook Call back
        if (callbackManager != null) {
            // Before share or login has run there is no manager, so results are ignored.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void reset() {

    }

}
