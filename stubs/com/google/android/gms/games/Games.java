package com.google.android.gms.games;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.Videos;

/**
 * Stand-in for Play Games' Games entry point (play-services-games is not served): API and SCOPE_GAMES plug into
 * the real GoogleApiClient (see StandInPlayGames); Players answers the signed-in player. Achievements,
 * leaderboards, videos and stats answer that this stand-in does not serve them.
 */
public final class Games {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Games.API", StandInPlayGames.CLIENT_BUILDER, StandInPlayGames.CLIENT_KEY);

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = new Players() {
        @Override
        public String getCurrentPlayerId(GoogleApiClient apiClient) {
            Player player = getCurrentPlayer(apiClient);
            return player == null ? null : player.getPlayerId();
        }

        @Override
        public Player getCurrentPlayer(GoogleApiClient apiClient) {
            return StandInPlayGames.player(apiClient);
        }
    };

    public static final Achievements Achievements = new Achievements() {
        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
        }

        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String id) {
            return notServed("achievements");
        }

        @Override
        public void increment(GoogleApiClient apiClient, String id, int numSteps) {
        }

        @Override
        public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient apiClient, String id, int numSteps) {
            return notServed("achievements");
        }

        @Override
        public void setSteps(GoogleApiClient apiClient, String id, int numSteps) {
        }

        @Override
        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient apiClient, String id, int numSteps) {
            return notServed("achievements");
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
            return notServed("achievements");
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        }

        @Override
        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score) {
            return notServed("leaderboards");
        }

        @Override
        public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient, String leaderboardId, int span, int leaderboardCollection) {
            return notServed("leaderboards");
        }
    };

    public static final Videos Videos = new Videos() {
        @Override
        public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient apiClient) {
            return notServed("videos");
        }

        @Override
        public Intent getCaptureOverlayIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
        }
    };

    public static final Stats Stats = new Stats() {
        @Override
        public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient apiClient, boolean forceReload) {
            return notServed("player stats");
        }
    };

    private Games() {
    }

    public static PendingResult<Status> signOut(GoogleApiClient apiClient) {
        StandInPlayGames.GamesClient client = StandInPlayGames.client(apiClient);
        if (client == null) {
            return new StandInPlayGames.Answer<>(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        StandInPlayGames.signOut();
        client.disconnect();
        return new StandInPlayGames.Answer<>(new Status(GamesStatusCodes.STATUS_OK));
    }

    public static String getAppId(GoogleApiClient apiClient) {
        try {
            ApplicationInfo info = apiClient.getContext().getPackageManager()
                    .getApplicationInfo(apiClient.getContext().getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.google.android.gms.games.APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void setViewForPopups(GoogleApiClient apiClient, View gamesContentView) {
    }

    @SuppressWarnings("unchecked")
    private static <R extends com.google.android.gms.common.api.Result> PendingResult<R> notServed(String what) {
        return new StandInPlayGames.Answer<>((R) new NotServed(StandInPlayGames.notServed(what)));
    }

    /** The answer of a call this stand-in does not serve: its status says so, and it holds no data. */
    private static final class NotServed implements Achievements.UpdateAchievementResult, Achievements.LoadAchievementsResult,
            Leaderboards.SubmitScoreResult, Leaderboards.LoadPlayerScoreResult, Stats.LoadPlayerStatsResult, Videos.CaptureStateResult {
        private final Status status;

        NotServed(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public AchievementBuffer getAchievements() {
            return null;
        }

        @Override
        public LeaderboardScore getScore() {
            return null;
        }

        @Override
        public PlayerStats getPlayerStats() {
            return null;
        }

        @Override
        public CaptureState getCaptureState() {
            return null;
        }
    }
}
