// Stand-in for the AppLovin MAX SDK (com.applovin): the SDK; initialising it reports done on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /**
     * Initialising always succeeds here with an empty configuration and no network call.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialized, mediation provider " + getInstance(context).mediationProvider);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
