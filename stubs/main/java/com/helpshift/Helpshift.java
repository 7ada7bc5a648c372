// Stand-in for the Helpshift SDK (com.helpshift): keeps the install key and records and logs which
// support screen was asked for (lastShown, lastConfig).
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class Helpshift {
    private static final String TAG = "Helpshift";
    public static String apiKey;
    /** "faqs" or "conversation", with the config it was shown with. */
    public static String lastShown;
    public static Map<String, Object> lastConfig;

    public static void install(Application application, String apiKey, String domain, Map<String, Object> config) {
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(domain)) {
            throw new IllegalArgumentException("Helpshift install: apiKey and domain are required");
        }
        Helpshift.apiKey = apiKey;
        Log.i(TAG, "installed for " + domain);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show("faqs", config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        show("conversation", config);
    }

    private static void show(String screen, Map<String, Object> config) {
        if (apiKey == null) {
            Log.e(TAG, "not installed, cannot show " + screen);
            return;
        }
        // Only recorded and logged: no screen opens, while the SDK shows its FAQ or conversation
        // screen.
        lastShown = screen;
        lastConfig = config;
        Log.i(TAG, "show " + screen + " " + config);
    }
}
