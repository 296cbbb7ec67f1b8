package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.push.service.ToyLocalPushService;

/**
 * Pushes that reach the device: FCM messages become notifications (or engine messages in the foreground), a click
 * on one comes back through onNewIntent, and local pushes fire at their time.
 */
public class NotificationTest extends SdkTestBase {

    private void setInForeground(boolean foreground) {
        shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(foreground);
    }

    private void receive(String pushId, String title, String body, String meta) {
        Intent message = new Intent(activity, NXPBaseFcmMessagingService.class)
                .putExtra("senderNPSN", "1")
                .putExtra("pushId", pushId)
                .putExtra("title", title)
                .putExtra("body", body)
                .putExtra("meta", meta)
                .putExtra("google.message_id", "message-of-" + pushId);
        Robolectric.buildService(NXPBaseFcmMessagingService.class, message).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Notification notificationTitled(String title) {
        for (Notification notification : notifications()) {
            CharSequence shown = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (shown != null && title.equals(shown.toString())) {
                return notification;
            }
        }
        return null;
    }

    private static boolean reported(List<Map<String, Object>> reports, String pushId) {
        for (Map<String, Object> report : reports) {
            if (pushId.equals(report.get("pushId"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageInTheBackgroundIsNotifiedAndItsClickReachesThePushServer() throws Exception {
        guestLogin();
        setInForeground(false);

        receive("push-1", "Weekend sale", "Every costume at half price", "{\"event\":\"sale\"}");

        Notification notification = notificationTitled("Weekend sale");
        assertEquals("Every costume at half price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> reported(server.push.acks, "push-1"));

        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        account.onNewIntent(click);
        waitFor(() -> reported(server.push.clicks, "push-1"));
        assertEquals("message-of-push-1", server.push.clicks.get(0).get("messageId"));
    }

    @Test
    public void messageInTheForegroundGoesToTheUnityGame() throws Exception {
        setInForeground(true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            receive("push-2", "Guild war", "The guild war starts now", "{\"event\":\"war\"}");
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("UnitySendMessage NPAccount.OnReceiveNotification: {\"event\":\"war\"}"));
        assertEquals(null, notificationTitled("Guild war"));
    }

    @Test
    public void localPushFiresAtItsTimeAndCanceledOnesDoNot() throws Exception {
        setInForeground(false);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        account.dispatchLocalPush(activity, localPush(11, "Energy", "Your energy is full"));
        runLocalPushService();
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        // its alarm is set a minute from now, exact and on the wall clock; when that time comes, it is shown
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        long inMillis = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(inMillis > 50000 && inMillis <= 60000);
        assertEquals(null, notificationTitled("Energy"));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notificationTitled("Energy");
        assertEquals("Your energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        account.dispatchLocalPush(activity, localPush(12, "Canceled", "not shown"));
        runLocalPushService();
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        account.cancelLocalPush(activity, 12);
        runLocalPushService();
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());

        account.dispatchLocalPush(activity, localPush(13, "All canceled", "not shown"));
        runLocalPushService();
        account.dispatchLocalPush(activity, localPush(14, "All canceled too", "not shown"));
        runLocalPushService();
        waitFor(() -> alarms.getScheduledAlarms().size() == 2);
        account.cancelAllLocalPush(activity);
        runLocalPushService();
        waitFor(() -> alarms.getScheduledAlarms().isEmpty());

        assertEquals(null, notificationTitled("Canceled"));
        assertEquals(null, notificationTitled("All canceled"));
        assertEquals(null, notificationTitled("All canceled too"));
    }

    /** A local push a minute from now. */
    private static NPNotificationData localPush(int id, String title, String message) {
        NPNotificationData data = new NPNotificationData();
        data.notificationID = id;
        data.pushType = 1;
        data.time = new NPNotificationData.Time();
        data.time.minute = 1;
        data.title = title;
        data.message = message;
        data.meta = "{}";
        return data;
    }

    /** Android runs the service the SDK started, as it would. */
    private void runLocalPushService() {
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(ToyLocalPushService.class, started).create().startCommand(0, 1);

    }
}
