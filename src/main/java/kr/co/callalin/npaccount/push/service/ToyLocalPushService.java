/*
 * Runs queued commands on a background worker to schedule or cancel local notifications, choosing
 * the action by an int command extra. Scheduling parses notification data from JSON, optionally
 * base-64 decodes its text, stores it through GNPersistent and sets an AlarmManager alarm whose
 * broadcast targets NPNotification. Cancelling clears the stored time and cancels the matching
 * alarm. The alarm PendingIntent is matched by an action string equal to the notification id, so
 * dispatch and internalCancel must build that intent identically for a cancel to find its alarm.
 */
package kr.co.callalin.npaccount.push.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.internal.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.callalin.mdev.android.push.local.GNPersistent;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;

public class ToyLocalPushService extends IntentService {

    /**
     * Callers put one of the *_COMMAND values under this key; a missing extra reads as -1 and,
     * like any unknown value, falls to the default branch and does nothing.
     */
    public static final String KEY_COMMAND = "command";

    /**
     * DISPATCH_COMMAND reads a JSON object from KEY_NOTIFICATION_DATA, DISPATCH_LIST_COMMAND a
     * JSON array from KEY_NOTIFICIATON_DATA_LIST; the base-64 flag applies to title, message and
     * meta of every item.
     */
    public static final String KEY_NOTIFICATION_DATA = "notification_data";
    public static final String KEY_NOTIFICATION_BASE64_ENCODED = "notification_base64_encoded";
    public static final String KEY_NOTIFICIATON_DATA_LIST = "notification_data_list";

    /**
     * CANCEL_COMMAND reads a single int id, CANCEL_LIST_COMMAND an int array of ids.
     */
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_NOTIFICATION_IDS = "notification_ids";

    public static final int DISPATCH_COMMAND = 0;
    public static final int DISPATCH_LIST_COMMAND = 1;
    public static final int CANCEL_COMMAND = 2;
    public static final int CANCEL_LIST_COMMAND = 3;
    public static final int CANCEL_ALL_COMMAND = 4;

    public ToyLocalPushService() {
        super("ToyLocalPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent carries no command, so nothing is done.
        if (intent == null) return;

        int command = intent.getIntExtra(KEY_COMMAND, -1);

        switch (command) {
            case DISPATCH_COMMAND:

                NPNotificationData data = null;
                try {
                    // Parse failures are logged and swallowed, leaving data null, so a bad payload
                    // schedules nothing.
                    data = NXJsonUtil.fromObject(intent.getStringExtra(KEY_NOTIFICATION_DATA), NPNotificationData.class);
                } catch (Exception e) {
                    ToyLog.d("Failed to parse local push notification data : " + e.toString());
                    e.printStackTrace();
                }

                if (data == null) break;

                // base-64 로 인코딩되어 전달된 경우 title, message, meta 를 디코딩한다.
                if (intent.getBooleanExtra(KEY_NOTIFICATION_BASE64_ENCODED, false)) {

                    // The fields are replaced in place before dispatch, so the copy saved to
                    // persistent storage holds the decoded text.
                    data.title = Utility.base64DecodeStr(data.title);
                    data.message = Utility.base64DecodeStr(data.message);
                    data.meta = Utility.base64DecodeStr(data.meta);
                }

                // local push 등록
                dispatch(getApplicationContext(), data);

                break;

            case DISPATCH_LIST_COMMAND:

                List<NPNotificationData> dataList = null;
                try {
                    // The TypeToken keeps the generic element type, so the list comes back holding
                    // NPNotificationData items.
                    Type collectionType = new TypeToken<ArrayList<NPNotificationData>>(){}.getType();
                    dataList = NXJsonUtil.fromObject(intent.getStringExtra(KEY_NOTIFICIATON_DATA_LIST), collectionType);

                } catch (Exception e) {
                    ToyLog.d("Failed to parse local push notification data list : " + e.toString());
                    e.printStackTrace();
                }

                if (dataList == null) break;

                // Read once before the loop, since one flag covers the whole list.
                boolean needBase64Decode = intent.getBooleanExtra(KEY_NOTIFICATION_BASE64_ENCODED, false);

                for (NPNotificationData notificationData : dataList) {

                    if (needBase64Decode) {

                        notificationData.title = Utility.base64DecodeStr(notificationData.title);
                        notificationData.message = Utility.base64DecodeStr(notificationData.message);
                        notificationData.meta = Utility.base64DecodeStr(notificationData.meta);
                    }

                    // local push 등록
                    dispatch(getApplicationContext(), notificationData);
                }

                break;

            case CANCEL_COMMAND:

                // A missing id extra defaults to -1, which is passed through to cancel unchanged.
                cancel(getApplicationContext(), intent.getIntExtra(KEY_NOTIFICATION_ID, -1));
                break;

            case CANCEL_LIST_COMMAND:

                int[] notificationIds = intent.getIntArrayExtra(KEY_NOTIFICATION_IDS);
                for (int notificationId : notificationIds) {

                    cancel(getApplicationContext(), notificationId);
                }
                break;

            case CANCEL_ALL_COMMAND:

                cancelAll(getApplicationContext());
                break;

            default:

                break;
        }

        return;
    }

    public void cancel(Context context, int id) {

        internalCancel(context, id);
    }

    public void cancelAll(Context context) {

        // Only ids present in persistent storage are cancelled; an alarm without a stored entry is
        // not reached here.
        SparseArray<NPNotificationData> notificationSparseArray = getLocalNotifications(context);

        for (int i = 0; i < notificationSparseArray.size(); i++) {

            int notificationID = notificationSparseArray.keyAt(i);

            ToyLog.d("KeyAt " + notificationID);

            internalCancel(context, notificationID);
        }
    }

    private void internalCancel(Context context, int id) {

        // 1. Local Persistent Storage 의 data 에서 time 을 비우고 저장
        NPNotificationData data = GNPersistent.get(context, "" + id);
        if (data != null) {
            // The entry is kept with a null time rather than deleted, so it stays listed by
            // getLocalNotifications but has no schedule.
            data.time = null;
            GNPersistent.safe(context, data);
        }

        // 2. AlarmManager 로 등록되었던 event cancel 처리
        Intent intentAlarm = new Intent(context, NPNotification.class);
        // The request code is always 0, and Intent matching compares the action but not extras, so
        // the id-as-action is what gives each notification its own PendingIntent; without it every
        // id would cancel the same one.
        intentAlarm.setAction("" + id);
        intentAlarm.putExtra("id", id);

        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, intentAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // AlarmManager Cancel + PendingIntent Cancel 사용
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // AlarmManager.cancel removes the pending alarm, and PendingIntent.cancel invalidates the
        // token itself; any exception is only logged.
        try {
            manager.cancel(pendingIntentAlarm);
            pendingIntentAlarm.cancel();

        } catch (Exception e) {

            ToyLog.d("AlarmManager.cancel() or PendingIntent.cancel() error message : " + e.getMessage());
        }
    }

    public static SparseArray<NPNotificationData> getLocalNotifications(Context context) {

        // Returns every stored notification keyed by its id, including cancelled ones whose time
        // is null.
        return GNPersistent.getAll(context);
    }

    @Deprecated
    public static void clearLocalNotifications(Context context) {

        // 기 등록된 local push들 무시하고, 해당 persist store 모두 삭제한다.
        GNPersistent.deleteAll(context);
    }

    /**
     * Computes the fire time from pushType, persists the data and sets an exact wake-up alarm for
     * it.
     */
    public static void dispatch(Context context, NPNotificationData data) {

        Calendar dispatchCalendar = Calendar.getInstance();

        // pushType 1 is an offset from now: with an offset of hour 1 and minute 30, a call at
        // 10:00:00 gives 11:30:00. The result is then written back as absolute fields and the type
        // switched to 0, so a later dispatch of the same data reuses that moment instead of adding
        // the offset again.
        if (data.pushType == 1) {
            dispatchCalendar.add(Calendar.YEAR, data.time.year);
            dispatchCalendar.add(Calendar.MONTH, data.time.month);
            dispatchCalendar.add(Calendar.DATE, data.time.day);
            dispatchCalendar.add(Calendar.HOUR_OF_DAY, data.time.hour);
            dispatchCalendar.add(Calendar.MINUTE, data.time.minute);
            dispatchCalendar.add(Calendar.SECOND, data.time.sec);
            data.pushType = 0;

            data.time.year = dispatchCalendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so January is stored as 1; the pushType 0 branch
            // subtracts 1 again when reading it back.
            data.time.month = dispatchCalendar.get(Calendar.MONTH) + 1;
            data.time.day = dispatchCalendar.get(Calendar.DATE);
            data.time.hour = dispatchCalendar.get(Calendar.HOUR_OF_DAY);
            data.time.minute = dispatchCalendar.get(Calendar.MINUTE);
            data.time.sec = dispatchCalendar.get(Calendar.SECOND);

        } else if (data.pushType == 0) {
            // pushType 0 is an absolute time; milliseconds are not set and keep the value from the
            // current instant.
            dispatchCalendar.set(Calendar.YEAR, data.time.year);
            dispatchCalendar.set(Calendar.MONTH, data.time.month - 1);
            dispatchCalendar.set(Calendar.DATE, data.time.day);
            dispatchCalendar.set(Calendar.HOUR_OF_DAY, data.time.hour);
            dispatchCalendar.set(Calendar.MINUTE, data.time.minute);
            dispatchCalendar.set(Calendar.SECOND, data.time.sec);
        } else if (data.pushType == 2) {

            // pushType 2 fires five seconds from now and ignores time. Any other pushType leaves
            // the calendar at now, so the alarm fires immediately.
            dispatchCalendar.add(Calendar.SECOND, 5);
        }

        ToyLog.d("dispatch alarm regist calendar = " + dispatchCalendar);

        // Saved before the alarm is set and kept even if setting the alarm fails below; the alarm
        // intent itself carries only the id.
        GNPersistent.safe(context, data);

        // AlarmManager 등록
        Intent intentAlarm = new Intent(context, NPNotification.class);
        intentAlarm.setAction("" + data.notificationID);
        intentAlarm.putExtra("id", data.notificationID);

        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, and setting an alarm with
        // an equal PendingIntent replaces the earlier one, so dispatching the same id again
        // reschedules rather than duplicates.
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {

            // From API 23 the alarm may fire during Doze; from API 19 setExact is needed because
            // plain set may be delivered inexactly; older releases use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dispatchCalendar.getTimeInMillis(), pendingIntentAlarm);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                manager.setExact(AlarmManager.RTC_WAKEUP, dispatchCalendar.getTimeInMillis(), pendingIntentAlarm);

            } else {

                manager.set(AlarmManager.RTC_WAKEUP, dispatchCalendar.getTimeInMillis(), pendingIntentAlarm);
            }

        } catch (Exception e) {

            // Any failure is only logged; the data stays persisted without an alarm.
            ToyLog.d("AlarmManager.set() failed. error message : " + e.getMessage());
        }
    }
}
