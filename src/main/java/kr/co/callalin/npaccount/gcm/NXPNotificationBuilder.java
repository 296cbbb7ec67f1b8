/*
 * Assembles one Android notification from an NXPNotificationMessage. Title and body are parsed as
 * HTML, a tap opens the app's launch intent with click ids attached, the expanded look is chosen
 * by the message's style type, and up to three action buttons are added. Sound is set on the
 * builder below Android 8.0, and through a channel from NXPNotificationManager from 8.0 on. Image
 * styles download pictures on the calling thread with 3-second timeouts. The wrapped
 * NotificationCompat.Builder keeps its state between calls, so setGroup called before build
 * carries into the result.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;

public class NXPNotificationBuilder {
    public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";
    public static final String TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA = "toy_local_push_click_event_extra";

    /**
     * MAX_ACTION_SIZE caps the buttons examined; CONNECTION_TIMEOUT_SIZE is in milliseconds and
     * applies to both connecting and reading.
     */
    private final int MAX_ACTION_SIZE = 3;
    private final int CONNECTION_TIMEOUT_SIZE = 3000;
    NotificationCompat.Builder builder;

    public NXPNotificationBuilder(Context context) {
        // The empty channel id is a placeholder; on API 26+ build replaces it with a real channel
        // id before building.
        builder = new NotificationCompat.Builder(context, "");
    }

    public NotificationCompat.Builder getCompatBuilder() {
        return builder;
    }

    public Notification build(Context context, NXPNotificationMessage notificationMessage, boolean isPushNotification, int notificationID) {
        // fromHtml returns null for a null or empty string, so an empty body or subject leaves
        // that text unset.
        builder.setContentText(fromHtml(notificationMessage.body));
        builder.setContentTitle(fromHtml(notificationMessage.subject));
        builder.setSmallIcon(notificationMessage.iconResource);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory("recommendation").setColor(notificationMessage.color);
        }
        // When there is no launch intent, the notification gets no content intent, so tapping it
        // opens nothing.
        Intent appLaunchIntent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
        if (null != appLaunchIntent) {
            appLaunchIntent.putExtra(NXPNotificationActionBuilder.TOY_PUSH_NOTIFICATION_MESSAGE, notificationMessage);
            Bundle clickBundle = getClickInformationBundle(notificationMessage);
            // Push and local notifications carry the same bundle and differ only in its key, so
            // the launched activity can tell the source by which key is present.
            if (isPushNotification) {
                appLaunchIntent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, clickBundle);
            } else {
                appLaunchIntent.putExtra(TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA, clickBundle);
            }
            PendingIntent m_pendigIntent = PendingIntent.getActivity(context, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context), appLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(m_pendigIntent);
        }

        //add CompatStyle
        NXPNotificationStyleInfo.StyleType styleType = notificationMessage.styleInfo.styleType;
        switch (styleType) {
            case Banner:
                int bannerViewImageMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width);
                int bannerViewImageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height);
                // Below API 24 a separate dimension resource supplies the banner's maximum height.
                if (Build.VERSION.SDK_INT < 24) {
                    bannerViewImageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height_in_older_version);
                }
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_banner_image_view);
                Bitmap bitmap = downloadImage(notificationMessage.bigPictureImageInfo.imgUrl);
                // The banner image is stretched to exactly the maximum width and height, with no
                // aspect ratio kept.
                bitmap = resizeBitmapImage(bitmap, bannerViewImageMaxWidth, bannerViewImageMaxHeight);
                // If the download or resize yields null, there is no break, and control falls into
                // the Normal case. The banner then shows as big text, yet still gets no buttons,
                // because styleType stays Banner.
                if (null != bitmap) {
                    remoteViews.setImageViewBitmap(R.id.banner_image_view, bitmap);
                    builder.setContent(remoteViews);
                    break;
                }
                // without a banner image, fall back to the normal style
            case GIF:
            case Normal:
                // The expanded text prefers bigContentText and bigContentTitle and falls back to
                // body and subject.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(getAvailableBodyInExpandedNotification(notificationMessage))).setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notificationMessage))));
                Bitmap largeIcon = getLargeIconBitmap(notificationMessage.iconUrl);
                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
                break;
            case Image:
                Bitmap notificationBigPictureImage = downloadImage(notificationMessage.bigPictureImageInfo.imgUrl);
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                // The picture is shrunk by a whole-number factor to fit the maximum size; a failed
                // download falls back to big-text style below.
                notificationBigPictureImage = samplingBitmapImage(notificationBigPictureImage, maxWidth, maxHeight);
                if (notificationBigPictureImage != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notificationBigPictureImage).setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notificationMessage))).setSummaryText(fromHtml(getAvailableBodyInExpandedNotification(notificationMessage))));
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(getAvailableBodyInExpandedNotification(notificationMessage))).setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notificationMessage))));
                }

                Bitmap largeIcon2 = getLargeIconBitmap(notificationMessage.iconUrl);
                if (largeIcon2 != null) {
                    builder.setLargeIcon(largeIcon2);
                }
                break;
            // The video style uses a custom expanded view: a thumbnail with a play button when the
            // image loads, otherwise an offline message with the video layout hidden.
            case Video:
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                RemoteViews videoRemoteView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_video_expanded_view);
                videoRemoteView.setTextViewText(R.id.nxp_notification_video_expanded_title, fromHtml(getAvailableTitleInExpandedNotification(notificationMessage)));
                videoRemoteView.setTextViewText(R.id.nxp_notification_video_expanded_body, fromHtml(getAvailableBodyInExpandedNotification(notificationMessage)));

                Bitmap notificationVideoBigPictureImage = downloadImage(notificationMessage.bigPictureImageInfo.imgUrl);
                maxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                maxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                notificationVideoBigPictureImage = samplingBitmapImage(notificationVideoBigPictureImage, maxWidth, maxHeight);
                if (notificationVideoBigPictureImage != null) {
                    videoRemoteView.setImageViewBitmap(R.id.nxp_notification_thumbnail_image_view, notificationVideoBigPictureImage);
                    // The play button opens the video intent for notificationMessage.url, not the
                    // app launch intent.
                    Intent videoPlayIntent = NXPNotificationIntentBuilder.getVideoIntent(context, notificationMessage.url);
                    videoRemoteView.setOnClickPendingIntent(R.id.nxp_notification_play_button, PendingIntent.getActivity(context, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context), videoPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    videoRemoteView.setViewVisibility(R.id.nxp_notification_network_error_layout, View.GONE);
                } else {
                    videoRemoteView.setTextViewText(R.id.nxp_notification_video_expanded_network_error_msg, "The Internet connection appears to be offline.");
                    videoRemoteView.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE);
                }
                builder.setCustomBigContentView(videoRemoteView);
                break;
        }

        // create action buttons
        if (styleType != NXPNotificationStyleInfo.StyleType.Banner && notificationMessage.buttonInfoList != null && notificationMessage.buttonInfoList.size() > 0) {
            // Only the first three list entries are examined, and NotDefined entries still count
            // toward the three. For example, [NotDefined, A, B, C] yields only A and B.
            for (int i = 0; i < Math.min(notificationMessage.buttonInfoList.size(), MAX_ACTION_SIZE); i++) {
                NXPNotificationButtonInfo buttonInfo = notificationMessage.buttonInfoList.get(i);
                if (buttonInfo.actionInfo.action != NXPNotificationActionInfo.Action.NotDefined) {
                    // Each action carries notificationID, so the receiver can cancel this exact
                    // notification when its button is tapped.
                    NotificationCompat.Action action = NXPNotificationActionBuilder.build(context, buttonInfo, notificationMessage, notificationID, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context));
                    builder.addAction(action);
                }
            }
        }

        // Below Android 8.0 the sound is set on the builder; from 8.0 on it comes from the notification channel.
        if (Build.VERSION.SDK_INT < 26) {
            builder.setDefaults(android.app.Notification.DEFAULT_SOUND);

            // A custom sound is used only when a raw resource with that name exists; otherwise the
            // system default notification sound is used.
            if (NXStringUtil.isNotEmpty(notificationMessage.sound) && isExistSoundFile(context, notificationMessage.sound)) {
                Uri soundURI = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + notificationMessage.sound);
                builder.setSound(soundURI);
            } else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        } else {
            // From API 26 on, the channel decides the sound, so the channel is chosen by the
            // message's sound name.
            builder.setChannelId(NXPNotificationManager.getInstance().getChannelId(context, notificationMessage.sound));
        }
        return builder.build();
    }

    public NotificationCompat.Builder setGroup(String group) {
        builder.setGroup(group);
        return builder;
    }

    /**
     * Returns bigContentText when it is non-empty, otherwise body.
     */
    private String getAvailableBodyInExpandedNotification(NXPNotificationMessage notificationMessage) {
        if (NXStringUtil.isNotEmpty(notificationMessage.bigContentText)) {
            return notificationMessage.bigContentText;
        } else {
            return notificationMessage.body;
        }
    }

    /**
     * Returns bigContentTitle when it is non-empty, otherwise subject.
     */
    private String getAvailableTitleInExpandedNotification(NXPNotificationMessage notificationMessage) {
        if (NXStringUtil.isNotEmpty(notificationMessage.bigContentTitle)) {
            return notificationMessage.bigContentTitle;
        } else {
            return notificationMessage.subject;
        }
    }

    private boolean isExistSoundFile(Context context, String soundName) {
        // getIdentifier returns 0 when no raw resource of that name exists in this package.
        return context.getResources().getIdentifier(soundName, "raw", context.getPackageName()) != 0;
    }

    /**
     * Packs the message id and push id under the fixed keys "google.message_id" and "pushId" for
     * the tapped-notification intent.
     */
    private Bundle getClickInformationBundle(NXPNotificationMessage notificationMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", notificationMessage.messageId);
        bundle.putString("pushId", notificationMessage.pushId);
        return bundle;
    }

    private Spanned fromHtml(String html) {
        if (NXStringUtil.isNullOrEmpty(html)) {
            return null;
        }
        Spanned result;
        // API 24+ needs an explicit mode; FROM_HTML_MODE_LEGACY keeps the older one-argument
        // behaviour.
        if (Build.VERSION.SDK_INT >= 24) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);

        }
        return result;
    }

    /**
     * Blocking download that returns null on a malformed URL or an I/O error, including a timeout.
     * BitmapFactory.decodeStream also returns null when the bytes are not a decodable image.
     */
    public Bitmap downloadImage(String source) {
        try {
            URL url = new URL(source);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT_SIZE);
            connection.setReadTimeout(CONNECTION_TIMEOUT_SIZE);
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null bitmap or a non-positive size. The output is exactly width by
     * height, and filter=false skips bilinear filtering.
     */
    private Bitmap resizeBitmapImage(final Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Keeps the aspect ratio by dividing both sides by one integer factor, the larger of the two
     * ceiling ratios. For 1000x400 with a 300x300 maximum, the ratios are ceil(3.33)=4 and
     * ceil(1.33)=2, so the level is 4 and the result is 250x100. An image already within the
     * maximum is returned unchanged.
     */
    private Bitmap samplingBitmapImage(final Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        if (imgWidth <= maxWidth && imgHeight <= maxHeight) {
            return bitmap;
        }

        int scaleWidth = (int) Math.ceil((float) imgWidth / (float) maxWidth);
        int scalaHeight = (int) Math.ceil((float) imgHeight / (float) maxHeight);
        int scaleLevel = Math.max(scaleWidth, scalaHeight);
        int resizeWidth = Math.round((float) imgWidth / (float) scaleLevel);
        int resizeheight = Math.round((float) imgHeight / (float) scaleLevel);
        return resizeBitmapImage(bitmap, resizeWidth, resizeheight);
    }

    /**
     * Returns null when iconUrl is empty or the download fails, so callers skip setLargeIcon.
     */
    private Bitmap getLargeIconBitmap(String iconUrl) {
        Bitmap largeIcon = null;
        if (NXStringUtil.isNotEmpty(iconUrl)) {
            largeIcon = downloadImage(iconUrl);
        }
        return largeIcon;
    }
}
