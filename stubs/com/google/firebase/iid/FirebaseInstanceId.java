package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.callalin.core.android.NXPApplicationManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (firebase-iid is not on Maven Central). The app's instance gets an id once,
 * kept on the device; its push token is computed from the app's package and that id, so the same install always
 * gets the same token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREF_NAME = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "id";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return Tasks.forResult(new InstanceIdResult(id, token(context.getPackageName(), id)));
    }

    private static String token(String packageName, String id) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((packageName + ":" + id).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(id).append(':');
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
