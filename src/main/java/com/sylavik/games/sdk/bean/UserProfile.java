/*
 * Reads a user's nickname, registration time, status and avatar index from JSON. Missing keys give
 * an empty string or 0.
 */
package com.sylavik.games.sdk.bean;

import org.json.JSONObject;

public class UserProfile extends JsonBean {
    public String nickname;
    public long regTime;
    public int status;
    public int avatarIcon;

    @Override
    public void fromJsonObject(JSONObject json) {
        super.fromJsonObject(json);
        if (json != null) {
            nickname = json.optString("nickname");
            regTime = json.optLong("regTime");
            status = json.optInt("status");
            // The JSON key is headImageIcon, not avatarIcon.
            avatarIcon = json.optInt("headImageIcon");
        }
    }
}
