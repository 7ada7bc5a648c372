/*
 * Runs sign-in for the game. login prepares a third-party delegate for the requested type, lets it
 * obtain a user id and token, and has AccountApi exchange them for a LoginResult that goes to the
 * caller's LoginCallback. handleLoginResult stores a given result, logs analytics and either
 * finishes at once or, for an account awaiting deletion, asks the user to restore it first;
 * finishing tells the AppContextHolder listener and starts BillingManager. The singleton keeps the
 * current login in memory and under the preference key account_user, and its one delegate serves
 * login, share and activity results alike.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.billing.BillingCallback;
import com.sylavik.games.sdk.billing.ChannelFactory;
import com.sylavik.games.sdk.billing.SocialChannel;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.LoginCallback;
import com.sylavik.games.sdk.events.AnalyticsManager;
import com.sylavik.games.sdk.events.EventTracker;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.PrefsHelper;
import com.sylavik.games.sdk.util.ThreadUtil;
import com.sylavik.games.sdk.view.HintDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage the login flow.
 */
public class LoginManager {

    /**
     * Single shared instance, created lazily by getInstance(); the current login and the
     * third-party delegate live on it.
     */
    private static LoginManager instance;

    /**
     * Null means nobody is logged in; saveLoginResult and loadCachedLogin set it, clearLoginResult
     * empties it.
     */
    private LoginResult loginResult;    // valid login object
    /**
     * Built by prepareThirdSdk for one login type and reused while it supports the type; share
     * also claims it with type 2.
     */
    private SocialChannel thirdSdkDelegate; // the third part login delegate

    /**
     * Private, so getInstance is the only way to get a LoginManager.
     */
    private LoginManager() {
    }

    public static LoginManager getInstance() {
        // The null check and creation run under the class lock, so two racing callers cannot each
        // assign a new instance.
        synchronized (LoginManager.class) {
            if (null == instance) {
                instance = new LoginManager();
            }
        }
        // The field is assigned only while null, so every caller gets the same object.
        return instance;
    }

    /**
     * Release third party login SDK.
     */
    public void releaseThirdSdk() {
        // Nulling after reset makes prepareThirdSdk build a fresh delegate next time instead of
        // reusing a reset one.
        if (thirdSdkDelegate != null) {
            thirdSdkDelegate.reset();
            thirdSdkDelegate = null;
        }
    }

    /**
     * Logout the account on this device.
     */
    public void logout() {
        // Only a login held in memory clears the cache; a cached login that was never loaded stays
        // stored.
        if (loginResult != null) {
            clearLoginResult();
        }

        // The listener hears onLogoutSuccess even when no login was held.
        if (AppContextHolder.getLoginCallback() != null) {
            AppContextHolder.getLoginCallback().onLogoutSuccess();
        }
    }

    /**
     * Sync load login info from cache, IT'S NOT A ASYNC OPERATION.
     *
     * @param context the context.
     */
    public void loadCachedLogin(Context context) {
        if (context == null) {
            // Throws rather than returning, so a caller never mistakes a missing context for an
            // empty cache.
            throw new IllegalArgumentException(
                    "Context is null, can't get any data from cache.");
        }

        // A login already held in memory wins; the cache is read only while none is held.
        if (loginResult != null) {
            return;
        }
        String value = PrefsHelper.getString(context, "account_user");
        // clearLoginResult stores "", so an empty value and a missing entry both mean no cached
        // login.
        if (!TextUtils.isEmpty(value)) {
            LoginResult result = new LoginResult();
            // fromJson reads the text saveLoginResult wrote with toJson.
            result.fromJson(value);
            loginResult = result;
        }
    }

    /**
     * Get the current login info.
     *
     * @return null if the user is not logged in; otherwise
     * the login result info.
     */
    public LoginResult getLoginResult() {
        // Does not read the cache itself; call loadCachedLogin first to pick up a login from an
        // earlier run.
        return loginResult;
    }

    /**
     * Save the login result to cache.
     *
     * @param result the login result info.
     */
    private void saveLoginResult(LoginResult result) {
        // Memory is replaced even by null, but the cache is written only for a non-null result, so
        // a null leaves the previous cached login in place.
        loginResult = result;
        if (loginResult != null) {
            // The cache is written through AppContextHolder's context, not a caller's.
            PrefsHelper.putString(AppContextHolder.getContext(), "account_user", loginResult.toJson());
        }
    }

    /**
     * Finish the login process.
     *
     * @param result  the login result info.
     * @param context the activity context.
     */
    private void finishLogin(LoginResult result, Context context) {
        // Any pending-deletion prompt is resolved by the time login finishes, so the restore flag
        // set in handleLoginResult is cleared here.
        AppContextHolder.setRestoreFlag(false);
        // Order: restore flag cleared, toast, listener told, af_info tracked, then BillingManager
        // started with the caller's context to check pending orders.
        CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_login_success);

        if (AppContextHolder.getLoginCallback() != null) {
            AppContextHolder.getLoginCallback().onLoginSuccess(result);
        }
        EventTracker.track("af_info", null);
        // Check pending orders
        BillingManager.getInstance().start(context);
    }

    /**
     * Clear the login info from memory and cache.
     */
    public void clearLoginResult() {
        // Memory is emptied first, then the cache, whatever was held before.
        loginResult = null;
        // The entry is set to "" rather than removed; loadCachedLogin treats that as no login.
        PrefsHelper.putString(AppContextHolder.getContext(), "account_user", "");
    }


    /**
     * Unlike finishLogin, a bind neither clears the restore flag nor starts BillingManager.
     */
    public void handleBindResult(LoginResult result) {
        // The bind result replaces the stored login and is persisted before the listener is told.
        saveLoginResult(result);
        CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_bindsuccess);
        if (AppContextHolder.getLoginCallback() != null) {
            AppContextHolder.getLoginCallback().onBindSuccess();
        }
    }

    /**
     * Prepare third sdk, include check local sdk and create third sdk delegate.
     *
     * @param loginType the login type.
     * @return true if it fails to prepare third sdk; otherwise return false.
     */
    private boolean prepareThirdSdk(int loginType) {
        // The return value is inverted: true means stop. Every failing path shows its own toast,
        // so callers just return.
        if (!AppUtils.isNetworkConnected(AppContextHolder.getContext())) {
            // Without a network nothing else is checked and the delegate stays as it is.
            CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_http_exception);
            return true;
        }
        // Make sure the local third sdk is exit
        if (!ChannelFactory.isSdkInstalled(loginType)) {
            // Dropping the delegate makes a later call create it again.
            thirdSdkDelegate = null;
            Logger.debug("doThirdSdkLogin, the third login sdk is not exist. ");
            // The name comes from getLoginTypeName, so type 3, which has no name there, shows " is
            // not supported" with nothing before it.
            CommonUtil.showToast(AppContextHolder.getContext(), getLoginTypeName(loginType) + " is not supported");
            return true;
        }

        // An existing delegate is kept only if it handles this type; otherwise it is reset and
        // replaced.
        if (thirdSdkDelegate != null) {
            // Example: a delegate built for type 4 that says it does not support type 2 is reset
            // and dropped here, and a new one for type 2 is created below.
            if (!thirdSdkDelegate.supports(loginType)) {
                releaseThirdSdk();
            }
        }

        if (thirdSdkDelegate == null) {
            // The factory may return null, which the next check turns into a stop.
            thirdSdkDelegate = ChannelFactory.createSocialChannel(loginType);
        }

        // Make sure the third sdk is create success.
        if (thirdSdkDelegate == null) {
            Logger.debug("doThirdSdkLogin, fail to create third sdk delegate object.");
            CommonUtil.showToast(AppContextHolder.getContext(), getLoginTypeName(loginType) + " is not supported");
            return true;
        }
        // Reaching here means thirdSdkDelegate is non-null.
        return false;
    }

    /**
     * Handle the login result object.
     *
     * @param loginResult the login result object.
     * @param context     the activity context.
     * @param auto        true if it is an automatic login.
     */
    public void handleLoginResult(final LoginResult loginResult, final Context context, boolean auto) {
        // The stored login type is set to -1 before the result is processed.
        AppContextHolder.setLoginType(-1);
        // Saved before the deletion check, so an account awaiting restore stays cached even if the
        // user cancels the prompt.
        saveLoginResult(loginResult);
        // Log event
        if (loginResult != null) {
            // A new-user flag of 1 adds an extra event on top of the join event.
            if (loginResult.getIsNew() == 1) {
                // Only an isNew value of exactly 1 logs new_complete; join_complete is logged for
                // every non-null result.
                AnalyticsManager.getInstance().logEvent("new_complete", null);
            }
            Map<String, Object> bundle = new HashMap<>();
            // Automatic logins are tagged "auto" rather than by login mode; an unlisted mode gives
            // "".
            bundle.put("ujoy_login_type", auto? "auto" : getLoginTypeName(loginResult.getLoginMode()));
            // Example: a manual login with mode 4 logs join_complete with ujoy_login_type Google.
            AnalyticsManager.getInstance().logEvent("join_complete", bundle);
        } else {
            // No result to finish with: the listener hears a failed login.
            if (AppContextHolder.getLoginCallback() != null) {
                // saveLoginResult(null) above has already emptied the in-memory login while
                // leaving the cached one in place.
                AppContextHolder.getLoginCallback().onLoginFail(context.getString(R.string.ujoy_string_http_json_exception));
            }
            // Returning here skips finishLogin, so there is no success toast and no billing start.
            return;
        }
        // Account is waiting for deletion, show the restore hint
        if (loginResult.getStatus() == 2) {
            // The flag stays set until finishLogin clears it, so it remains true after a cancel or
            // a failed restore.
            AppContextHolder.setRestoreFlag(true);
            // Times are in seconds and abs makes their order irrelevant. Example: a gap of 90061
            // gives day 1, hour 1, minute 1; leftover seconds are dropped.
            int destroyTime = (int) Math.abs(loginResult.getDestroyTime() - loginResult.getTime());
            // Example: a gap of 172800 gives day 2 with hour 0 and minute 0; a gap under 60 leaves
            // all three at 0.
            int day = destroyTime / 24 / 60 / 60;
            int hour = destroyTime / 60 / 60 % 24;
            int minute = destroyTime / 60 % 60;
            // A zero unit leaves its slot "", so a gap of 3600 fills only the hour part of the
            // hint.
            String dayHint = "";
            if (day > 0) {
                // getQuantityString picks the plural form for the count and formats the count into
                // it.
                dayHint = context.getResources().getQuantityString(R.plurals.ujoy_day, day, day);
            }
            String hourHint = "";
            if (hour > 0) {
                hourHint = context.getResources().getQuantityString(R.plurals.ujoy_hour, hour, hour);
            }
            String minuteHint = "";
            if (minute > 0) {
                minuteHint = context.getResources().getQuantityString(R.plurals.ujoy_minute, minute, minute);
            }
            // The three hints are passed to the restore text in day, hour, minute order, each
            // possibly empty.
            String message = String.format(
                    context.getString(R.string.ujoy_string_restore_hint),
                    dayHint,
                    hourHint,
                    minuteHint);
            // Confirm goes through the server before finishing; cancel reports a login failure
            // with the cancel text.
            HintDialog hintDialog = new HintDialog(context, HintDialog.TYPE_RESTORE, message, new HintDialog.OnHintActionListener() {
                @Override
                public void onConfirm() {
                    verifyAndFinishLogin(loginResult, context);
                }

                @Override
                public void onCancel() {
                    // A cancel keeps the saved login and the restore flag; only the listener is
                    // told.
                    if (AppContextHolder.getLoginCallback() != null) {
                        AppContextHolder.getLoginCallback().onLoginFail(context.getString(R.string.ujoy_string_cancel));
                    }
                }
            });
            // The dialog is laid over the whole activity as a content view, so context must be an
            // Activity or the cast throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((Activity) context).addContentView(hintDialog, layoutParams);
        } else {
            // Any status other than 2 finishes the login at once without a prompt.
            finishLogin(loginResult, context);
        }
    }

    /**
     * Anther activity return data callback.
     *
     * @param requestCode request code.
     * @param resultCode  result code.
     * @param data        the data object.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach only the current delegate; after releaseThirdSdk they are dropped.
        if (thirdSdkDelegate != null) {
            thirdSdkDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shares the information.
     *
     * @param activity the activity context.
     * @param content the string to be shared.
     * @param ujoyShareCallback the callback
     */
    public void share(final Activity activity, String content, UjoyShareCallback ujoyShareCallback) {
        // Sharing uses the same delegate slot as login with type 2, so it can replace a delegate
        // prepared for another type.
        if (prepareThirdSdk(2)) {
            return;
        }
        // prepareThirdSdk returned false, so the delegate is non-null here; the share result goes
        // straight to the caller's callback.
        thirdSdkDelegate.share(activity, content, ujoyShareCallback);
    }
    /**
     * Login game with third party sdk.
     *
     * @param context   the context.
     * @param loginType the login type.
     * @param bind      true if it need to bind account.
     * @param callback  the login callback.
     */
    public void login(Context context, int loginType, boolean bind, LoginCallback callback) {
        // On a false return the delegate may be new or the previous one, and later activity
        // results go to it.
        if (prepareThirdSdk(loginType)) {
            return;
        }

        // Verify the user is not bind
        if (bind && thirdSdkDelegate.isLoggedIn()) {
            // A bind is refused when the delegate already reports a logged-in third-party user; no
            // callback method is called.
            CommonUtil.showToastRes(AppContextHolder.getContext(), R.string.ujoy_string_user_has_bound);
            return;
        }

        // Log the click event of the chosen login button
        if (!bind) {
            // Example: loginType 4 without bind logs click_google; types 0, 1 and 3 log no click
            // event.
            if (loginType == 5) {
                AnalyticsManager.getInstance().logEvent("click_naver", null);
            } else if (loginType == 4) {
                AnalyticsManager.getInstance().logEvent("click_google", null);
            } else if (loginType == 2) {
                AnalyticsManager.getInstance().logEvent("click_facebook", null);
            }
        }

        // onLoginStart fires only after every check passes; the early returns above never reach the
        // callback.
        callback.onLoginStart();
        // The delegate answers through BillingCallback: onBillingEvent with the third-party
        // credentials, onBillingResult with a failure code and message.
        thirdSdkDelegate.login(context, new BillingCallback() {
            // Used only from onBillingResult's main-thread runnable.
            static private void notifyFailure(final LoginCallback callback,final int code,final String msg){
                callback.onLoginFailure(code,msg);
            }

            @Override
            public void onBillingEvent(final String userId, final String token) {
                // The third-party user id and token are exchanged with the account server, along
                // with bind and loginType.
                AccountApi.login(bind, loginType, userId, token, new Callback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // For a bind, the third-party user id becomes the user name and the result
                        // is persisted before the caller is told.
                        if (bind) {
                            // Example: a bind with userId u1 stores a result whose user name is
                            // u1, and the listener hears onBindSuccess before the caller's
                            // onLoginSuccess.
                            result.setUserName(userId);
                            handleBindResult(result);
                        }
                        // A plain login is neither saved nor finished here; only the caller
                        // receives the result.
                        callback.onLoginSuccess(result);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorCode) {
                        // Not posted to the main thread, unlike delegate failures, so it runs on
                        // whatever thread AccountApi calls back on.
                        callback.onLoginFailure(errorCode, t.getMessage());
                    }
                });
            }

            @Override
            public void onBillingResult(final int code, final String msg) {
                // Delegate failures are delivered on the main thread.
                ThreadUtil.runOnMainThread(()->{
                    notifyFailure(callback, code, msg);
                });
            }
        });
    }

    /**
     * If user is in delete wait, verify the account and finish login.
     *
     * @param loginResult the login result object.
     * @param context     the context.
     */
    private void verifyAndFinishLogin(final LoginResult loginResult, final Context context) {
        // finishLogin runs only if the server call succeeds; on failure the listener gets
        // onLoginFail and the restore flag stays set.
        AccountApi.deactivateAccount("0", new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The returned string is ignored; success alone lets the login finish, which
                // clears the restore flag.
                finishLogin(loginResult, context);
            }

            @Override
            public void onFailure(Throwable t, int errorCode) {
                if (AppContextHolder.getLoginCallback() != null) {
                    AppContextHolder.getLoginCallback().onLoginFail(t.getMessage());
                }
            }
        });
    }



    /**
     * Types not listed, including 3, give "".
     */
    private String getLoginTypeName(int loginType) {
        // Also used for toast text and analytics, so an unnamed type yields an empty name in both.
        String loginTypeName = "";
        switch (loginType) {
            case 0:
                loginTypeName = "Brightleaf";
                break;
            case 1:
                loginTypeName = "Guest";
                break;
            case 2:
                loginTypeName = "Facebook";
                break;
            case 4:
                loginTypeName = "Google";
                break;
            case 5:
                loginTypeName = "Naver";
                break;
        }
        return loginTypeName;
    }
}
