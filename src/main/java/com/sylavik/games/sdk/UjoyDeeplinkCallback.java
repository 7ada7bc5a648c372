/*
 * Receives the link's value together with its parameters as a string-to-string map.
 */
package com.sylavik.games.sdk;

import java.util.HashMap;

/**
 * A deep link the app was opened with.
 */
public interface UjoyDeeplinkCallback {
    void onDeepLinking(String deepLinkValue, HashMap<String, String> params);
}
