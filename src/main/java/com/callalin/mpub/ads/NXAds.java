package com.callalin.mpub.ads;

import android.app.Activity;

import java.util.Map;

public class NXAds {

    private static NXAdsInstance defaultInstance;

    private NXAds() {
    }

    private static synchronized NXAdsInstance getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new NXAdsInstance();
        }
        return defaultInstance;
    }

    /**
     * [필수 호출]
     * 키번들에서 사용하도록 설정된 SDK 초기화
     */
    public static void onCreate(Activity context) {
        getDefaultInstance().onCreate(context);
    }

    /**
     * Adjust 사용 시 onResume 전달
     */
    public static void onResume(Activity context) {
        getDefaultInstance().onResume(context);
    }

    /**
     * UserID값 설정
     *
     * @param userID 사용자 ID
     */
    public static void setUserID(String userID) {
        getDefaultInstance().setUserID(userID);
    }

    /**
     * NexonDeviceID값 설정
     *
     * @param nexonDeviceID 넥슨 디바이스 ID
     */
    public static void setNexonDeviceID(String nexonDeviceID) {
        getDefaultInstance().setNexonDeviceID(nexonDeviceID);
    }

    /**
     * [트래킹 이벤트]
     * 이벤트 이름은 대문자로 변환되고 양쪽 공백이 제거됨
     *
     * @param context   호출하는 Activity
     * @param eventName 이벤트 이름
     */
    public static void trackingEvent(Activity context, String eventName) {
        getDefaultInstance().trackingEvent(context, eventName);
    }

    /**
     * [구매 트래킹 이벤트]
     * 결제 "성공"에 대해서만 호출
     *
     * @param productId 어떤 상품을 구매하였지
     * @param priceAmount 금액이 얼마인지
     * @param currencyCode 통화가 무엇인지 미국달러는 USD
     */
    public static void trackingPurchase(Activity context, String productId, double priceAmount, String currencyCode) {
        getDefaultInstance().trackingPurchase(context, productId, priceAmount, currencyCode);
    }

    /**
     * [디버그 활성화/비활성화 설정]
     */
    public static void setDebugMode(boolean debugMode) {
        getDefaultInstance().setDebugMode(debugMode);
    }

    /**
     * [NXAds 정보 확인]
     * 올바른 KeyBundle 세팅되었는지 확인
     */
    public static Map getNXAdsInfo(Activity context){
        return getDefaultInstance().getNXAdsInfo(context);
    }

}
