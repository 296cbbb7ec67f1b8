package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/** Stand-in for Play Games' LeaderboardScore (play-services-games is not served): the members the SDK reads. */
public interface LeaderboardScore {
    String getDisplayRank();

    String getDisplayScore();

    long getRank();

    long getRawScore();

    String getScoreHolderDisplayName();

    Player getScoreHolder();

    String getScoreTag();

    long getTimestampMillis();
}
