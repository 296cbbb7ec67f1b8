package com.adjust.sdk;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served by Maven Central): the SDK's ads tracking
 * (com.callalin.mpub.ads) reaches it by reflection. It keeps what it is given, where Adjust would send it to its
 * servers: the config it was started with, the events tracked, the deep links opened, the resumes and pauses.
 */
public class Adjust {

    public static volatile AdjustConfig config;
    public static final List<AdjustEvent> events = new CopyOnWriteArrayList<>();
    public static final List<Uri> openedUrls = new CopyOnWriteArrayList<>();
    public static volatile int resumes;
    public static volatile int pauses;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void appWillOpenUrl(Uri url) {
        openedUrls.add(url);
    }

    public static void onResume() {
        resumes++;
    }

    public static void onPause() {
        pauses++;
    }
}
