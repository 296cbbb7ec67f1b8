package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stand-in for Play Games' Leaderboards API (play-services-games is not served): the calls the SDK makes. */
public interface Leaderboards {
    interface SubmitScoreResult extends Result {
    }

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score);

    Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId);

    Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection);
}
