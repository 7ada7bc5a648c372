// Stand-in for the ThinkingData analytics SDK: keeps the account, properties and events it is given (readable by
// a test) and writes each to the log; nothing is sent.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";

    /** The instance last made by sharedInstance. */
    public static ThinkingAnalyticsSDK instance;
    /** Calibrated time minus the device clock, in milliseconds. */
    public static long timeOffset;

    public final TDConfig config;
    public String accountId;
    public final JSONObject superProperties = new JSONObject();
    public final JSONObject userProperties = new JSONObject();
    /** Every tracked event ({"#event_name", "#time", "#account_id", "properties"}), oldest first. */
    public final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (instance == null || !instance.config.appId.equals(config.appId)) {
            instance = new ThinkingAnalyticsSDK(config);
            Log.i(TAG, "started appId=" + config.appId + " serverUrl=" + config.serverUrl);
        }
        return instance;
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
        Log.i(TAG, "calibrateTime offset=" + timeOffset);
    }

    public void login(String accountId) {
        this.accountId = accountId;
        Log.i(TAG, "login " + accountId);
    }

    public void logout() {
        Log.i(TAG, "logout " + accountId);
        accountId = null;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
        Log.i(TAG, "superProperties " + superProperties);
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, System.currentTimeMillis());
        Log.i(TAG, "timeEvent " + eventName);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject all = merge(merge(new JSONObject(), superProperties), properties);
            Long start = timedEvents.remove(eventName);
            if (start != null) {
                all.put("#duration", (System.currentTimeMillis() - start) / 1000.0);
            }
            JSONObject event = new JSONObject().put("#event_name", eventName)
                    .put("#time", System.currentTimeMillis() + timeOffset)
                    .put("#account_id", accountId).put("properties", all);
            events.add(event);
            Log.i(TAG, "track " + event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void user_set(JSONObject properties) {
        merge(userProperties, properties);
        Log.i(TAG, "user_set " + userProperties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!userProperties.has(key)) {
                    userProperties.putOpt(key, properties.opt(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "user_setOnce " + userProperties);
    }

    public synchronized void user_add(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, userProperties.optDouble(key, 0) + properties.getDouble(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "user_add " + userProperties);
    }

    public TDPresetProperties getPresetProperties() {
        Context context = config.context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject properties = new JSONObject();
        try {
            properties.put("#os", "Android").put("#os_version", Build.VERSION.RELEASE)
                    .put("#manufacturer", Build.MANUFACTURER).put("#device_model", Build.MODEL)
                    .put("#screen_width", metrics.widthPixels).put("#screen_height", metrics.heightPixels)
                    .put("#system_language", Locale.getDefault().getLanguage())
                    .put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0)
                    .put("#bundle_id", context.getPackageName())
                    .put("#app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new TDPresetProperties(properties);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.putOpt(key, from.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return into;
    }
}
