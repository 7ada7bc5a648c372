/*
 * Stateless static helpers that read device and app facts through a Context: country, language,
 * screen size class, connectivity, package details and status bar height. canUploadLog only
 * delegates to isNetworkConnected, so the two always give the same answer.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class AppUtils {

    /**
     * Country of the SIM, else of the network, else of the default locale; upper case.
     */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            // The locale's country can itself be empty, as for a language-only locale, so the
            // result may be an empty string.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the user's locale, so a code such as
        // "in" never picks up locale-specific letters.
        return country.toUpperCase(Locale.US);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only the language part, e.g. "en" for an en-US default, never the country.
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE both count as tablets, NORMAL and
        // SMALL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static File getLogDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * A pending crash log is uploaded only while a network is connected.
     */
    public static boolean canUploadLog(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both read as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version string instead of an exception.
            return "";
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's dimension by name; where it is absent the id is 0 and the height
        // is 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
