package kr.co.callalin.mdev.android.push.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.push.service.ToyLocalPushService;

/**
 * Local pushes: the game's calls schedule and cancel them through ToyLocalPushService; when a local push's alarm
 * goes off, this receiver hands it on as a push (a notification, or to the engine in the foreground).
 */
public class NPNotification extends BroadcastReceiver {

    public static void dispatch(Context context, String notificationData) {
        dispatch(context, notificationData, false);
    }

    /** Schedules the local push of the JSON; base64Encoded: its title, message and meta are base64. */
    public static void dispatch(Context context, String notificationData, boolean base64Encoded) {
        Intent intent = command(context, ToyLocalPushService.DISPATCH_COMMAND);
        intent.putExtra(ToyLocalPushService.KEY_NOTIFICATION_DATA, notificationData);
        intent.putExtra(ToyLocalPushService.KEY_NOTIFICATION_BASE64_ENCODED, base64Encoded);
        context.startService(intent);
    }

    public static void dispatchList(Context context, String notificationDataList) {
        dispatchList(context, notificationDataList, false);
    }

    /** Schedules each local push of the JSON list. */
    public static void dispatchList(Context context, String notificationDataList, boolean base64Encoded) {
        Intent intent = command(context, ToyLocalPushService.DISPATCH_LIST_COMMAND);
        intent.putExtra(ToyLocalPushService.KEY_NOTIFICIATON_DATA_LIST, notificationDataList);
        intent.putExtra(ToyLocalPushService.KEY_NOTIFICATION_BASE64_ENCODED, base64Encoded);
        context.startService(intent);
    }

    public static void cancel(Context context, int notificationId) {
        Intent intent = command(context, ToyLocalPushService.CANCEL_COMMAND);
        intent.putExtra(ToyLocalPushService.KEY_NOTIFICATION_ID, notificationId);
        context.startService(intent);
    }

    public static void cancel(Context context, int[] notificationIds) {
        Intent intent = command(context, ToyLocalPushService.CANCEL_LIST_COMMAND);
        intent.putExtra(ToyLocalPushService.KEY_NOTIFICATION_IDS, notificationIds);
        context.startService(intent);
    }

    public static void cancelAll(Context context) {
        context.startService(command(context, ToyLocalPushService.CANCEL_ALL_COMMAND));
    }

    private static Intent command(Context context, int command) {
        Intent intent = new Intent(context, ToyLocalPushService.class);
        intent.putExtra(ToyLocalPushService.KEY_COMMAND, command);
        return intent;
    }

    /** The alarm of a local push: shows it. */
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", -1);
        NPNotificationData data = GNPersistent.get(context, "" + id);
        if (data == null) {
            ToyLog.d("local push " + id + " is unknown.");
            return;
        }

        Bundle messageData = new Bundle();
        messageData.putString(NXPNotificationMessage.KEY_TITLE, data.title);
        messageData.putString(NXPNotificationMessage.KEY_MESSAGE, data.message);
        messageData.putString(NXPNotificationMessage.KEY_META, data.meta);
        messageData.putString(NXPNotificationMessage.KEY_IS_LOCAL_PUSH, "true");
        new NXPBaseFcmMessagingService().onLocalPush(context.getApplicationContext(), messageData);
    }
}
