package com.kakaogame;

/** Stand-in for the Kakao game SDK's KGIdpProfile (com.kakaogame.* is not served): the logged-in player's profile. */
public class KGIdpProfile {

    public static void refreshLocalIdpProfile(KGResultCallback<KGIdpProfile> callback) {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        callback.onResult(player == null ? KGResult.<KGIdpProfile>error(KGResult.NOT_LOGGED_IN, "not logged in")
                : KGResult.success(player.getIdpProfile()));
    }
}
