// Stand-in for the AppsFlyer SDK (com.appsflyer): deep link callback.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
