/*
 * Holds the outcome of a login: ids, session token, signature and account details. fromJsonObject
 * reads the top-level keys first, then the nested info and extra objects. toJsonObject writes back
 * only openId, unionId, token and the login mode, so the other fields do not survive a round trip
 * through toJson and fromJson. The login mode decides which identity field setIdentifierByMode
 * fills, and loginModeSet records only whether setLoginMode was called.
 */
package com.sylavik.games.sdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends JsonBean implements Serializable {
    private String openId;
    private String unionId;
    private String token;
    private Long time;
    private String signature;
    private long destroyTime;
    private String payed;
    private int status;
    private String mobile;
    private String email;
    private String devicedId;
    private String facebookId;
    private String naverId;
    private String googleId;
    private String userName;
    private int isNew;
    /**
     * Defaults to 1, a value setIdentifierByMode maps to no field.
     */
    private int loginMode = 1;
    /**
     * Only setLoginMode sets this flag. A mode read in fromJsonObject leaves it unchanged.
     */
    private boolean loginModeSet;
    private int accountType;

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void clearToken() {
        // The token is blanked rather than nulled, so toJsonObject still writes a token key, with
        // an empty value.
        token = "";
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getMobile() {
        return mobile;
    }

    public long getDestroyTime() {
        return destroyTime;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getNaverId() {
        return naverId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isLoggedIn() {
        // After fromJsonObject with no openId key, optString returns an empty string, so this
        // reports false.
        return !TextUtils.isEmpty(openId);
    }

    public String getPayed() {
        return payed;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setDestroyTime(long destroyTime) {
        this.destroyTime = destroyTime;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "openId=" + openId +
                ", unionId=" + unionId +
                ", token=" + token +
                ", time=" + time +
                ", signature=" + signature +
                ",info:{email=" + email +
                ", mobile=" + mobile +
                ", devicedId=" + devicedId +
                ", facebookId=" + facebookId +
                ", googleId='" + googleId +
                ", naverId='" + naverId +
                ", status=" + status + "}" +
                ",extra:{" +
                "destroyTime=" + destroyTime + "}" +
                '}';
    }

    public int getAccountType() {
        return accountType;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
        this.loginModeSet = true;
    }

    public String getUserName() { return userName; }

    public int getIsNew() { return isNew; }

    @Override
    public JSONObject toJsonObject(JSONObject json) {
        json = super.toJsonObject(json);
        try {
            json.put("openId", openId);
            json.put("unionId", unionId);
            // A null token is left out of the output, while an empty one is still written.
            if (token != null) {
                json.put("token", token);
            }
            json.put("mode", loginMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMobile(String mobile) { this.mobile = mobile; }

    /**
     * Null or empty identifiers are ignored. Mode 0 fills email, 2 facebookId, 4 googleId and 5
     * naverId; any other mode, the default 1 included, stores nothing. For example, after
     * setLoginMode(4), setIdentifierByMode("x") sets googleId to "x".
     */
    public void setIdentifierByMode(String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            switch (loginMode) {
                case 0:
                    email = identifier;
                    break;
                case 2:
                    facebookId = identifier;
                    break;
                case 4:
                    googleId = identifier;
                    break;
                case 5:
                    naverId = identifier;
                    break;
            }
        }
    }

    public boolean isLoginModeSet() {
        return loginModeSet;
    }

    @Override
    public void fromJsonObject(JSONObject json) {
        super.fromJsonObject(json);
        if (json != null) {
            openId = json.optString("openId");
            unionId = json.optString("unionId");
            token = json.optString("token");
            // optLong returns 0 for a missing key, and the value is boxed into the Long, so time
            // is never null after parsing.
            time = json.optLong("time");
            isNew = json.optInt("isNew", 0);
            signature = json.optString("signature");
            try {
                // The mode is replaced only when the key is present, so a mode already held
                // survives parsing JSON that lacks it.
                if (json.has("mode")) {
                    loginMode = json.getInt("mode");
                }
                // The reads from here run in order inside one try, so the first failure stops the
                // rest. Without info, nothing from email through destroyTime changes. With info
                // but no numeric status, payed is already set but destroyTime is never read.
                JSONObject info = json.getJSONObject("info");
                email = info.optString("email");
                mobile = info.optString("mobile");
                devicedId = info.optString("devicedId");
                facebookId = info.optString("facebookId");
                googleId = info.optString("googleId");
                naverId = info.optString("naverId");
                payed = info.optString("payed");
                status = info.getInt("status");
                JSONObject extra = json.getJSONObject("extra");
                destroyTime = extra.getLong("destroyTime");
            } catch (JSONException e) {
                // missing "info" or "extra" leaves the remaining fields unset
            }
        }
    }
}
