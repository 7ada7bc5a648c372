package com.sylavik.games.sdk;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylavik.games.platform.PlatformServer;
import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.core.LoginManager2;
import com.sylavik.games.sdk.util.PrefsHelper;

import org.cocos2dx.lua.RichAppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;



/** Issue 6's tests: the game started (its activity inits the SDK) against the platform server stand-in. */
public class GameRun {

    /** Starts the game with a cached login of openId (none when null) and waits until the SDK's init ends. */
    public static RichAppActivity start(String openId) {
        PlatformServer.start();
        if (LoginManager2.getInstance().getLoginResult() != null) {
            LoginManager2.getInstance().clearLoginResult();
        }
        if (openId != null) {
            PrefsHelper.putString(RuntimeEnvironment.getApplication(), "account_user",
                    "{\"openId\":\"" + openId + "\",\"unionId\":\"u" + openId + "\",\"token\":\"t\",\"mode\":1}");
        }
        FirebaseAnalytics.EVENTS.clear();
        RichAppActivity activity = Robolectric.buildActivity(RichAppActivity.class).setup().get();
        Game.until(() -> FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.startsWith("F_sdk_init_end ")));
        return activity;
    }

    /** A guest login as the login view makes it, finished on the given activity. */
    public static void logIn(Activity activity) {
        AccountApi.guestLogin(new Callback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LoginManager2.getInstance().handleLoginResult(result, activity, false);
            }

            @Override
            public void onFailure(Throwable t, int code) {
            }
        });
        Game.until(() -> LoginManager2.getInstance().getLoginResult() != null);
    }

}
