package com.kakaogame;

import java.util.List;

/** Stand-in for the Kakao game SDK's KGPlayer (com.kakaogame.* is not served): a player and the friends who play. */
public class KGPlayer {
    private final String playerId;
    private final KGKakaoProfile profile;

    KGPlayer(String playerId, KGKakaoProfile profile) {
        this.playerId = playerId;
        this.profile = profile;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return profile;
    }

    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        callback.onResult(KGSession.isLoggedIn() ? KGResult.<List<KGPlayer>>success(new java.util.ArrayList<>(KGSession.friendPlayers))
                : KGResult.<List<KGPlayer>>error(KGResult.NOT_LOGGED_IN, "not logged in"));
    }
}
