/*
 * Keeps two increasing counters, a notification id and a request code, in a private preferences
 * file. Each getter returns the stored value and stores the next one. save and delete write or
 * remove any int key in the same file, and commit persists each change before returning.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class NXPNotificationSharedPreferenceUtils {
    /*
     * Shared Preference Data
     */
    private static final String NXP_NOTIFICATION_PREF_NAME = "nxp_notification_pref";

    private static final String KEY_NOTIFICATION_ID = "notification_id";

    private static final String KEY_REQUEST_CODE = "request_code";

    public static void save(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the next getter call reads the value just stored.
        editor.commit();
    }

    public static void delete(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns 1 on the first call, then 2, 3 and so on, because the default is 1 and each call
     * stores code + 1.
     */
    public static int getCurrentRequestCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        int code = prefs.getInt(KEY_REQUEST_CODE, 1);
        save(context, KEY_REQUEST_CODE, code + 1);
        return code;
    }


    /**
     * Starts at 2 rather than 1. The first call returns 2 and stores 3, the next returns 3.
     */
    public static int getCurrentNotificationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE);
        int id = prefs.getInt(KEY_NOTIFICATION_ID, 2);
        save(context, KEY_NOTIFICATION_ID, id + 1);
        return id;
    }
}
