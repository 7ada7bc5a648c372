/*
 * The tag goes into SPUtils under one key; applyLanguage turns it into a Locale, makes it the
 * default and writes it into the given Context's resource configuration. Of the callbacks, only
 * onActivityCreated does any work, and it runs only after callbacks has been registered on the
 * Application.
 */
package td.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.m2.m2frame.AppActivity;

import java.util.Locale;

/**
 * The game's language: selectLanguage stores it and applies it now; callbacks apply the stored one to each
 * activity created later.
 */
public class MultiLanguageUtils {
    private static final String KEY_LANGUAGE = "language";

    public static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The "" default makes SPUtils read a String; with nothing stored, applyLanguage
            // returns at once.
            applyLanguage(activity, (String) SPUtils.get(activity, KEY_LANGUAGE, ""));
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * A language tag such as "en", "zh-TW" or "zh_TW"; an empty one (a call that did not parse) keeps the current.
     */
    public static void selectLanguage(String language) {
        if (language.isEmpty()) {
            return;
        }
        Activity activity = AppActivity.getActivity();
        // Stored before it is applied, so activities created from now on pick it up through the
        // callbacks.
        SPUtils.put(activity, KEY_LANGUAGE, language);
        // The application and the activity each hold their own Resources, so both are updated.
        applyLanguage(activity.getApplication(), language);
        applyLanguage(activity, language);
    }

    /**
     * Nothing stored (empty) keeps the system's language. The language also becomes the default locale, which
     * Resources falls back to for a configuration without one (UJoySDK's font-scale callback sets such).
     */
    private static void applyLanguage(Context context, String language) {
        if (language.isEmpty()) {
            return;
        }
        // Underscores become hyphens first: "zh_TW" is read as "zh-TW", language zh and region TW.
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        // Process-wide: this also changes what Locale.getDefault returns for every later caller.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
