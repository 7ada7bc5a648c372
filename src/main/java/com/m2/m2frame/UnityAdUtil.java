/*
 * The shared UnityAdUtil comes from a field set at class load; its show request and hooks are
 * those of AdNetworkUtil.
 */
package com.m2.m2frame;

/**
 * Unity Ads rewarded video; not started in this build (see AdNetworkUtil).
 */
public class UnityAdUtil extends AdNetworkUtil {
    private static final UnityAdUtil instance = new UnityAdUtil();

    public static UnityAdUtil getInstance() {
        return instance;
    }
}
