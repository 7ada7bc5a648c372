/*
 * Wraps the Helpshift support library. installHelpshift registers it once with the help API key
 * and domain from the app config, and the two show methods open the FAQ or conversation screen
 * with the caller's metadata under customMetadata.
 */
package com.sylavik.games.sdk.core;

import android.app.Activity;
import android.app.Application;

import com.helpshift.Helpshift;

import java.util.HashMap;
import java.util.Map;

public class HelpshiftHelper {

    public static void installHelpshift(Application application) {
        // Any exception during install is printed and swallowed, so startup carries on without the
        // support screens.
        try {
            Map<String, Object> installConfig = new HashMap<>();
            installConfig.put("screenOrientation", 3);
            Helpshift.install(application, AppContextHolder.getConfig().helpApiKey, AppContextHolder.getConfig().helpDomain, installConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFaqs(Activity activity, HashMap<String, Object> metaData) {
        HashMap<String, Object> config = new HashMap<>();
        config.put("customMetadata", metaData);
        // Only the FAQ screen sets a contact-us option; showConversation passes metadata alone.
        config.put("enableContactUs", "ALWAYS");
        Helpshift.showFAQs(activity, config);
    }

    public static void showConversation(Activity activity, HashMap<String, Object> metaData) {
        HashMap<String, Object> config = new HashMap<>();
        config.put("customMetadata", metaData);
        Helpshift.showConversation(activity, config);
    }
}
