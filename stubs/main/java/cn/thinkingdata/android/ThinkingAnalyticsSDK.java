// Stand-in for the ThinkingData analytics SDK: keeps each call it is given as "name argument" (readable by a test)
// and writes it to the log; nothing is sent.
package cn.thinkingdata.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalytics";

    /** The instance last made by sharedInstance. */
    public static ThinkingAnalyticsSDK instance;
    /** Every call given, oldest first, such as "login acc7" or "track battle {"win":true}". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public final TDConfig config;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        // Only one instance is held: a new app id replaces it, and going back to an earlier app id
        // builds a new one, unlike the ThinkingData SDK, which keeps an instance per app id.
        if (instance == null || !instance.config.appId.equals(config.appId)) {
            instance = new ThinkingAnalyticsSDK(config);
            Log.i(TAG, "started appId=" + config.appId + " serverUrl=" + config.serverUrl);
        }
        return instance;
    }

    private static void keep(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    public static void calibrateTime(long timestamp) {
        keep("calibrateTime " + timestamp);
    }

    public void login(String accountId) {
        keep("login " + accountId);
    }

    public void logout() {
        keep("logout");
    }

    public void setSuperProperties(JSONObject properties) {
        keep("setSuperProperties " + properties);
    }

    public void timeEvent(String eventName) {
        keep("timeEvent " + eventName);
    }

    public void track(String eventName, JSONObject properties) {
        keep("track " + eventName + " " + properties);
    }

    public void user_set(JSONObject properties) {
        keep("user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        keep("user_setOnce " + properties);
    }

    public void user_add(JSONObject properties) {
        keep("user_add " + properties);
    }

    /** The device's own values. */
    public TDPresetProperties getPresetProperties() {
        Context context = config.context;
        JSONObject properties = new JSONObject();
        try {
            properties.put("#os", "Android").put("#os_version", Build.VERSION.RELEASE)
                    .put("#device_model", Build.MODEL).put("#bundle_id", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new TDPresetProperties(properties);
    }
}
