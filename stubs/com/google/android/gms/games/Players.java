package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play Games' Players API (play-services-games is not served): the signed-in player. */
public interface Players {
    String getCurrentPlayerId(GoogleApiClient apiClient);

    Player getCurrentPlayer(GoogleApiClient apiClient);
}
