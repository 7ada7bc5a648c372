// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service apps extend for push events.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessaging";

    /**
     * Gives null here; the real service binds and returns its own binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDeletedMessages() {
        Log.d(TAG, "messages deleted");
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message received");
    }

    public void onMessageSent(String msgId) {
        Log.d(TAG, "message sent " + msgId);
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token " + token);
    }

    public void onSendError(String msgId, Exception exception) {
        Log.d(TAG, "send error " + msgId, exception);
    }
}
