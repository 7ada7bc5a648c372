package com.sylavik.games.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoyPayCallback;
import com.sylavik.games.sdk.UjoyDeeplinkCallback;
import com.sylavik.games.sdk.UjoyFcmTokenCallBack;
import com.sylavik.games.sdk.bean.SdkConfig;

/**
 * Global static holder for:
 * - Application context
 * - SDK configuration
 * - Callbacks (Login, Pay, FCM, Deeplink)
 * - Transient runtime state (router, token, request codes)
 */
public class AppContextHolder {

    // NOTE: This uses a static Context.
    private static Context appContext;
    /**
     * Assigned by init, even when init reports an incomplete config.
     */
    private static SdkConfig sdkConfig;

    // Callbacks
    private static UJoyLoginCallback loginCallback;
    /**
     * May be null. Every caller in BillingManager except pay's early failures checks for null
     * first.
     */
    private static UJoyPayCallback payCallback;
    private static UjoyFcmTokenCallBack fcmTokenCallback;
    private static UjoyDeeplinkCallback deeplinkCallback;

    // Transient runtime states
    private static String router;
    private static String tokenValue;
    /**
     * Stays -1 until a code is set.
     */
    private static int requestCode = -1;
    /**
     * Stays -1 until a login time is recorded.
     */
    private static long loginTimestamp = -1L;
    /**
     * Mirrors BillingManager's flag while an order is between creation and its final callback.
     */
    private static boolean paying;

    /**
     * Initializes the SDK holder.
     *
     * @param context The application context.
     * @return true if config is validly loaded.
     */
    public static boolean init(Context context) {
        appContext = context;
        sdkConfig = new SdkConfig();
        sdkConfig.loadFromResources(context);
        // True only if channel, cpId, gameId and signKey are all non-empty. Callers decide what to
        // do with an incomplete config.
        return !TextUtils.isEmpty(sdkConfig.channel)
                && !TextUtils.isEmpty(sdkConfig.cpId)
                && !TextUtils.isEmpty(sdkConfig.gameId)
                && !TextUtils.isEmpty(sdkConfig.signKey);
    }

    // ---- Getters ----

    public static Context getAppContext() {
        return appContext;
    }

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static UJoyLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static UJoyPayCallback getPayCallback() {
        return payCallback;
    }

    public static UjoyFcmTokenCallBack getFcmTokenCallback() {
        return fcmTokenCallback;
    }

    public static UjoyDeeplinkCallback getDeeplinkCallback() {
        return deeplinkCallback;
    }

    public static String getRouter() {
        return router;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    public static String getTokenValue() {
        return tokenValue;
    }

    public static long getLoginTimestamp() {
        return loginTimestamp;
    }

    public static boolean isPaying() {
        return paying;
    }

    // ---- Setters ----

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setSdkConfig(SdkConfig config) {
        sdkConfig = config;
    }

    public static void setLoginCallback(UJoyLoginCallback callback) {
        loginCallback = callback;
    }

    public static void setPayCallback(UJoyPayCallback callback) {
        payCallback = callback;
    }

    public static void setFcmTokenCallback(UjoyFcmTokenCallBack callback) {
        fcmTokenCallback = callback;
    }

    public static void setDeeplinkCallback(UjoyDeeplinkCallback callback) {
        deeplinkCallback = callback;
    }

    public static void setRouter(String router) {
        AppContextHolder.router = router;
    }

    public static void setRequestCode(int code) {
        requestCode = code;
    }

    public static void setTokenValue(String token) {
        tokenValue = token;
    }

    public static void setLoginTimestamp(long timestamp) {
        loginTimestamp = timestamp;
    }

    public static void setPaying(boolean paying) {
        AppContextHolder.paying = paying;
    }

    // ---- Utility Methods ----

    /**
     * Clears all callback references.
     */
    public static void clearCallbacks() {
        // Only the callbacks are cleared. Context, config and runtime state are kept.
        loginCallback = null;
        payCallback = null;
        fcmTokenCallback = null;
        deeplinkCallback = null;
    }
}
