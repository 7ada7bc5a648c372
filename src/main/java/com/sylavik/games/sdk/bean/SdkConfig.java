/*
 * Gathers the SDK's static settings from the app's string and boolean resources, which CommonUtil
 * looks up by name. loadFromResources does not touch reservedKey, reservedValue, deviceId or
 * country. Two values have fallbacks. appKey falls back to the gameKey resource when it is empty.
 * sdkVersion keeps its built-in default unless the override resource is non-empty.
 */
package com.sylavik.games.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.util.CommonUtil;

public class SdkConfig {
    public String channel;
    public String cpId;
    public String gameId;
    public String appKey;
    public String afKey;
    public String helpApiKey;
    public String helpDomain;
    public String helpAppId;
    public String helpUrl;
    public boolean logOpen;
    public String googleServerClientId;
    public String reservedKey;
    public String reservedValue;
    /**
     * This default stays when the override resource comes back null or empty.
     */
    public String sdkVersion = "1.0.2";
    public String deviceId;
    public String channelTag;
    public boolean async;
    public String country;


    public void loadFromResources(Context context) {
        channel = CommonUtil.getResourceString(context, "R.string.channel");
        cpId = CommonUtil.getResourceString(context, "R.string.cpId");
        gameId = CommonUtil.getResourceString(context, "R.string.gameId");

        appKey = CommonUtil.getResourceString(context, "R.string.appKey");
        // TextUtils.isEmpty treats null the same as an empty string, so either one triggers the
        // fallback.
        if (TextUtils.isEmpty(appKey)) {
            appKey = CommonUtil.getResourceString(context, "R.string.gameKey");
        }

        afKey = CommonUtil.getResourceString(context, "R.string.afKey");
        helpApiKey = CommonUtil.getResourceString(context, "R.string.helpApiKey");
        helpAppId = CommonUtil.getResourceString(context, "R.string.helpAppId");
        helpDomain = CommonUtil.getResourceString(context, "R.string.helpDomain");
        helpUrl = CommonUtil.getResourceString(context, "R.string.helpUrl");
        logOpen = CommonUtil.getResourceBoolean(context, "R.bool.logOpen");
        googleServerClientId = CommonUtil.getResourceString(context, "R.string.google_server_client_id");
        channelTag = CommonUtil.getResourceString(context, "R.string.channelTag");
        // The boolean values depend entirely on what CommonUtil returns for resources it finds or
        // fails to find.
        async = CommonUtil.getResourceBoolean(context, "R.bool.async");

        String sdkVersionOverride = CommonUtil.getResourceString(context, "R.string.ujoy_api_version");
        if (!TextUtils.isEmpty(sdkVersionOverride)) {
            this.sdkVersion = sdkVersionOverride;
        }
    }
}
