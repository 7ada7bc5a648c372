// Stand-in for Firebase Analytics (com.google.firebase.analytics): keeps and logs the events given while
// collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    /** Logged events as "name params", for a test to read. */
    public static final List<String> EVENTS = new ArrayList<>();
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Kept in memory only; the SDK stores this setting so it holds across app launches.
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            String event = name + " " + params;
            EVENTS.add(event);
            Log.i("FirebaseAnalytics", event);
        }
    }
}
