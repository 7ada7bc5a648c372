/*
 * Typed get and put wrappers over one private SharedPreferences file, opened anew on each call.
 * Missing keys read as 0, an empty string, false or 0L, so a stored zero or empty value cannot be
 * told from an absent one.
 */
package com.sylavik.games.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylavik.games.sdk.core.Constants;

/**
 * The SDK's cached values, kept in the SharedPreferences file Constants.CACHE_NAME.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
