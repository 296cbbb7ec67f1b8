package com.kakaogame;

import android.app.Activity;

/** Stand-in for the Kakao game SDK's KGKakaoGuildChat (com.kakaogame.* is not served): guild chat is not served. */
public class KGKakaoGuildChat {

    public static void showGuildChatAgreementView(Activity activity, KGResultCallback<Boolean> callback) {
        callback.onResult(KGResult.<Boolean>notServed("guild chat"));
    }
}
