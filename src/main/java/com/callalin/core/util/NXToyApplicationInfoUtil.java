package com.callalin.core.util;

import android.content.Context;

/**
 * Reads the SDK's settings from the {@code <meta-data>} of the application in AndroidManifest.xml.
 */
public class NXToyApplicationInfoUtil {

    private static final String PREFIX = "com.callalin.npaccount.";

    /**
     * The service key holds the service id, the client id and the game id, in that order, separated by ':'.
     */
    public static String getValueOfServiceKeyAtIndex(String serviceKey, int index) {
        return serviceKey.split(":", -1)[index];
    }

    public static String getServiceKey(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "ServiceKey");
    }

    public static String getServiceID(Context context) {
        return getValueOfServiceKey(context, 0);
    }

    public static String getClientID(Context context) {
        return getValueOfServiceKey(context, 1);
    }

    public static String getGameID(Context context) {
        return getValueOfServiceKey(context, 2);
    }

    private static String getValueOfServiceKey(Context context, int index) {
        String serviceKey = getServiceKey(context);
        return (serviceKey == null || serviceKey.split(":", -1).length <= index) ? "" : getValueOfServiceKeyAtIndex(serviceKey, index);
    }

    public static int getPushVersion(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeInteger(context, PREFIX + "PushVersion");
    }

    public static String getStoreType(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "StoreType");
    }

    public static boolean useGuestLoginAlert(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeBoolean(context, PREFIX + "GuestLoginAlert");
    }

    public static boolean getNexonSessionConnect(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeBoolean(context, PREFIX + "NexonSessionConnect");
    }

    public static boolean canSnsConnectWithGuest(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeBoolean(context, PREFIX + "SnsConnectWithGuest");
    }

    public static boolean isCrashlyticsEnabled(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeBoolean(context, PREFIX + "CrashlyticsEnabled");
    }

    public static int getNotificationIconResource(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeInteger(context, PREFIX + "NotificationIcon");
    }

    public static int getNotificationColor(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeInteger(context, PREFIX + "NotificationColor");
    }

    public static String getNotificationGroupSummary(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "NotificationGroupSummary");
    }

    public static String getGoogleWebClientId(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, "com.google.oauth.server_web_client_id");
    }

    public static String getGoogleGameAppId(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, "com.google.android.gms.games.APP_ID");
    }

    public static String getAnalyticsServiceID(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "AnalyticsServiceID");
    }

    public static String getAnalyticsRegionHost(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "AnalyticsRegionHost");
    }

    public static String getAmazonApiKey(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "AmazonApiKey");
    }

    public static String getAmazonGameId(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "AmazonGameId");
    }

    public static String getAmazonClientId(Context context) {
        return NXApplicationUtil.getAppMetaDataTypeString(context, PREFIX + "AmazonClientId");
    }
}
