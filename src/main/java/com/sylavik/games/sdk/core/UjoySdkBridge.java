/*
 * Connects a host to UJoySDK through static methods that pass results back as named events. init
 * stores the EventCallback and, on its first call with a non-null activity, starts the SDK and
 * registers init, login and pay listeners. These listeners turn SDK results into events carrying a
 * String or JSONObject payload. Most other methods read the activity saved by rememberActivity and
 * return quietly without one, so init or rememberActivity must run first. Events sent before init
 * are held in pendingEvents, and the first init that brings a callback replays them.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.sylavik.games.sdk.UJoyLoginCallback;
import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.UjoyShareCallback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.callback.EventCallback;
import com.sylavik.games.sdk.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UjoySdkBridge {

    /**
     * This is a weak reference, so the bridge does not keep the activity alive. Once the reference
     * is cleared, activity-based calls do nothing.
     */
    private static WeakReference<Activity> activityRef = null;
    private static EventCallback eventCallback;
    /**
     * This flag is set only in onInitSuccess. After an init failure, a later init call therefore
     * runs initSdk again and registers the listeners again.
     */
    private static boolean sdkInitialized = false;
    /**
     * Once set, this flag never goes back to false. After the first init, sendEvent no longer
     * buffers events, so events sent while the callback is null are dropped.
     */
    private static boolean callbackReady = false;
    // 缓存在回调就绪前产生的事件
    private static HashMap<String, Object> pendingEvents;

    public static Activity getCurrentActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void init(Activity activity, String appKey, final EventCallback callback) {
        eventCallback = callback;
        // The callback is replaced on every call, including repeat calls and calls with a null
        // activity; pending events are flushed by the first call that brings a callback.
        callbackReady = true;

        // 回调就绪后，发送之前缓存的事件
        if (pendingEvents != null && callback != null) {
            for (Map.Entry<String, Object> entry : pendingEvents.entrySet()) {
                callback.onEvent(entry.getKey(), entry.getValue());
            }
            pendingEvents.clear();
        }

        // Everything below runs once per successful SDK start. Repeat calls only swap the callback
        // and flush pending events.
        if (sdkInitialized || activity == null) return;
        UjoySdkBridge.rememberActivity(activity);
        UJoySDK.initSdk(activity, appKey, new UjoyInitCallback() {
            @Override
            public void onInitSuccess() {
                sdkInitialized = true;
                if (callback != null)
                    callback.onEvent("init_success", "init success");
            }

            @Override
            public void onInitFail(String reason) {
                if (callback != null)
                    callback.onEvent("init_fail", reason);
            }
        });
        // The login listener reads the static eventCallback when each event fires, so a later init
        // with a new callback redirects login events. The init and pay listeners keep the callback
        // passed in at registration.
        UJoySDK.setLoginCallback(new UJoyLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                if (eventCallback != null) {
                    try {
                        // Android's JSONObject.put drops the key when the value is null, so
                        // missing ids, for example an absent googleId, appear as missing keys
                        // rather than as nulls.
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("mode", result.getLoginMode());
                        resultObj.put("openId", result.getOpenId());
                        resultObj.put("token", result.getToken());
                        resultObj.put("unionId", result.getUnionId());
                        resultObj.put("email", result.getEmail());
                        resultObj.put("facebookId", result.getFacebookId());
                        resultObj.put("naverId", result.getNaverId());
                        resultObj.put("googleId", result.getGoogleId());
                        resultObj.put("signature", result.getSignature());
                        resultObj.put("payed", result.getPayed());
                        resultObj.put("time", result.getTime());
                        eventCallback.onEvent("login_success", resultObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBindSuccess() {
                if (eventCallback != null) {
                    // Events with nothing to report carry an empty string as their payload.
                    eventCallback.onEvent("bind_success", "");
                }
            }

            @Override
            public void onLoginFail(String reason) {
                if (eventCallback != null) {
                    eventCallback.onEvent("login_fail", reason);
                }
            }

            @Override
            public void onLogoutSuccess() {
                if (eventCallback != null) {
                    eventCallback.onEvent("logout_success", "");
                }
            }

            @Override
            public void onLogoutFail(String reason) {
                if (eventCallback != null) {
                    eventCallback.onEvent("logout_fail", reason);
                }
            }
        });
        UJoySDK.setPayCallback((payStatus, msg, orderId) -> notifyPayResult(callback, payStatus, msg, orderId));
    }

    public static void subscribeTopic(String topic) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        UJoySDK.subscribeToTopic(activity, topic);
    }

    public static void showFaqs(String params) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // The map is created only once a key is read. Empty, unparsable or key-less params
        // therefore pass null to showFaqs, and getString turns numeric values into their string
        // form.
        HashMap<String, Object> map = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UJoySDK.showFaqs(activity, map);
    }

    public static void showConversation(String params) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // This uses the same parsing rule as showFaqs: no keys, or a parse error, leaves the map
        // null.
        HashMap<String, Object> map = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UJoySDK.showConversation(activity, map);
    }

    public static void showUserCenter() {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        UJoySDK.showUserCenter(activity);
    }

    public static void bindAccount() {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        UJoySDK.bindAccount(activity);
    }

    public static void shareToFacebook(String params) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // Both share results are ignored, so no event reaches the host for a Facebook share.
        UJoySDK.shareToFacebook(activity, params, new UjoyShareCallback() {
            @Override
            public void shareSuccess() { }

            @Override
            public void shareFail(String reason) { }
        });
    }

    public static void shareToInstagram(String params) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        UJoySDK.shareToIns(activity, params);
    }

    /**
     * Before the first init, the event is stored instead of delivered. Afterwards it goes straight
     * to eventCallback, or nowhere if that is null.
     */
    public static void sendEvent(String type, JSONObject json) {
        if (callbackReady) {
            if (eventCallback != null) {
                eventCallback.onEvent(type, json);
            }
        } else {
            // 回调未就绪，缓存事件，等 init() 设置好回调后再发送
            if (pendingEvents == null) {
                pendingEvents = new HashMap<>();
            }
            pendingEvents.put(type, json);
        }
    }

    /**
     * The raw List is cast to ProductDetails. Any other element type fails inside the try, and no
     * event is sent. Any code other than OK still sends query_detail, with an empty skuList.
     */
    private static void onSkuDetails(int responseCode, List details) {
        if (eventCallback != null) {
            try {
                JSONObject result = new JSONObject();
                JSONArray array = new JSONArray();
                if (responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                    for (ProductDetails detail : (List<ProductDetails>) details) {
                        JSONObject json = new JSONObject();
                        json.put("productId", detail.getProductId());
                        json.put("title", detail.getTitle());
                        json.put("description", detail.getDescription());

                        ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
                        if (offer != null) {
                            json.put("formattedPrice", offer.getFormattedPrice());
                            // The price is in micro-units: a price of 0.99 gives 990000. Both
                            // price keys are missing for products without a one-time offer.
                            json.put("price_amount_micros", offer.getPriceAmountMicros());
                        }
                        array.put(json);
                    }
                }
                result.put("skuList", array);
                eventCallback.onEvent("query_detail", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void querySkus(String skuListStr) {
        if (skuListStr == null || skuListStr.length() == 0) return;
        // The string is split on commas with no trimming, so "a, b" queries "a" and " b". An empty
        // string returns before any query is made, and no query_detail event follows.
        String[] skuIds = skuListStr.split(",");
        List<String> skuList = Arrays.asList(skuIds);
        UJoySDK.querySkuDetails(skuList, (responseCode, skuDetails) -> onSkuDetails(responseCode, skuDetails));
    }

    public static void trackEvent(String eventName, String params) {
        if (TextUtils.isEmpty(eventName)) return;
        Map<String, Object> map = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The map is null when params are empty or unparsable, so the event is still tracked, just
        // without parameters.
        UJoySDK.trackEvent(eventName, map);
    }

    private static void notifyPayResult(EventCallback callback, int payStatus, String msg, String orderId) {
        if (callback != null) {
            try {
                JSONObject resultObj = new JSONObject();
                resultObj.put("payStatus", payStatus);
                resultObj.put("msg", msg);
                // A null orderId becomes an empty string, so the key is always present. A null msg
                // drops its key.
                resultObj.put("orderId", orderId == null ? "" : orderId);
                callback.onEvent("pay_callback", resultObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void accountLogin() {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // The activity is captured now, and the login runs later on the main thread.
        ThreadUtil.runOnMainThread(() -> doAccountLogin(activity));
    }

    private static void doAccountLogin(Activity act) {
        UJoySDK.accountLogin(act);
    }

    public static void pay(String info) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        ThreadUtil.runOnMainThread(() -> doPay(info, activity));
    }

    private static void doPay(String info, Activity activity) {
        try {
            OrderInfo orderInfo = new OrderInfo();
            // Malformed JSON is printed and swallowed. In that case pay is never called, so no
            // pay_callback event follows.
            orderInfo.fromJsonObject(new JSONObject(info));
            UJoySDK.pay(activity, orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getLoginType() {
        return UJoySDK.ujoyLoginType();
    }

    public static boolean handleBackPressed() {
        Activity activity = getCurrentActivity();
        // With no remembered activity, this reports true without asking the SDK.
        if (activity == null) return true;
        return UJoySDK.handleBackPressed(activity);
    }

    public static void logout() {
        // Logout is the only UI action here that does not need a remembered activity.
        ThreadUtil.runOnMainThread(UJoySDK::logout);
    }

    public static void openWebView(String url) {
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        UJoySDK.openWebView(activity, url);
    }

    /**
     * The net effect is that the reference ends up on the latest non-null activity passed in. With
     * a live A held, passing B clears A and then wraps B. Passing A again changes nothing.
     */
    public static void rememberActivity(Activity activity) {
        if (activity == null) return;
        if (activityRef == null) {
            activityRef = new WeakReference<Activity>(activity);
        } else {
            if (activityRef.get() != null && activityRef.get() != activity) {
                activityRef.clear();
            }
            if (activityRef.get() == null) {
                activityRef = new WeakReference<>(activity);
            }
        }
    }

    /**
     * Reads the framework's activity records by reflection and returns the first one whose paused
     * flag is false. Map order decides which one wins if several are unpaused, and any failure
     * along the way yields null.
     */
    public static Activity findResumedActivity() {
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object atObj = atClass.getMethod("currentActivityThread").invoke(null);
            Field field = atClass.getDeclaredField("mActivities");
            field.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) field.get(atObj);
            for (Object record : activities.values()) {
                Class<?> rcClass = record.getClass();
                Field pausedField = rcClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = rcClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
