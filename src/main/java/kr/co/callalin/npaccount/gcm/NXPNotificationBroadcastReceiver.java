/*
 * Handles a tap on a notification action button. It first dismisses the notification the button
 * belonged to, then passes the button and message on to NXPNotificationService, reading the extras
 * that NXPNotificationActionBuilder wrote.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        // A missing extra yields -1, and only positive ids are cancelled, so an id of 0 also
        // leaves the notification on screen. The manager's cancel also removes the group summary
        // once nothing is left.
        int m_notificationID = intent.getIntExtra(NXPNotificationActionBuilder.TOY_PUSH_NOTIFICATION_ID, -1);
        if (m_notificationID > 0) {
            NXPNotificationManager.getInstance().cancel(context, m_notificationID);
        }

        NXPNotificationMessage notificationMessage = intent.getParcelableExtra(NXPNotificationActionBuilder.TOY_PUSH_NOTIFICATION_MESSAGE);
        NXPNotificationButtonInfo buttonInfo = intent.getParcelableExtra(NXPNotificationActionBuilder.TOY_PUSH_ACTION_BUTTON_INFO);

        // The service needs both parcelables, so a missing one ends handling here, after the
        // cancel has already run.
        if (null == notificationMessage || null == buttonInfo) {
            return;
        }

        Intent serviceIntent = new Intent(context, NXPNotificationService.class);
        serviceIntent.putExtra(NXPNotificationActionBuilder.TOY_PUSH_ACTION_BUTTON_INFO, buttonInfo);
        serviceIntent.putExtra(NXPNotificationActionBuilder.TOY_PUSH_NOTIFICATION_MESSAGE, notificationMessage);
        context.startService(serviceIntent);
    }
}
