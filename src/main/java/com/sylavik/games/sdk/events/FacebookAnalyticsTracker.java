/*
 * Sends events and purchases to the Facebook App Events logger. initialize turns on automatic
 * app-event logging and advertiser ID collection and creates the logger. disable turns both off
 * and drops the logger, after which both log methods return early. Each logged call carries isTest
 * and, when a user is logged in, open_id.
 */
package com.sylavik.games.sdk.events;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.LoginManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FacebookAnalyticsTracker implements AnalyticsTracker {

    /**
     * Null before initialize and after disable, and both log methods check it first.
     */
    private AppEventsLogger appEventsLogger;

    @Override
    public void initialize(Application application) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        appEventsLogger = AppEventsLogger.newLogger(application);
    }

    @Override
    public void disable() {
        // Dropping appEventsLogger stops logEvent and logPurchase until initialize runs again.
        appEventsLogger = null;
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
    }


    @Override
    public void logEvent(String event, Map<String, Object> maps) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle params = new Bundle();

        String value = ApiUrls.getBaseUrl().contains("api-test") ? "1" : "0";
        params.putString("isTest", value);

        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result != null && result.isLoggedIn()) {
            params.putString("open_id", result.getOpenId());
        }

        // Caller values are added after the defaults, so a caller key "isTest" replaces the
        // computed one. Each value is stored as String.valueOf text, so 3 becomes "3" and null
        // becomes "null".
        if (maps != null) {
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();

                params.putString(key, String.valueOf(val));
            }
        }

        appEventsLogger.logEvent(event, params);
    }

    @Override
    public void logPurchase(OrderInfo orderInfo, String orderId) {
        if (appEventsLogger == null) {
            return;
        }
        // No 0.01 scaling is applied here, unlike the AppsFlyer tracker; the price is taken from
        // the float's shortest decimal text, so 4.99 stays 4.99.
        BigDecimal price = new BigDecimal(orderInfo.getPrice().toString());

        Bundle params = new Bundle();
        String value = ApiUrls.getBaseUrl().contains("api-test") ? "1" : "0";
        params.putString("isTest", value);
        // The order id is stored under fb_order_id as given, even when it is null.
        params.putString("fb_order_id", orderId);

        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result != null && result.isLoggedIn()) {
            params.putString("open_id", result.getOpenId());
        }

        // The currency is always US dollars, whatever the device locale.
        Currency currency = Currency.getInstance(Locale.US);
        appEventsLogger.logPurchase(price, currency, params);
    }
}
