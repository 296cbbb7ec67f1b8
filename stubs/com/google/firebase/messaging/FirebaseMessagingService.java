package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's service (firebase-messaging is not on Maven Central). A message comes as
 * the start intent of the service, as FCM delivers it: its string extras are the message's data, and
 * "google.message_id" its id; the service hands it to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    private static final String KEY_MESSAGE_ID = "google.message_id";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !KEY_MESSAGE_ID.equals(key)) {
                    data.put(key, (String) value);
                }
            }
            onMessageReceived(new RemoteMessage(extras.getString(KEY_MESSAGE_ID), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
