/*
 * Sends events and purchases to the AppsFlyer SDK and passes its deep links to the app. initialize
 * does nothing unless the config holds an AppsFlyer key. With a key it stores the application
 * context, sets up a conversion listener that only logs, subscribes to deep links, starts the SDK
 * and saves the AppsFlyer UID in AppContextHolder. Every outgoing event passes through sendEvent,
 * which needs that stored context and adds open_id and isTest. A found deep link with a non-empty
 * value reaches AppContextHolder's deeplink callback with its deep_link_sub parameters.
 */
package com.sylavik.games.sdk.events;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerTracker implements AnalyticsTracker {
    /**
     * Set only when initialize finds a key, so while it is null sendEvent drops every event and
     * purchase.
     */
    private Context context;

    private void sendEvent(String event, Map<String, Object> maps) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        if (context == null) {
            return;
        }

        // A caller's null map is replaced so the extra keys below have somewhere to go.
        if (null == maps) {
            maps = new HashMap<>();
        }

        // When a map is given, the entries are put into the caller's own map, so it comes back
        // holding open_id and isTest.
        LoginResult result = LoginManager.getInstance().getLoginResult();
        if (result != null && result.isLoggedIn()) {
            maps.put("open_id", result.getOpenId());
        }

        // isTest is "1" for any base URL containing "api-test" and "0" otherwise.
        maps.put("isTest", ApiUrls.getBaseUrl().contains("api-test") ? "1" : "0");
        AppsFlyerLib.getInstance().logEvent(context, event, maps);
    }

    @Override
    public void initialize(Application application) {
        if (TextUtils.isEmpty(AppContextHolder.getConfig().afKey)) {
            return;
        }

        context = application.getApplicationContext();
        // Every callback here only writes to the debug log, and no attribution data is stored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logger.debug("AppsFlyerSDK attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.debug("AppsFlyerSDK error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Logger.debug("AppsFlyerSDK attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.debug("AppsFlyerSDK error onAttributionFailure : " + errorMessage);
            }
        };

        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
            handleDeepLink(deepLinkResult);
        });

        AppsFlyerLib.getInstance().init(AppContextHolder.getConfig().afKey, conversionListener, application);
        AppsFlyerLib.getInstance().start(application);
        AppsFlyerLib.getInstance().setDebugLog(false);
        // The UID is saved for the rest of the SDK to read from AppContextHolder.
        AppContextHolder.setAppsFlyerUid(AppsFlyerLib.getInstance().getAppsFlyerUID(application));
    }

    /**
     * Only FOUND goes past the status check. NOT_FOUND and every other status log and return.
     */
    private static void handleDeepLink(DeepLinkResult deepLinkResult) {
        try {
            DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
            if (dlStatus == DeepLinkResult.Status.FOUND) {
                Logger.debug("AppsFlyerSDK Deep link found");
            } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
                Logger.debug("AppsFlyerSDK Deep link not found");
                return;
            } else {
                DeepLinkResult.Error dlError = deepLinkResult.getError();
                Logger.debug("AppsFlyerSDK There was an error getting Deep Link data: " + dlError.toString());
                return;
            }

            // Deep link is found:
            DeepLink deepLinkObj = deepLinkResult.getDeepLink();

            Logger.debug("AppsFlyerSDK The DeepLink data is: " + deepLinkObj.toString());

            if (deepLinkObj.isDeferred()) {
                Logger.debug("AppsFlyerSDK This is a deferred deep link");
            } else {
                Logger.debug("AppsFlyerSDK This is a direct deep link");
            }

            // Collect the deep_link_sub* parameters of the click event
            JSONObject mJSON = deepLinkObj.getClickEvent();
            // Only click-event keys starting with deep_link_sub are kept, so
            // {"deep_link_sub1":"abc","pid":"x"} yields {deep_link_sub1=abc}. A non-String value
            // fails the cast, and the catch below ends the handling.
            HashMap<String, String> mParams = new HashMap<>();
            if (mJSON != null) {
                for (Iterator<String> it = mJSON.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.startsWith("deep_link_sub")) {
                        mParams.put(key, (String) mJSON.get(key));
                    }
                }
            }
            String deepLinkValue = deepLinkObj.getDeepLinkValue();
            // With an empty deep link value the callback is skipped, even if sub parameters were
            // collected.
            if (TextUtils.isEmpty(deepLinkValue)) return;

            // The callback is optional, and when none is registered the link is only logged.
            if (AppContextHolder.getDeeplinkCallback() != null) {
                AppContextHolder.getDeeplinkCallback().onDeepLinking(deepLinkValue, mParams);
            }
        } catch (Exception e) {
            // Any exception is logged by its message only and is not rethrown.
            Logger.debug(e.getMessage());
        }
    }

    @Override
    public void logEvent(String event, Map<String, Object> maps) {
        sendEvent(event, maps);
    }

    @Override
    public void logPurchase(OrderInfo item, String orderId) {
        Map<String, Object> maps = new HashMap<>();
        // The price is scaled by 0.01, so a price of 499 gives about 4.99. Revenue and price carry
        // the same value.
        maps.put("af_revenue", item.getPrice().floatValue() * 0.01);
        maps.put("af_price", item.getPrice().floatValue() * 0.01);
        maps.put("af_order_id", orderId);

        // The purchase goes through sendEvent, so it also picks up open_id and isTest and needs
        // the stored context.
        sendEvent("af_purchase", maps);
    }

    @Override
    public void disable() {
        // The conversion listener is unregistered and the SDK is stopped, but the stored context
        // is kept.
        AppsFlyerLib.getInstance().unregisterConversionListener();
        AppsFlyerLib.getInstance().stop(true, AppContextHolder.getContext());
    }
}
