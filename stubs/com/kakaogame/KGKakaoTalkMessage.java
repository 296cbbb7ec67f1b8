package com.kakaogame;

import android.app.Activity;

/** Stand-in for the Kakao game SDK's KGKakaoTalkMessage (com.kakaogame.* is not served): message settings are not served. */
public class KGKakaoTalkMessage {

    public static void showAllowMessageSettingView(Activity activity, KGResultCallback<Boolean> callback) {
        callback.onResult(KGResult.<Boolean>notServed("message settings"));
    }
}
