/*
 * Contract for one analytics backend: it is initialized with the Application, can be disabled, and
 * receives named events with values and finished purchases.
 */
package com.sylavik.games.sdk.events;

import android.app.Application;

import com.sylavik.games.sdk.bean.OrderInfo;

import java.util.Map;

/**
 * One analytics backend driven by AnalyticsManager.
 */
public interface AnalyticsTracker {

    void initialize(Application application);

    void disable();

    void logEvent(String event, Map<String, Object> values);

    void logPurchase(OrderInfo orderInfo, String orderId);
}
