/*
 * Holds the one AdmobUtil, built when the class loads; it inherits the base behaviour unchanged.
 */
package com.m2.m2frame;

/**
 * AdMob rewarded video; not started in this build (see AdNetworkUtil).
 */
public class AdmobUtil extends AdNetworkUtil {
    private static final AdmobUtil instance = new AdmobUtil();

    public static AdmobUtil getInstance() {
        return instance;
    }
}
