/*
 * Fans analytics calls out to whichever third-party trackers are packaged with the app. The
 * singleton's init probes the classpath for the Facebook, Firebase and AppsFlyer libraries, adds
 * one tracker per library found and initializes them. disableExcludedTrackers can later remove the
 * Facebook or Firebase tracker based on server-supplied channel names. logEvent sends each event
 * either to EventTracker or to every remaining tracker, and logPurchase always goes to every
 * tracker. Before init the list is null, and every call returns without doing anything.
 */
package com.sylavik.games.sdk.events;

import android.app.Application;
import android.text.TextUtils;

import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    /**
     * When logOpen is set, these keys go only to EventTracker and never to the SDK
     * trackers.
     */
    private final List<String> eventTrackerEvents = Arrays.asList("pay", "pvp", "pve", "login",
            "logout", "create", "resource", "mall", "guide");

    /**
     * Null until init, and afterwards ordered Facebook, Firebase, AppsFlyer for the libraries that
     * were found.
     */
    private List<AnalyticsTracker> trackers;
    private static AnalyticsManager instance;

    private AnalyticsManager() {
    }

    /**
     * The instance is created lazily while the class lock is held, so concurrent first calls still
     * share one instance.
     */
    public static AnalyticsManager getInstance() {
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }

        return instance;
    }

    /**
     * The list is kept across calls, and each call appends a new tracker for every library found.
     */
    public void init(Application application) {
        if (trackers == null) {
            trackers = new ArrayList<>();
        }

        boolean exists;

        exists = true;
        try {
            // The tracker classes use the library types directly, so they are only instantiated
            // after a name lookup confirms the library is packaged.
            Class.forName("com.facebook.appevents.AppEventsLogger");
        } catch (ClassNotFoundException e) {
            exists = false;
        }

        if (exists) {
            trackers.add(new FacebookAnalyticsTracker());
        }

        exists = true;
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
        } catch (ClassNotFoundException e) {
            exists = false;
        }

        if (exists) {
            trackers.add(new FirebaseAnalyticsTracker());
        }

        exists = true;
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
        } catch (ClassNotFoundException e) {
            exists = false;
        }

        if (exists) {
            trackers.add(new AppsFlyerTracker());
        }

        // Every tracker added above is initialized with the same application, in list order.
        if (trackers != null && !trackers.isEmpty()) {
            for (AnalyticsTracker tracker : trackers) {
                tracker.initialize(application);
            }
        }
    }

    /**
     * Trackers stay in the list, so later logEvent and logPurchase calls still reach them; what
     * each does then depends on its own disable.
     */
    public void disable() {
        if (trackers == null) {
            return;
        }

        for (AnalyticsTracker tracker : trackers) {
            tracker.disable();
        }
    }

    public void disableExcludedTrackers() {
        if (trackers == null) {
            return;
        }

        boolean excluded;

        // Removals are collected and applied after the loop, because removing inside a for-each
        // over an ArrayList throws ConcurrentModificationException.
        List<AnalyticsTracker> removedTrackers = new ArrayList<>();
        for (AnalyticsTracker tracker : trackers) {
            excluded = false;

            if (tracker instanceof FacebookAnalyticsTracker) {
                // A tracker is dropped when getCloseAdChannels contains the matching string.
                // AppsFlyer is never dropped here.
                if (CommonUtil.containsString(ApiUrls.getCloseAdChannels(), "facebook")) {
                    excluded = true;
                }
            }

            if (tracker instanceof FirebaseAnalyticsTracker) {
                if (CommonUtil.containsString(ApiUrls.getCloseAdChannels(), "firebase")) {
                    excluded = true;
                }
            }

            if (excluded) {
                tracker.disable();
                removedTrackers.add(tracker);
            }
        }

        for (AnalyticsTracker tracker : removedTrackers) {
            trackers.remove(tracker);
        }
    }

    public void logEvent(String key, Map<String, Object> maps) {
        // Null or empty keys are dropped before anything is logged.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Logger.debug("logEvent {key:" + key + ",values:" + (maps == null ? "null" : maps.toString()) + "}");

        // The routing is exclusive. With logOpen on, "pay" goes only to EventTracker and
        // "level_up" goes only to the trackers. With logOpen off, both go to the trackers.
        if (AppContextHolder.getConfig().logOpen && eventTrackerEvents.contains(key)) {
            EventTracker.track(key, maps);
        } else {
            // This is reached before init, when no trackers exist yet.
            if (trackers == null) {
                return;
            }

            for (AnalyticsTracker tracker : trackers) {
                tracker.logEvent(key, maps);
            }
        }
    }

    /**
     * Purchases reach every tracker regardless of logOpen.
     */
    public void logPurchase(OrderInfo orderInfo, String orderId) {
        // Before init there are no trackers and the purchase is dropped.
        if (trackers == null) {
            return;
        }

        for (AnalyticsTracker tracker : trackers) {
            tracker.logPurchase(orderInfo, orderId);
        }
    }
}
