/*
 * Keeps one VungleUtil, made at class load, whose methods are all inherited from AdNetworkUtil.
 */
package com.m2.m2frame;

/**
 * Vungle rewarded video; not started in this build (see AdNetworkUtil).
 */
public class VungleUtil extends AdNetworkUtil {
    private static final VungleUtil instance = new VungleUtil();

    public static VungleUtil getInstance() {
        return instance;
    }
}
