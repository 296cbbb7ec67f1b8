package com.kakaogame;

import java.util.List;

/** Stand-in for the Kakao game SDK's KGPlayer (com.kakaogame.* is not served). Friends are not served. */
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
        callback.onResult(KGResult.<List<KGPlayer>>notServed("friends"));
    }
}
