package com.callalin.mpub.ads;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class NXAdsInstance {
    private static AdjustAdapter adjustAdapter;
    private static FacebookAdapter facebookAdapter;
    private static AdwordsAdapter adwordsAdapter;
    private static TnkAdapter tnkAdapter;

    static String userID;
    static String nexonDeviceID;
    static boolean debugMode;

    private static synchronized AdjustAdapter getAdjustAdapter() {
        if (adjustAdapter == null) {
            adjustAdapter = new AdjustAdapter();
        }
        return adjustAdapter;
    }

    private static synchronized FacebookAdapter getFacebookAdapter() {
        if (facebookAdapter == null) {
            facebookAdapter = new FacebookAdapter();
        }
        return facebookAdapter;
    }

    private static synchronized AdwordsAdapter getAdwordsAdapter() {
        if (adwordsAdapter == null) {
            adwordsAdapter = new AdwordsAdapter();
        }
        return adwordsAdapter;
    }

    private static synchronized TnkAdapter getTnkAdapter() {
        if (tnkAdapter == null) {
            tnkAdapter = new TnkAdapter();
        }
        return tnkAdapter;
    }

    NXAdsInstance() {
        setUsedSDK();
    }

    void onCreate(Activity context) {

        userID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


        for (SDKGroup sdkGroup : SDKGroup.values()) {
            //sdk가 존재하고, SDK가 사용될것이라고 설정 되었을경우(keybundle)에만 초기화 수행
            if (sdkGroup.isExist() && KeyBundleLoader.getDefaultInstance(context).isSDKUse("USE"+sdkGroup.name())){
                switch (sdkGroup) {
                    /*
                    initalize AttributionSDK
                     */
                    case ADJUST:
                        getAdjustAdapter().init(context, NXAdsInstance.debugMode);
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().init(context, NXAdsInstance.debugMode);
                        break;
                    case TNK:
                        getTnkAdapter().init(context, NXAdsInstance.debugMode);
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().init(context, NXAdsInstance.debugMode);
                        break;

                    default:
                        break;
                }
            }
        }

        //print debug toast message
        if (NXAdsInstance.debugMode){
            Toast.makeText(context.getApplicationContext(), String.format("NXAds Debug Mode\nVersion %s", "27"), Toast.LENGTH_LONG).show();
        }

    }

    void onResume(Activity context) {
        if (SDKGroup.ADJUST.isExist() && KeyBundleLoader.getDefaultInstance(context).isSDKUse("USE"+SDKGroup.ADJUST.name()))
            getAdjustAdapter().onResume();
    }

    void trackingEvent(Activity context, String eventName) {
        // eventName 변환
        // 소문자 -> 대문자 or 양쪽공백 제거
        String eventName_resolved = eventName.toUpperCase(Locale.ENGLISH).trim();
        //일반적인 Event실행.
        for (SDKGroup sdkGroup : NXAdsInstance.SDKGroup.values()) {
            //sdk가 존재하고, SDK가 사용될것이라고 설정 되었을경우(keybundle)에만 trackingEvent 수행
            if (sdkGroup.isExist() && KeyBundleLoader.getDefaultInstance(context).isSDKUse("USE"+sdkGroup.name())) {
                switch (sdkGroup) {
                    case ADJUST:
                        getAdjustAdapter().trackingEvent(context, null, 0.0, null, eventName_resolved);
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().trackingEvent(context, null, 0.0, null, eventName_resolved);
                        break;
                    case TNK:
                        getTnkAdapter().trackingEvent(context, null, 0.0, null, eventName_resolved);
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().trackingEvent(context, null, 0.0, null, eventName_resolved);
                        break;
                }
            }
        }
    }

    void trackingPurchase(Activity context, String productId, double priceAmount, String currencyCode) {
        for (SDKGroup sdkGroup : NXAdsInstance.SDKGroup.values()) {
            //sdk가 존재하고, SDK가 사용될것이라고 설정 되었을경우(keybundle)에만 trackingEvent 수행
            if (sdkGroup.isExist() && KeyBundleLoader.getDefaultInstance(context).isSDKUse("USE"+sdkGroup.name())) {
                switch (sdkGroup) {
                    case ADJUST:
                        /*
                      Product ID
                      발생가격(price Amount)
                      통화(currencyCode)
                     */

                        getAdjustAdapter().trackingEvent(context, productId, priceAmount, currencyCode, "PURCHASE");
                        break;
                    case FACEBOOK:
                        getFacebookAdapter().trackingEvent(context, productId, priceAmount, currencyCode, "PURCHASE");
                        break;
                    case TNK:
                        getTnkAdapter().trackingEvent(context, productId, priceAmount, currencyCode, "PURCHASE");
                        break;
                    case ADWORDS:
                        getAdwordsAdapter().trackingEvent(context, productId, priceAmount, currencyCode, "PURCHASE");
                        break;
                }
            }
        }
    }

    static void setUserID(String userID){
        if (userID != null){
            NXAdsInstance.userID= userID.trim();
        }
        NXLog.d("user ID Setting : " + NXAdsInstance.userID);    }

    static void setNexonDeviceID(String nexonDeviceID){
        if (nexonDeviceID != null){
            NXAdsInstance.nexonDeviceID= nexonDeviceID.trim();
        }
        NXLog.d("Nexon Device ID Setting : " + NXAdsInstance.nexonDeviceID);    }


    void setDebugMode(boolean debugMode) {
        NXAdsInstance.debugMode = debugMode;
    }

    Map getNXAdsInfo(Activity context){
        Map nxAdsInfo = new HashMap();
        Map sdkExist = new HashMap();

        sdkExist.put(NXAdsInstance.SDKGroup.ADJUST.name(), NXAdsInstance.SDKGroup.ADJUST.isExist());
        sdkExist.put(NXAdsInstance.SDKGroup.FACEBOOK.name(), NXAdsInstance.SDKGroup.FACEBOOK.isExist());
        sdkExist.put(NXAdsInstance.SDKGroup.ADWORDS.name(), NXAdsInstance.SDKGroup.ADWORDS.isExist());
        sdkExist.put(NXAdsInstance.SDKGroup.TNK.name(), NXAdsInstance.SDKGroup.TNK.isExist());

        nxAdsInfo.put("isExistSDK", sdkExist);
        nxAdsInfo.put("keyBundle", KeyBundleLoader.getDefaultInstance(context).getJsonKeyMap());

        return nxAdsInfo;
    }

    private void setUsedSDK() {
        if (Reflection.forName(SDKGroup.ADJUST.getClassName()) != null) {
            SDKGroup.ADJUST.setExist(true);
        }

        if (Reflection.forName(SDKGroup.TNK.getClassName()) != null) {
            SDKGroup.TNK.setExist(true);
        }

        if (Reflection.forName(SDKGroup.ADWORDS.getClassName()) != null) {
            SDKGroup.ADWORDS.setExist(true);
        }

        if (Reflection.forName(SDKGroup.FACEBOOK.getClassName()) != null) {
            SDKGroup.FACEBOOK.setExist(true);
        }
    }

    public enum SDKGroup {

        ADJUST("com.adjust.sdk.Adjust", Reflection.forName("com.adjust.sdk.Adjust"), false),
        FACEBOOK("com.facebook.FacebookSdk", Reflection.forName("com.facebook.FacebookSdk"), false),
        TNK("com.tnkfactory.ad.TnkSession", Reflection.forName("com.tnkfactory.ad.TnkSession"), false),
        ADWORDS("com.google.ads.conversiontracking.AdWordsConversionReporter", Reflection.forName("com.google.ads.conversiontracking.AdWordsConversionReporter"), false);


        private String className;
        private boolean exist;
        private Class classObject;

        SDKGroup(String className, Class classObject, boolean exist) {
            this.classObject = classObject;
            this.className = className;
            this.exist = exist;
        }

        public String getClassName() {
            return className;
        }

        public Class getClassObject() {
            return classObject;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }


}
