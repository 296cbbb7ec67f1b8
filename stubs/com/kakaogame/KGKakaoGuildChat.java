package com.kakaogame;

import android.app.Activity;

/**
 * Stand-in for the Kakao game SDK's KGKakaoGuildChat (com.kakaogame.* is not served): the guild chat agreement
 * screen, which the logged-in player agrees to.
 */
public class KGKakaoGuildChat {

    public static void showGuildChatAgreementView(Activity activity, KGResultCallback<Boolean> callback) {
        callback.onResult(KGSession.isLoggedIn() ? KGResult.success(true) : KGResult.<Boolean>error(KGResult.NOT_LOGGED_IN, "not logged in"));
    }
}
