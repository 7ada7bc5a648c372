/*
 * Static front for ad calls. init starts only the AppLovin flow. showVideo routes to one
 * provider's singleton by a key string. The pause, resume and destroy hooks are passed to one
 * fixed provider each.
 */
package com.m2.m2frame;

public class MainAdUtils {

    public static void init() {
        AppLovinUtil.getInstance().init();
    }

    /**
     * A key that matches no case does nothing, so no "showVideo" response is sent. A null key
     * makes the switch throw NullPointerException.
     */
    public static void showVideo(String adType) {
        switch (adType) {
            case "admob":
                AdmobUtil.getInstance().showVideo();
                break;
            case "unity":
                UnityAdUtil.getInstance().showVideo();
                break;
            case "irons":
                IronSourceUtil.getInstance().showVideo();
                break;
            case "GDTSDK":
                GDTSdkUtil.getInstance().showVideo();
                break;
            case "fbad":
                FBAdUtil.getInstance().showVideo();
                break;
            case "vungle":
                VungleUtil.getInstance().showVideo();
                break;
            case "applovin":
                AppLovinUtil.getInstance().showVideo();
                break;
        }
    }

    public static void onPause() {
        IronSourceUtil.getInstance().onPause();
    }

    public static void onResume() {
        IronSourceUtil.getInstance().onResume();
    }

    public static void onDestroy() {
        FBAdUtil.getInstance().onDestroy();
    }
}
