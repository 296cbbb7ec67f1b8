package com.callalin.mpub.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.callalin.platform.NXPInstallReferrerReceiver;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.InstallReceiver;
import com.tnkfactory.ad.TnkReceiver;
import com.tnkfactory.ad.TnkSession;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.SdkTestBase;

/**
 * Ads tracking as Unity calls it (NXAdsUnityPlugin), with the key bundle asset the build ships.
 */
public class NXAdsTest extends SdkTestBase {

    @Before
    public void clearTheSdks() {
        Adjust.config = null;
        Adjust.events.clear();
        TnkSession.applicationStarts = 0;
        TnkSession.actions.clear();
        TnkSession.purchases.clear();
        AdWordsConversionReporter.reports.clear();
    }

    @Test
    public void onCreateStartsTheSdksTheKeyBundleMarksAsUsed() {
        int facebookEvents = AppEventsLogger.getLoggedEvents().size();
        NXAdsUnityPlugin.onCreate();

        assertEquals("runwaystory", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);
        assertNull(Adjust.config.appSecret); // the bundle holds no app secret
        assertEquals(Arrays.asList("open"), tokens());
        assertEquals(1, TnkSession.applicationStarts);
        assertEquals(Arrays.asList("runwaystory/install", "runwaystory/open"), reports());
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(Arrays.asList(AppEventsConstants.EVENT_NAME_ACTIVATED_APP), facebookEventsSince(facebookEvents));
    }

    @Test
    public void eventsAndPurchasesReachTheSdksWithTheBundlesTokensAndUnknownEventsDont() {
        NXAdsUnityPlugin.onCreate();
        Adjust.events.clear();
        AdWordsConversionReporter.reports.clear();
        NXAdsUnityPlugin.setUserId("user-7");
        int facebookEvents = AppEventsLogger.getLoggedEvents().size();

        NXAdsUnityPlugin.trackingEvent(" tutorial ");
        NXAdsUnityPlugin.trackingPurchase("gem_100", 1.99, "USD");
        NXAdsUnityPlugin.trackingEvent("dance_battle");

        assertEquals(Arrays.asList("tutorial", "purchase"), tokens());
        assertEquals("user-7", Adjust.events.get(0).callbackParameters.get("uid"));
        AdjustEvent purchase = Adjust.events.get(1);
        assertEquals(1.99, purchase.revenue, 0);
        assertEquals("USD", purchase.currency);
        assertEquals(Arrays.asList("tutorial"), TnkSession.actions);
        assertEquals(Arrays.asList("purchase"), TnkSession.purchases);
        assertEquals(Arrays.asList("runwaystory/tutorial", "runwaystory/purchase"), reports());
        assertArrayEquals(new String[]{"runwaystory", "purchase", "1.99", "USD", "true"}, AdWordsConversionReporter.reports.get(1));
        assertEquals(Arrays.asList("fb_mobile_tutorial_completion", AppEventsConstants.EVENT_NAME_PURCHASED), facebookEventsSince(facebookEvents));
        Bundle facebookPurchase = AppEventsLogger.getLoggedEvents().get(facebookEvents + 1);
        assertEquals("gem_100", facebookPurchase.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals(1.99, facebookPurchase.getDouble("_valueToSum"), 0);
    }

    @Test
    public void anEventIsSentOnceUnlessTheBundleMarksItRepeatable() {
        NXAdsUnityPlugin.onCreate();
        Adjust.events.clear();

        for (int i = 0; i < 2; i++) {
            NXAdsUnityPlugin.trackingEvent("TUTORIAL");
            NXAdsUnityPlugin.trackingEvent("LEVELUP");
        }

        assertEquals(Arrays.asList("tutorial", "levelup", "levelup"), tokens());
        assertEquals(Arrays.asList("tutorial", "levelup", "levelup"), TnkSession.actions);
    }

    @Test
    public void installReferrerReachesEachSdksReceiverOnce() {
        AdjustReferrerReceiver.referrers.clear();
        TnkReceiver.referrers.clear();
        InstallReceiver.referrers.clear();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setComponent(new ComponentName(activity, NXPInstallReferrerReceiver.class))
                .putExtra("referrer", "utm_source=store");

        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // the forwarded intent is marked: a second hand-on doesn't count again
        new InstallReferrer().onReceive(activity, intent);

        assertEquals(Arrays.asList("utm_source=store"), AdjustReferrerReceiver.referrers);
        assertEquals(Arrays.asList("utm_source=store"), TnkReceiver.referrers);
        assertEquals(Arrays.asList("utm_source=store"), InstallReceiver.referrers);
    }

    private static List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.events) {
            tokens.add(event.eventToken);
        }
        return tokens;
    }

    private static List<String> facebookEventsSince(int index) {
        List<String> names = new ArrayList<>();
        List<Bundle> events = AppEventsLogger.getLoggedEvents();
        for (Bundle event : events.subList(index, events.size())) {
            names.add(event.getString("_eventName"));
        }
        return names;
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (String[] report : AdWordsConversionReporter.reports) {
            reports.add(report[0] + "/" + report[1]);
        }
        return reports;
    }
}
