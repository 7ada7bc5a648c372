/*
 * Base class for the ad network singletons: showVideo answers the game at once with a failed load,
 * and the life-cycle hooks do nothing.
 */
package com.m2.m2frame;

import com.m2.sdk.ChannelUtils;

/**
 * An ad network MainAdUtils.init does not start: as AppLovinUtil does while its SDK is not ready, each show
 * request is answered "loadfail", and there is nothing to pause, resume or destroy.
 */
public class AdNetworkUtil {

    public void showVideo() {
        ChannelUtils.onExtenInterRespone("showVideo", "loadfail");
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
