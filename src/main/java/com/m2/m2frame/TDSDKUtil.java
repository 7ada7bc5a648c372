/*
 * Wraps the ThinkingData SDK for the game: getInstance gives one shared wrapper, onCreate builds
 * the SDK instance, and each JSON-taking method gets its object from parse and passes it, or one
 * of its fields, to that instance.
 */
package com.m2.m2frame;

import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * The game's analytics (ThinkingData). Each call takes the JSON the game passes; until onCreate has run, or when
 * the JSON does not parse, a call is logged and does nothing.
 */
public class TDSDKUtil {
    private static final String TAG = "TDSDKUtil";
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static TDSDKUtil mTDSDKUtil;
    /**
     * Set only by onCreate; parse, logout and getPresetProperties test it, so it gates every SDK
     * call except calibrateTime.
     */
    private ThinkingAnalyticsSDK instance;

    public static TDSDKUtil getInstance() {
        if (mTDSDKUtil == null) {
            mTDSDKUtil = new TDSDKUtil();
        }
        return mTDSDKUtil;
    }

    /**
     * The app id and receiver address come from the PlatformInfo keys TD_APP_ID and TD_SERVER_URL.
     */
    public void onCreate(Application application) {
        // A key missing from the manifest gives "" for that setting.
        TDConfig config = TDConfig.getInstance(application, PlatformInfo.getInfoWithKey("TD_APP_ID", ""),
                PlatformInfo.getInfoWithKey("TD_SERVER_URL", ""));
        instance = ThinkingAnalyticsSDK.sharedInstance(config);
    }

    private JSONObject parse(String json) {
        try {
            // The instance is checked before parsing, so a call made before onCreate logs not
            // started even for bad JSON.
            if (instance != null) {
                return new JSONObject(json);
            }
            Log.e(TAG, "not started");
        } catch (JSONException e) {
            Log.e(TAG, "bad json " + json, e);
        }
        return null;
    }

    /** {"accountId"} */
    public void login(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            // A missing accountId logs in with "".
            instance.login(jsonObject.optString("accountId"));
        }
    }

    public void logout() {
        // logout has no JSON to parse, so it checks the instance itself.
        if (instance != null) {
            instance.logout();
        }
    }

    /** The properties themselves. */
    public void setSuperProperties(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            instance.setSuperProperties(jsonObject);
        }
    }

    /** {"event", "parameters"}, as for the SDK's submitEvent; parameters may be an object or its JSON text. */
    public void trackEvent(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            // optString returns a nested object as its JSON text, so both forms of parameters
            // arrive as a string for parse.
            String parameters = jsonObject.optString("parameters");
            // Example: no parameters gives "", which becomes "{}" and tracks the event with no
            // properties; text that does not parse drops the whole event.
            JSONObject properties = parse(parameters.equals("") ? "{}" : parameters);
            if (properties != null) {
                instance.track(jsonObject.optString("event"), properties);
            }
        }
    }

    /** {"event"} */
    public void timeEvent(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            instance.timeEvent(jsonObject.optString("event"));
        }
    }

    public void userSet(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            // The whole parsed object goes to the SDK as the user properties.
            instance.user_set(jsonObject);
        }
    }

    public void userSetOnce(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            instance.user_setOnce(jsonObject);
        }
    }

    public void userAdd(String json) {
        JSONObject jsonObject = parse(json);
        if (jsonObject != null) {
            instance.user_add(jsonObject);
        }
    }

    /**
     * Null until onCreate has run.
     */
    public JSONObject getPresetProperties() {
        return instance == null ? null : instance.getPresetProperties().toEventPresetProperties();
    }

    public void calibrateTime(long time) {
        // Static and independent of instance, so it runs even before onCreate.
        ThinkingAnalyticsSDK.calibrateTime(time);
    }
}
