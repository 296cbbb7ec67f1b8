package com.kakaogame;

/** Stand-in for the Kakao game SDK's KGLocalPlayer (com.kakaogame.* is not served): the logged-in player. */
public class KGLocalPlayer extends KGPlayer {

    KGLocalPlayer(String playerId, KGKakaoProfile profile) {
        super(playerId, profile);
    }

    public static KGLocalPlayer getCurrentPlayer() {
        return KGSession.localPlayer;
    }

    public String getMemberKey() {
        return ((KGKakaoProfile) getIdpProfile()).getMemberKey();
    }
}
