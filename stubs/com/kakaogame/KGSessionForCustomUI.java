package com.kakaogame;

import android.app.Activity;

/** Stand-in for the Kakao game SDK's KGSessionForCustomUI (com.kakaogame.* is not served): Kakao login and logout. */
public class KGSessionForCustomUI {

    public static void loginKakao(Activity activity, KGKakaoAuthType authType, KGResultCallback<Void> callback) {
        callback.onResult(KGSession.login());
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        KGSession.logout();
        callback.onResult(KGResult.<Void>success(null));
    }
}
