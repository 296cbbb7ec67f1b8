package kr.co.callalin.mdev.android.push.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * Keeps the local pushes on the device (JSON by notification id), so that an alarm finds what to show.
 */
public class GNPersistent {

    private static final String PREF_NAME = "NPLocalNotification";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static NPNotificationData get(Context context, String id) {
        String json = getPreferences(context).getString(id, null);
        return json == null ? null : NXJsonUtil.fromObject(json, NPNotificationData.class);
    }

    /** Saves the local push under its notification id. */
    public static void safe(Context context, NPNotificationData data) {
        getPreferences(context).edit().putString("" + data.notificationID, NXJsonUtil.toJsonString(data)).commit();
    }

    public static SparseArray<NPNotificationData> getAll(Context context) {
        SparseArray<NPNotificationData> all = new SparseArray<>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            NPNotificationData data = NXJsonUtil.fromObject((String) entry.getValue(), NPNotificationData.class);
            all.put(data.notificationID, data);
        }
        return all;
    }

    public static void deleteAll(Context context) {
        getPreferences(context).edit().clear().commit();
    }
}
