/*
 * Holds one account's session token, app and account ids, provider, purchase data and verification
 * flag. Equality and hashing use only appId and accountId. Two credentials for the same account in
 * the same app therefore match even when their tokens or verification differ.
 */
package com.sylavik.games.sdk.bean;

import java.util.Objects;

public class UserCredential {
    private String sessionToken;
    private String appId;
    private String accountId;
    private String provider;
    private String purchaseData;
    private boolean verified;
    /**
     * Starts at 3 and is public, so any caller can change it per instance.
     */
    public int maxRetries = 3;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // The class must match exactly, so an instance of a subclass never equals a
        // UserCredential.
        if (o != null && UserCredential.class == o.getClass()) {
            UserCredential otherCred = (UserCredential) o;
            return Objects.equals(otherCred.appId, this.appId) && Objects.equals(otherCred.accountId, this.accountId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The two ids are concatenated, so a null id becomes the text "null". ("ab", "c") and
        // ("a", "bc") hash the same, which stays consistent with equals.
        return (appId + accountId).hashCode();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProvider() {
        return provider;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setSessionToken( final String sessionToken ) {
        this.sessionToken = sessionToken;
    }

    public void setAppId( final String appId ) {
        this.appId = appId;
    }

    public void setAccountId( final String accountId ) {
        this.accountId = accountId;
    }

    public void setProvider( final String provider ) {
        this.provider = provider;
    }

    public void setVerified( final boolean verified ) {
        this.verified = verified;
    }

    public void setPurchaseData( final String purchaseData ) {
        this.purchaseData = purchaseData;
    }
}
