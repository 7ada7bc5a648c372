/*
 * getInstance returns the one IronSourceUtil made at class load, so every show request reports a
 * failed load.
 */
package com.m2.m2frame;

/**
 * ironSource rewarded video; not started in this build (see AdNetworkUtil).
 */
public class IronSourceUtil extends AdNetworkUtil {
    private static final IronSourceUtil instance = new IronSourceUtil();

    public static IronSourceUtil getInstance() {
        return instance;
    }
}
