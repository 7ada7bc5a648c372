// Stand-in for the AppsFlyer SDK (com.appsflyer): keeps and logs the events given while started, an
// organic install, a stable generated uid, and deep links that a test hands over with deliverDeepLink().
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    /** Logged events as "name values", for a test to read. */
    public static final List<String> EVENTS = new ArrayList<>();
    private static AppsFlyerLib instance;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private boolean started;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Attribution is always organic here, posted once for each start, with no server call, while
     * the SDK fetches conversion data from AppsFlyer's servers.
     */
    public void start(Context context) {
        started = devKey != null;
        Log.i(TAG, "start: " + started);
        AppsFlyerConversionListener listener = conversionListener;
        if (started && listener != null) {
            Map<String, Object> organic = Collections.singletonMap("af_status", "Organic");
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(organic));
        }
    }

    public void stop(boolean shouldStop, Context context) {
        started = !shouldStop && devKey != null;
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "debug log " + debug);
    }

    public void unregisterConversionListener() {
        conversionListener = null;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /**
     * Events only go to EVENTS and the log here and are never sent to a server, and those logged
     * before start are dropped.
     */
    public void logEvent(Context context, String name, Map<String, Object> values) {
        if (started) {
            String event = name + " " + values;
            EVENTS.add(event);
            Log.i(TAG, event);
        }
    }

    /** A uid made on first use and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    /**
     * Test hook: a direct deep link with this value and click-event parameters (e.g. deep_link_sub1) reaches the
     * subscribed listener on the main looper; false when none is subscribed.
     */
    public static boolean deliverDeepLink(String deepLinkValue, Map<String, String> params) throws JSONException {
        DeepLinkListener listener = getInstance().deepLinkListener;
        if (listener == null) {
            return false;
        }
        JSONObject clickEvent = new JSONObject(params).put("deep_link_value", deepLinkValue).put("is_deferred", false);
        DeepLinkResult result = new DeepLinkResult(new DeepLink(clickEvent), null);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDeepLinking(result));
        return true;
    }
}
