/*
 * Keeps SDK-wide state in static fields so any SDK class can reach it without passing references
 * around. init stores the context and builds a fresh config from resources, returning whether the
 * four required config values are present. Until init or the matching setter runs, getters return
 * null or the field defaults (-1 for request code, login timestamp and login type, false or 0 for
 * the rest). clearCallbacks and resetLoginState each reset only their own subset of fields, so the
 * other runtime values keep their last setting.
 */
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
     * Replaced by each init call; null until init or setSdkConfig runs.
     */
    private static SdkConfig sdkConfig;

    // Callbacks
    private static UJoyLoginCallback loginCallback;
    /**
     * Callback getters return null until the setter runs and again after clearCallbacks.
     */
    private static UJoyPayCallback payCallback;
    private static UjoyFcmTokenCallBack fcmTokenCallback;
    private static UjoyDeeplinkCallback deeplinkCallback;

    // Transient runtime states
    private static String router;
    private static String tokenValue;
    /**
     * -1 means no request code has been set; no reset method here touches it, so the last value
     * persists.
     */
    private static int requestCode = -1;
    /**
     * -1 until setLoginTimestamp runs; resetLoginState leaves it unchanged.
     */
    private static long loginTimestamp = -1L;
    private static boolean paying;
    /**
     * Written by setAppsFlyerUid and read back by getAfId.
     */
    private static String afId;
    /**
     * Written by setQueuePosition and read by getQueueLength, so both names refer to this one
     * value.
     */
    private static int queueLength;
    private static long lastQueueTime;
    /**
     * Cleared by resetLoginState along with the flags below.
     */
    private static boolean loginPending;
    /**
     * The four flags on these lines have setters but no getters in this class; resetLoginState
     * sets all of them back to false.
     */
    private static boolean bindingInProgress;
    private static boolean hintShowing;
    private static boolean restoreFlag;
    private static boolean accountDestroyed;
    /**
     * -1 is also the value resetLoginState restores.
     */
    private static int loginType = -1;

    /**
     * Initializes the SDK holder.
     *
     * @param context The application context.
     * @return true if config is validly loaded.
     */
    public static boolean init(Context context) {
        // Overwrites any earlier context and config, so init can run again and rebuild the config
        // from scratch.
        appContext = context;
        sdkConfig = new SdkConfig();
        // The new config must be filled from resources before the completeness check below reads
        // its fields.
        sdkConfig.loadFromResources(context);
        // True only if channel, cpId, gameId and appKey are all non-empty. Callers decide what to
        // do with an incomplete config.
        return !TextUtils.isEmpty(sdkConfig.channel)
                && !TextUtils.isEmpty(sdkConfig.cpId)
                && !TextUtils.isEmpty(sdkConfig.gameId)
                && !TextUtils.isEmpty(sdkConfig.appKey);
    }

    // ---- Getters ----

    public static Context getContext() {
        return appContext;
    }

    public static SdkConfig getConfig() {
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
        // Returns -1 when no code has been set.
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

    public static String getAfId() {
        return afId;
    }

    public static int getQueueLength() {
        return queueLength;
    }

    public static long getLastQueueTime() {
        return lastQueueTime;
    }

    public static boolean isLoginPending() {
        return loginPending;
    }

    // ---- Setters ----

    public static void setAppContext(Context context) {
        // Replaces only the context; unlike init, the config is not reloaded.
        appContext = context;
    }

    public static void setSdkConfig(SdkConfig config) {
        // Replaces the config wholesale, without the completeness check that init applies.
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
        // Mirrors the payment-in-progress flag; BillingManager sets it when a pay starts and
        // clears it in finishPay and notifyPayResult, next to its own paying field.
        AppContextHolder.paying = paying;
    }

    public static void setAppsFlyerUid(String uid) {
        afId = uid;
    }

    public static void setQueuePosition(int position) {
        queueLength = position;
    }

    public static void setQueueTime(long time) {
        lastQueueTime = time;
    }

    public static void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    public static void setBindingInProgress(boolean binding) {
        bindingInProgress = binding;
    }

    public static void setHintShowing(boolean showing) {
        hintShowing = showing;
    }

    public static void setRestoreFlag(boolean restore) {
        restoreFlag = restore;
    }

    public static void setAccountDestroyed(boolean destroyed) {
        accountDestroyed = destroyed;
    }

    public static void setLoginType(int type) {
        loginType = type;
    }

    // ---- Utility Methods ----

    /**
     * Clears all callback references.
     */
    public static void clearCallbacks() {
        // Only the four callbacks are cleared; context, config and runtime state stay as they are.
        loginCallback = null;
        payCallback = null;
        fcmTokenCallback = null;
        deeplinkCallback = null;
    }

    /**
     * Clears the login-pending flag and the other login flags, as after a logout.
     */
    public static void resetLoginState() {
        // Resets exactly these six fields; token, router, request code, login timestamp, paying,
        // queue values and the af id are left untouched.
        loginPending = false;
        bindingInProgress = false;
        hintShowing = false;
        restoreFlag = false;
        accountDestroyed = false;
        loginType = -1;
    }
}
