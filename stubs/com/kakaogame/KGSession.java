package com.kakaogame;

import android.app.Activity;

/**
 * Stand-in for the Kakao game SDK's KGSession (com.kakaogame.* is not served): the player logged in through Kakao
 * and its access token. Who logs in comes from the run: signInOnKakao(...) plays the user signing in on Kakao's
 * screen; a login with nobody signing in is the user canceling it (9001).
 */
public class KGSession {
    static volatile KGLocalPlayer localPlayer;
    static volatile String accessToken;
    private static volatile KGLocalPlayer signingIn;

    /** The user signs in on Kakao's login screen as this player. */
    public static void signInOnKakao(String playerId, String memberKey, String nickname) {
        signingIn = new KGLocalPlayer(playerId, new KGKakaoProfile(memberKey, nickname));
    }

    public static void start(Activity activity, KGResultCallback<Void> callback) {
        callback.onResult(KGResult.<Void>success(null));
    }

    public static boolean isLoggedIn() {
        return localPlayer != null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    static KGResult<Void> login() {
        KGLocalPlayer player = signingIn;
        signingIn = null;
        if (player == null) {
            return KGResult.error(KGResult.USER_CANCELED, "user canceled");
        }
        localPlayer = player;
        accessToken = java.util.UUID.randomUUID().toString();
        return KGResult.success(null);
    }

    static void logout() {
        localPlayer = null;
        accessToken = null;
    }
}
