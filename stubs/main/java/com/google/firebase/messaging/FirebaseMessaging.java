// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a generated token and the subscribed
// topics; a test's issueNewToken() hands out a new token to the app's messaging service.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    public static final Set<String> TOPICS = new LinkedHashSet<>();
    private static FirebaseMessaging instance;
    private static String token;

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        if (token == null) {
            // A random UUID, kept for the process; the SDK fetches its token from the server.
            token = UUID.randomUUID().toString();
        }
        return Task.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any name is kept; the SDK throws IllegalArgumentException for a malformed topic name.
        TOPICS.add(topic);
        Log.i("FirebaseMessaging", "subscribed to topic " + topic);
        return Task.forResult(null);
    }

    /**
     * Test hook: a new token, passed to onNewToken of each service the manifest registers for
     * com.google.firebase.MESSAGING_EVENT; getToken answers it from now on.
     */
    public static String issueNewToken() throws ReflectiveOperationException {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        token = UUID.randomUUID().toString();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            Object service = context.getClassLoader().loadClass(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            ((FirebaseMessagingService) service).onNewToken(token);
        }
        return token;
    }
}
