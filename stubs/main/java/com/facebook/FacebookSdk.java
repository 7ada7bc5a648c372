// Stand-in for the Facebook SDK (com.facebook): SDK switches, written to the log.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.d(TAG, "autoLogAppEvents " + enabled);
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.d(TAG, "debug " + enabled);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        Log.d(TAG, "advertiserIDCollection " + enabled);
    }
}
