/*
 * Sends events to Firebase Analytics. initialize gets the shared instance and turns collection on,
 * and disable turns collection off but keeps the instance. logEvent prefixes the event name with
 * "F_" and sends isTest, open_id when logged in, and the caller's values as strings. logPurchase
 * does nothing, so purchases reach only the other trackers.
 */
package com.sylavik.games.sdk.events;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.LoginManager;

import java.util.Map;

public class FirebaseAnalyticsTracker implements AnalyticsTracker {
    /**
     * Set in initialize, and the other methods use it without a null check, so initialize must run
     * first.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void initialize(Application application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void disable() {
        // The instance is kept, so logEvent still hands events to it with collection off.
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    @Override
    public void logEvent(String event, Map<String, Object> maps) {
        Bundle params = new Bundle();
        String value = ApiUrls.getBaseUrl().contains("api-test") ? "1" : "0";
        params.putString("isTest", value);
        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result != null && result.isLoggedIn()) {
            params.putString("open_id", result.getOpenId());
        }

        if (maps != null) {
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();

                // Caller entries are added after isTest and open_id, so a caller key with either
                // name replaces the computed value.
                params.putString(key, String.valueOf(val));
            }
        }

        // The prefix is added to every name, so "login" is logged as "F_login".
        firebaseAnalytics.logEvent("F_" + event, params);
    }

    /**
     * The body is empty, so purchases are not sent to Firebase.
     */
    @Override
    public void logPurchase(OrderInfo orderInfo, String orderId) {
    }
}
