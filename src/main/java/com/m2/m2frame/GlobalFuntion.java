/*
 * Static helpers the game uses to reach the ad module.
 */
package com.m2.m2frame;

import android.util.Log;

/**
 * Game-wide calls into the ad module.
 */
public class GlobalFuntion {
    private static final String TAG = "GlobalFuntion";

    /**
     * Calls the static no-argument method of MainAdUtils with this name; a missing one is logged.
     */
    public static void mainAdReflectCall(String method) {
        try {
            // invoke(null) needs a static method; an unknown name, a method taking arguments, or
            // an exception thrown inside it all reach the catch.
            Class.forName("com.m2.m2frame.MainAdUtils").getMethod(method).invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "mainAdReflectCall " + method, e);
        }
    }

    public static void showVideo(String adType) {
        MainAdUtils.showVideo(adType);
    }
}
