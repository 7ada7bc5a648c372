/*
 * A single FBAdUtil, created at class load and returned by getInstance, with all behaviour
 * inherited from AdNetworkUtil.
 */
package com.m2.m2frame;

/**
 * Facebook Audience Network rewarded video; not started in this build (see AdNetworkUtil).
 */
public class FBAdUtil extends AdNetworkUtil {
    private static final FBAdUtil instance = new FBAdUtil();

    public static FBAdUtil getInstance() {
        return instance;
    }
}
