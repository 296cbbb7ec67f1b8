package com.callalin.mpub.ads;

import com.unity3d.player.UnityPlayer;

public class NXAdsUnityPlugin {
    /*
    유니티용 static method들만 따로 static클래스로 정의함.
     */
    public static void onCreate() {
        NXAds.onCreate(UnityPlayer.currentActivity);
        NXAds.onResume(UnityPlayer.currentActivity);
    }

    public static void setUserId(String userId) {
        NXAds.setUserID(userId);
    }

    public static void setNexonDeviceId(String nexonDeviceId) {
        NXAds.setNexonDeviceID(nexonDeviceId);
    }

    public static void trackingEvent(String eventName) {
        NXAds.trackingEvent(UnityPlayer.currentActivity, eventName);
    }

    public static void trackingPurchase(String productId, double priceAmount, String currencyCode) {
        NXAds.trackingPurchase(UnityPlayer.currentActivity, productId, priceAmount, currencyCode);
    }

    public static void setDebugMode(boolean debugMode) {
        NXAds.setDebugMode(debugMode);
    }

}
