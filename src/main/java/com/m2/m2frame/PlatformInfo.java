/*
 * Reads settings and ids through the application that MainAppBaseData supplies: meta-data values
 * declared in the manifest, the device's ANDROID_ID and the package name.
 */
package com.m2.m2frame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The platform's settings from the manifest's application meta-data, and the device's ids.
 */
public class PlatformInfo {

    /**
     * The meta-data value under key as a string, or def when it is absent.
     */
    public static String getInfoWithKey(String key, String def) {
        try {
            Context context = MainAppBaseData.getApplication();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, so that case and a missing key
            // both fall through to def.
            if (info.metaData != null && info.metaData.containsKey(key)) {
                // String.valueOf turns a non-string value into text, so an integer 123 becomes
                // "123".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(MainAppBaseData.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName() {
        return MainAppBaseData.getApplication().getPackageName();
    }
}
