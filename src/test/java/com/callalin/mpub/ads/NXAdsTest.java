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
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.InstallReceiver;
import com.tnkfactory.ad.TnkReceiver;
import com.tnkfactory.ad.TnkSession;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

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
        // the Facebook SDK logs each app event it makes
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    @Test
    public void onCreateStartsTheSdksTheKeyBundleMarksAsUsed() {
        NXAdsUnityPlugin.onCreate();

        assertEquals("runwaystory", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);
        assertNull(Adjust.config.appSecret); // the bundle holds no app secret
        assertEquals(Arrays.asList("open"), tokens());
        assertEquals(1, TnkSession.applicationStarts);
        assertEquals(Arrays.asList("runwaystory/install", "runwaystory/open"), reports());
        assertTrue(FacebookSdk.isInitialized());
    }

    @Test
    public void eventsAndPurchasesReachTheSdksWithTheBundlesTokensAndUnknownEventsDont() throws Exception {
        NXAdsUnityPlugin.onCreate();
        Adjust.events.clear();
        AdWordsConversionReporter.reports.clear();
        NXAdsUnityPlugin.setUserId("user-7");
        int facebookEvents = facebookEvents().size();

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
        List<JSONObject> events = facebookEvents().subList(facebookEvents, facebookEvents().size());
        assertEquals(2, events.size());
        assertEquals("fb_mobile_tutorial_completion", events.get(0).getString("_eventName"));
        assertEquals(AppEventsConstants.EVENT_NAME_PURCHASED, events.get(1).getString("_eventName"));
        assertEquals("gem_100", events.get(1).getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals(1.99, events.get(1).getDouble("_valueToSum"), 0);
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

    /** The app events the Facebook SDK made, as it logs them. */
    public static List<JSONObject> facebookEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        String created = "Created app event '";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith(created)) {
                events.add(new JSONObject(item.msg.substring(created.length(), item.msg.length() - 1)));
            }
        }
        return events;
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (String[] report : AdWordsConversionReporter.reports) {
            reports.add(report[0] + "/" + report[1]);
        }
        return reports;
    }
}
