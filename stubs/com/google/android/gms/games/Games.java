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
 * leaderboards, the capture overlay and stats keep what the player did (StandInPlayGames).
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
            StandInPlayGames.unlock(apiClient, id);
        }

        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient apiClient, String id) {
            return update(StandInPlayGames.unlock(apiClient, id));
        }

        @Override
        public void increment(GoogleApiClient apiClient, String id, int numSteps) {
            StandInPlayGames.setSteps(apiClient, id, numSteps, true);
        }

        @Override
        public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient apiClient, String id, int numSteps) {
            return update(StandInPlayGames.setSteps(apiClient, id, numSteps, true));
        }

        @Override
        public void setSteps(GoogleApiClient apiClient, String id, int numSteps) {
            StandInPlayGames.setSteps(apiClient, id, numSteps, false);
        }

        @Override
        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient apiClient, String id, int numSteps) {
            return update(StandInPlayGames.setSteps(apiClient, id, numSteps, false));
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload) {
            final AchievementBuffer achievements = new AchievementBuffer(StandInPlayGames.achievements(apiClient));
            return new StandInPlayGames.Answer<LoadAchievementsResult>(new LoadAchievementsResult() {
                @Override
                public AchievementBuffer getAchievements() {
                    return achievements;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        private PendingResult<UpdateAchievementResult> update(final Status status) {
            return new StandInPlayGames.Answer<UpdateAchievementResult>(new UpdateAchievementResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            StandInPlayGames.submitScore(apiClient, leaderboardId, score);
        }

        @Override
        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient apiClient, String leaderboardId, long score) {
            StandInPlayGames.submitScore(apiClient, leaderboardId, score);
            return new StandInPlayGames.Answer<SubmitScoreResult>(new SubmitScoreResult() {
                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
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
            final LeaderboardScore score = StandInPlayGames.playerScore(apiClient, leaderboardId, span);
            return new StandInPlayGames.Answer<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
                @Override
                public LeaderboardScore getScore() {
                    return score;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
        }
    };

    public static final Videos Videos = new Videos() {
        @Override
        public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient apiClient) {
            final CaptureState state = StandInPlayGames.captureState(apiClient);
            return new StandInPlayGames.Answer<CaptureStateResult>(new CaptureStateResult() {
                @Override
                public CaptureState getCaptureState() {
                    return state;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
        }

        @Override
        public Intent getCaptureOverlayIntent(GoogleApiClient apiClient) {
            StandInPlayGames.showCaptureOverlay(apiClient);
            return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
        }
    };

    public static final Stats Stats = new Stats() {
        @Override
        public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient apiClient, boolean forceReload) {
            final PlayerStats stats = StandInPlayGames.playerStats(apiClient);
            return new StandInPlayGames.Answer<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
                @Override
                public PlayerStats getPlayerStats() {
                    return stats;
                }

                @Override
                public Status getStatus() {
                    return new Status(GamesStatusCodes.STATUS_OK);
                }
            });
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
}
