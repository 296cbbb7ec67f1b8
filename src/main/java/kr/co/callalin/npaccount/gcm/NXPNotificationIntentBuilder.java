package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The intents a push notification starts: the app's launcher activity, its buttons' broadcast, and the links its
 * buttons and videos open.
 */
public class NXPNotificationIntentBuilder {

    /** The broadcast a notification button sends (NXPNotificationBroadcastReceiver). */
    public static Intent getBroadcastIntent(Context context) {
        return new Intent(context, NXPNotificationBroadcastReceiver.class);
    }

    /** The launcher activity of the app, brought to the front; null when the app has none. */
    public static Intent getLaunchingIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /** Plays the video of the url. */
    public static Intent getVideoIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        return intent;
    }

    /** Opens the url (a deep link or app link) in the app that handles it. */
    public static Intent getOpenAppIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Opens the web page of the url in a browser. */
    public static Intent getOpenWebIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }
}
