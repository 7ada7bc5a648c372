/*
 * Handles Firebase Cloud Messaging callbacks for the app. Only onNewToken acts; the other
 * overrides call the base class and write a debug log.
 */
package com.sylavik.games.sdk.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.util.Logger;

public class UjoyFCMMessagingService extends FirebaseMessagingService {
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Logger.debug("onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Logger.debug("onMessageReceived in: ");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Logger.debug("onMessageSent");
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        // The token is stored and forwarded only when a callback is registered and the token
        // differs from the stored one. A repeat of the same token is skipped. Without a registered
        // callback, a new token is not stored at all.
        if (AppContextHolder.getFcmTokenCallback() != null
                && !refreshedToken.equals(AppContextHolder.getTokenValue())) {
            // The token is stored before the callback fires, so code the callback calls already
            // sees it through getTokenValue.
            AppContextHolder.setTokenValue(refreshedToken);
            AppContextHolder.getFcmTokenCallback().onSuccess(refreshedToken);
        }
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        Logger.debug("onSendError");
    }
}
