/*
 * One GDTSdkUtil is built when the class loads; getInstance hands out that object, which adds
 * nothing to AdNetworkUtil.
 */
package com.m2.m2frame;

/**
 * Tencent GDT rewarded video; not started in this build (see AdNetworkUtil).
 */
public class GDTSdkUtil extends AdNetworkUtil {
    private static final GDTSdkUtil instance = new GDTSdkUtil();

    public static GDTSdkUtil getInstance() {
        return instance;
    }
}
