/*
 * Fills in server-delivered settings from a JSON object: versions, endpoints, maintenance state,
 * thresholds, retry and timeout values, and five lists of channels to close. Some keys are
 * upper-case constants and others are camel case, so the JSON field names must match exactly as
 * written here. Every read sits in one try block that prints and swallows any exception. A failure
 * while copying one list therefore leaves that list partly filled and the later lists unread.
 */
package com.sylavik.games.sdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote configuration. Scalar keys are read first with defaults, then the channel lists; an absent
 * list key leaves that list null.
 */
public class ServerConfig extends JsonBean {
    public String sdkOnlineVersion;
    public String domain;
    public String apiVersion;
    public int apiStatus;
    public String sdkForceUpdateVersion;
    public String logstash;
    public String collection;
    /**
     * The initial 0 is overwritten on every parse, because optInt also returns 0 for a missing
     * key.
     */
    public int maintenanceStatus = 0;
    public String maintenanceNotice;
    public String defaultCustomerServiceChannel;
    public String urlUserAgreement;
    public String urlPrivacyPolicy;
    public int thresholdMin;
    public int thresholdMax;
    public String serviceUrl;
    public int retryCount;
    public int timeout;
    public String[] closeLoginChannels;
    public String[] closePayChannels;
    public String[] closeShareChannels;
    public String[] closeCommunityChannels;
    public String[] closeAdChannels;

    @Override
    public void fromJsonObject(JSONObject json) {
        super.fromJsonObject(json);
        if (json != null) {
            try {
                // Missing string keys become empty strings, not null, so these fields are non-null
                // after a parse.
                domain = json.optString("domain");
                sdkOnlineVersion = json.optString("sdkOnlineVersion");
                apiVersion = json.optString("apiVersion");
                // optInt returns 0 for a missing or non-numeric value, so 0 cannot be told apart
                // from absence here.
                apiStatus = json.optInt("apiStatus");
                sdkForceUpdateVersion = json.optString("sdkForceUpdateVersion");
                logstash = json.optString("logstash");
                collection = json.optString("collection");
                maintenanceStatus = json.optInt("MAINTENANCE_STATUS");
                maintenanceNotice = json.optString("MAINTENANCE_NOTICE");
                defaultCustomerServiceChannel = json.optString("DEFAULT_CUSTOMER_SERVICE_CHANNEL");
                urlUserAgreement = json.optString("urlUserAgreement");
                urlPrivacyPolicy = json.optString("urlPrivacyPolicy");
                thresholdMin = json.optInt("THRESHOLD_MIN");
                thresholdMax = json.optInt("THRESHOLD_MAX");
                serviceUrl = json.optString("serviceUrl");
                retryCount = json.optInt("retryCount");
                timeout = json.optInt("timeout");

                // A missing key gives null from optJSONArray, so only that list stays null.
                JSONArray closeLoginChannelJson = json.optJSONArray("CLOSE_LOGIN_CHANNEL");
                // An empty array is treated like a missing one and leaves the field unchanged.
                // That means null on a fresh object, or the earlier list when parsing into an
                // object already filled.
                if (closeLoginChannelJson != null && closeLoginChannelJson.length() > 0) {
                    closeLoginChannels = new String[closeLoginChannelJson.length()];
                    for (int i = 0; i < closeLoginChannelJson.length(); i++) {
                        // If getString throws for an element, the shared catch stops here, leaving
                        // this array partly filled and the remaining lists unread.
                        closeLoginChannels[i] = closeLoginChannelJson.getString(i);
                    }
                }

                JSONArray closePayChannelJson = json.optJSONArray("CLOSE_PAY_CHANNEL");
                // Same rule as the login list: an empty or absent array keeps the earlier value.
                if (closePayChannelJson != null && closePayChannelJson.length() > 0) {
                    closePayChannels = new String[closePayChannelJson.length()];
                    for (int i = 0; i < closePayChannelJson.length(); i++) {
                        closePayChannels[i] = closePayChannelJson.getString(i);
                    }
                }

                JSONArray closeShareChannelJson = json.optJSONArray("CLOSE_SHARE_CHANNEL");
                // An empty or absent share array leaves the field as it was.
                if (closeShareChannelJson != null && closeShareChannelJson.length() > 0) {
                    closeShareChannels = new String[closeShareChannelJson.length()];
                    for (int i = 0; i < closeShareChannelJson.length(); i++) {
                        closeShareChannels[i] = closeShareChannelJson.getString(i);
                    }
                }

                JSONArray closeCommunityChannelJson = json.optJSONArray("CLOSE_COMMUNITY_CHANNEL");
                // An empty or absent community array leaves the field as it was.
                if (closeCommunityChannelJson != null && closeCommunityChannelJson.length() > 0) {
                    closeCommunityChannels = new String[closeCommunityChannelJson.length()];
                    for (int i = 0; i < closeCommunityChannelJson.length(); i++) {
                        closeCommunityChannels[i] = closeCommunityChannelJson.getString(i);
                    }
                }

                JSONArray closeAdChannelJson = json.optJSONArray("CLOSE_AD_CHANNEL");
                // An empty or absent ad array leaves the field as it was.
                if (closeAdChannelJson != null && closeAdChannelJson.length() > 0) {
                    closeAdChannels = new String[closeAdChannelJson.length()];
                    for (int i = 0; i < closeAdChannelJson.length(); i++) {
                        closeAdChannels[i] = closeAdChannelJson.getString(i);
                    }
                }
            } catch (Exception e) {
                // Fields assigned before the exception keep their new values, and no error reaches
                // the caller.
                e.printStackTrace();
            }
        }
    }
}
