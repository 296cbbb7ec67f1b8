/*
 * Singleton that posts and cancels notifications and keeps a group summary notification in step
 * with them. notify posts a notification and then refreshes the summary, which is shown when more
 * than one notification is visible and removed otherwise. cancel removes one notification and
 * drops the summary when the reported count reaches zero. getChannelId maps a sound name to a
 * channel id made of the service id plus a suffix, and creates that channel on Android 8.0+ the
 * first time it is asked for. The class holds no mutable state.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXPNotificationManager {

    /**
     * The summary shares the notification id space, so an ordinary notification posted with id 1
     * would be replaced by the summary.
     */
    public static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;

    private final String NOTIFICATION_CHANNEL_ID_POSTFIX = "_general_default";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_ONE = "_general_default_one";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_TWO = "_general_default_two";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_THREE = "_general_default_three";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT = "_general_default_silent";

    private final String NOTIFICATION_CHANNEL_DEFAULT = "default";
    /**
     * Sound names are compared after lowercasing, so these constants must stay lowercase to match.
     */
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE = "custom_sound_1";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO = "custom_sound_2";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE = "custom_sound_3";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT = "silent_sound";

    /**
     * The JVM initializes the holder class on the first getInstance call, which creates the single
     * instance lazily and thread-safely.
     */
    private static class LazyHolder {
        private static final NXPNotificationManager INSTANCE = new NXPNotificationManager();
    }

    public static NXPNotificationManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public NXPNotificationManager() {
    }

    void notify(Context context, android.app.Notification notification, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);

        // Notification 그룹에 묶음 Notification 등록
        notifyGroupNotification(context, notification);
    }

    void cancel(Context context, int notificationID) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);

        NPFcmUtil npFcmUtil = new NPFcmUtil();
        int numberOfVisibleNotifications = npFcmUtil.getValidNotificationCount(context, notificationManager, NOTIFICATION_GROUP_SUMMARY_ID);

        // Remove the group summary once no notifications are left
        if (numberOfVisibleNotifications == 0) {
            notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
        }
    }

    String getChannelId(Context context, String soundName) {
        // Below API 26 there are no channels, so null is returned. notifyGroupNotification on API
        // 24–25 gets null and skips setChannelId.
        if (Build.VERSION.SDK_INT < 26) {
            return null;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NXPApplicationConfigManager config;
        // If the strict config lookup throws, the config is initialized from the application
        // manager, so the service id below is still available.
        try {
            config = NXPApplicationConfigManager.getInstance(true);
        } catch (Exception e) {
            ToyLog.e("In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. " + e.toString());
            config = NXPApplicationConfigManager.getInstance();
            config.initialize(NXPApplicationManager.getInstance());
        }
        String serviceId = config.getServiceId();
        String channelID = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX;
        String channelSoundName = "";

        // Only an existing raw sound whose lowercased name is one of the five constants changes
        // the channel; any other name uses the default channel. For example, "Custom_Sound_2"
        // becomes serviceId + "_general_default_two". The resource check uses the name as given,
        // while the switch uses the lowercased form.
        if (NXStringUtil.isNotEmpty(soundName) && isExistSoundFile(context, soundName)) {
            switch (soundName.toLowerCase()) {
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE:
                    channelID = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_ONE;
                    channelSoundName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO:
                    channelID = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_TWO;
                    channelSoundName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE:
                    channelID = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_THREE;
                    channelSoundName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT:
                    channelID = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT;
                    channelSoundName = NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT;
                    break;
                case NOTIFICATION_CHANNEL_DEFAULT:
                    channelID = serviceId + NOTIFICATION_CHANNEL_ID_POSTFIX;
                    channelSoundName = "";
                    break;
            }
        }

        List<NotificationChannel> channels = notificationManager.getNotificationChannels();

        // An existing channel is returned as it is, so the sound settings below apply only when a
        // channel is first created.
        for (NotificationChannel channel : channels) {
            if (channel.getId().equals(channelID)) {
                return channel.getId();
            }
        }

        NotificationChannel channel = new NotificationChannel(channelID, "General Notifications", NotificationManager.IMPORTANCE_HIGH);

        // The default channel has no setSound call, so it keeps the system's default notification
        // sound.
        if(NXStringUtil.isNotEmpty(channelSoundName)) {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + channelSoundName);
            ToyLog.d("soundUri = " + soundUri);
            channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        }

        channel.enableLights(true);
        channel.enableVibration(true);

        notificationManager.createNotificationChannel(channel);

        return channelID;
    }

    private boolean isExistSoundFile(Context context, String soundName) {
        return context.getResources().getIdentifier(soundName, "raw", context.getPackageName()) != 0;
    }

    private void notifyGroupNotification(Context context, Notification notification) {
        // Android OS 버전 체크하여 Notification을 그룹에 묶어준다.
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            NPFcmUtil npFcmUtil = new NPFcmUtil();
            int numberOfVisibleNotifications = npFcmUtil.getValidNotificationCount(context, notificationManager, NOTIFICATION_GROUP_SUMMARY_ID);

            if (numberOfVisibleNotifications > 1) {
                // Notification 그룹에 묶음 Notification 등록
                NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(context, "").setSmallIcon(notification.icon).setGroup(context.getPackageName()).setGroupSummary(true);

                String notificationSummary = NXPApplicationConfigManager.getInstance().getNotificationGroupSummary();
                if (NXStringUtil.isNull(notificationSummary)) {
                    ToyLog.d("Summary string is empty or null.");
                } else {
                    groupBuilder.setStyle(new NotificationCompat.BigTextStyle().setSummaryText(notificationSummary));
                }

                // A null sound name makes the summary use the default channel.
                String channelID = getChannelId(context, null);
                if (NXStringUtil.isNotEmpty(channelID)) {
                    groupBuilder.setChannelId(channelID);
                }

                if (notificationManager != null) {
                    notificationManager.notify(NOTIFICATION_GROUP_SUMMARY_ID, groupBuilder.build());
                }
            } else {
                // Remove the group summary when at most one notification is left
                if (notificationManager != null) {
                    notificationManager.cancel(NOTIFICATION_GROUP_SUMMARY_ID);
                }
            }
        } catch (Exception e) {
            ToyLog.d("Current android SDK version is not included setGroupSummary Methods.");
        }

    }
}
