// Stand-in for the AppsFlyer SDK (com.appsflyer): a deep link, read from its click event.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;

    public DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    public Boolean isDeferred() {
        return clickEvent.optBoolean("is_deferred");
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    public String getDeepLinkValue() {
        return clickEvent.optString("deep_link_value", null);
    }

    @Override
    public String toString() {
        return clickEvent.toString();
    }
}
