// Stand-in for the AppLovin MAX SDK (com.applovin): the configuration handed over after initialising.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
