package com.kakaogame;

import android.app.Activity;

/**
 * Stand-in for the Kakao game SDK's KGKakaoTalkMessage (com.kakaogame.* is not served): the screen where the player
 * allows or refuses game messages. The player's choice on it comes from the run (setAllowMessage, allowed until
 * then) and is kept.
 */
public class KGKakaoTalkMessage {
    private static volatile boolean allowMessage = true;

    /** The player chooses this on the message settings screen. */
    public static void setAllowMessage(boolean allow) {
        allowMessage = allow;
    }

    public static void showAllowMessageSettingView(Activity activity, KGResultCallback<Boolean> callback) {
        callback.onResult(KGSession.isLoggedIn() ? KGResult.success(allowMessage) : KGResult.<Boolean>error(KGResult.NOT_LOGGED_IN, "not logged in"));
    }
}
