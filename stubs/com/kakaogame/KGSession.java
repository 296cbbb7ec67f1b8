package com.kakaogame;

import android.app.Activity;

/**
 * Stand-in for the Kakao game SDK's KGSession (com.kakaogame.* is not served): the player logged in through Kakao
 * and its access token. Who logs in comes from the run: signInOnKakao(...) plays the user signing in on Kakao's
 * screen; a login with nobody signing in is the user canceling it (9001). The player's KakaoTalk friends come from
 * the run too (addFriend), until the player logs out.
 */
public class KGSession {
    static volatile KGLocalPlayer localPlayer;
    static volatile String accessToken;
    private static volatile KGLocalPlayer signingIn;

    /** The KakaoTalk friends of the player: those who play the game (players) and those who can be invited. */
    static final java.util.List<KGPlayer> friendPlayers = new java.util.concurrent.CopyOnWriteArrayList<>();
    static final java.util.List<KGKakaoProfile> invitableFriends = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The player has this KakaoTalk friend, who plays the game (with a player id) or can be invited (playerId null). */
    public static void addFriend(String playerId, String memberKey, String nickname) {
        KGKakaoProfile profile = new KGKakaoProfile(memberKey, nickname);
        if (playerId == null) {
            invitableFriends.add(profile);
        } else {
            friendPlayers.add(new KGPlayer(playerId, profile));
        }
    }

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
        friendPlayers.clear();
        invitableFriends.clear();
    }
}
