/*
 * Turns one notification button into a NotificationCompat action whose tap sends a broadcast
 * carrying the button, the whole message and the notification id under the three keys declared
 * here. NXPNotificationBroadcastReceiver reads these same keys back, so the strings must match on
 * both sides.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPNotificationActionBuilder {
    public static final String TOY_PUSH_NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String TOY_PUSH_NOTIFICATION_ID = "TOY_NOTIFICATION_ID";
    public static final String TOY_PUSH_ACTION_BUTTON_INFO = "BUTTON_INFO";

    public static NotificationCompat.Action build(Context context, NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage notificationMessage, int notificationID, int pendingRequestCode) {
        Intent intent = NXPNotificationIntentBuilder.getBroadcastIntent(context);
        intent.putExtra(TOY_PUSH_ACTION_BUTTON_INFO, buttonInfo);
        intent.putExtra(TOY_PUSH_NOTIFICATION_MESSAGE, notificationMessage);
        intent.putExtra(TOY_PUSH_NOTIFICATION_ID, notificationID);

        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent keeps its identity but takes
        // these extras, so the request code is what keeps one pending intent apart from another
        // with an equal intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingRequestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Icon id 0 gives the action no icon; the button label is buttonInfo.name.
        return new NotificationCompat.Action.Builder(0, buttonInfo.name, pendingIntent).build();
    }
}
