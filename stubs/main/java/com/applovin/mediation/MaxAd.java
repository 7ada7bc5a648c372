// Stand-in for the AppLovin MAX SDK (com.applovin): a loaded ad.
package com.applovin.mediation;

public class MaxAd {
    /**
     * Always names AppLovin here, while the SDK reports the network that served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }
}
