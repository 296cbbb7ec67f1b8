package com.google.android.gms.games;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.video.CaptureState;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Google Play Games service on the device (com.google.android.gms:play-services-games is not
 * served). It plugs into the real play-services GoogleApiClient as an Api.Client. The player signed in on the
 * device comes from the run: signIn(playerId, name) plays the user signing in on the Play Games screen; until then
 * a connect fails with SIGN_IN_REQUIRED and a resolution that opens that screen. As the service does, it keeps each
 * player's achievements (of those the game defines: defineAchievement), best leaderboard scores, sessions and
 * whether the capture overlay is up.
 */
public final class StandInPlayGames {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    private static volatile Player signedInPlayer;

    private StandInPlayGames() {
    }

    /** The user signs in to Play Games on the device as this player. */
    public static void signIn(String playerId, String displayName) {
        signedInPlayer = new PlayerEntity(playerId, displayName);
    }

    public static void signOut() {
        signedInPlayer = null;
    }

    static final Api.ClientKey<GamesClient> CLIENT_KEY = new Api.ClientKey<>();

    static final Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GamesClient buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings,
                                               Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new GamesClient(context, looper, callbacks);
                }

                @Override
                public GamesClient buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings,
                                               Api.ApiOptions.NoOptions options, com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks,
                                               com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
                    return new GamesClient(context, looper, callbacks);
                }
            };

    /** The connected client of a GoogleApiClient, or null. */
    static GamesClient client(GoogleApiClient apiClient) {
        GamesClient client = apiClient.getClient(CLIENT_KEY);
        return client != null && client.isConnected() ? client : null;
    }

    /** The player of a connected client. */
    static Player player(GoogleApiClient apiClient) {
        GamesClient client = client(apiClient);
        return client == null ? null : client.player;
    }

    /** The game's achievements, as its Play Games console defines them, by id. */
    private static final Map<String, AchievementEntity> definedAchievements = new ConcurrentHashMap<>();
    /** Each player's steps (an unlocked standard achievement has 1) of each achievement: "playerId/achievementId". */
    private static final Map<String, Integer> playerSteps = new ConcurrentHashMap<>();
    /** The best score of each player on each leaderboard: "leaderboardId" to playerId to score. */
    private static final Map<String, Map<String, ScoreEntity>> leaderboards = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private static volatile boolean captureOverlayVisible;

    /** The game defines an achievement: totalSteps above 0 makes it incremental. */
    public static void defineAchievement(String achievementId, String name, int totalSteps) {
        definedAchievements.put(achievementId, new AchievementEntity(achievementId, name, totalSteps, 0));
    }

    /** The player of a connected client; a call on a client that isn't connected fails, as the real one does. */
    private static Player connectedPlayer(GoogleApiClient apiClient) {
        Player player = player(apiClient);
        if (player == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return player;
    }

    static Status unlock(GoogleApiClient apiClient, String achievementId) {
        AchievementEntity achievement = definedAchievements.get(achievementId);
        if (achievement == null) {
            return new Status(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN);
        }
        playerSteps.put(connectedPlayer(apiClient).getPlayerId() + "/" + achievementId, Math.max(1, achievement.totalSteps));
        return new Status(GamesStatusCodes.STATUS_OK);
    }

    /** Adds steps to an incremental achievement (or sets them, never lowering them); the last step unlocks it. */
    static Status setSteps(GoogleApiClient apiClient, String achievementId, int steps, boolean increment) {
        AchievementEntity achievement = definedAchievements.get(achievementId);
        if (achievement == null) {
            return new Status(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN);
        }
        if (achievement.totalSteps == 0) {
            return new Status(GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
        }
        String key = connectedPlayer(apiClient).getPlayerId() + "/" + achievementId;
        int current = playerSteps.getOrDefault(key, 0);
        int next = Math.min(achievement.totalSteps, Math.max(current, increment ? current + steps : steps));
        playerSteps.put(key, next);
        return new Status(next == achievement.totalSteps ? GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED : GamesStatusCodes.STATUS_OK);
    }

    /** The game's achievements with the player's progress. */
    static List<Achievement> achievements(GoogleApiClient apiClient) {
        String playerId = connectedPlayer(apiClient).getPlayerId();
        List<Achievement> list = new ArrayList<>();
        for (AchievementEntity achievement : definedAchievements.values()) {
            list.add(new AchievementEntity(achievement.id, achievement.name, achievement.totalSteps,
                    playerSteps.getOrDefault(playerId + "/" + achievement.id, 0)));
        }
        return list;
    }

    /** Keeps the score if it is the player's best on that leaderboard. */
    static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        Player player = connectedPlayer(apiClient);
        Map<String, ScoreEntity> scores = leaderboards.computeIfAbsent(leaderboardId, id -> new ConcurrentHashMap<>());
        ScoreEntity best = scores.get(player.getPlayerId());
        if (best == null || score > best.rawScore) {
            scores.put(player.getPlayerId(), new ScoreEntity(player, score, System.currentTimeMillis()));
        }
    }

    /** The player's best score of the time span (0 daily, 1 weekly, 2 all time) and its rank, or null. */
    static LeaderboardScore playerScore(GoogleApiClient apiClient, String leaderboardId, int span) {
        String playerId = connectedPlayer(apiClient).getPlayerId();
        long since = span == 0 ? System.currentTimeMillis() - 86400000L : span == 1 ? System.currentTimeMillis() - 7 * 86400000L : 0;
        Map<String, ScoreEntity> scores = leaderboards.getOrDefault(leaderboardId, new ConcurrentHashMap<>());
        ScoreEntity mine = scores.get(playerId);
        if (mine == null || mine.timestampMillis < since) {
            return null;
        }
        long rank = 1;
        for (ScoreEntity other : scores.values()) {
            if (other.rawScore > mine.rawScore && other.timestampMillis >= since) {
                rank++;
            }
        }
        mine.rank = rank;
        return mine;
    }

    static PlayerStats playerStats(GoogleApiClient apiClient) {
        return new StatsEntity(sessions.getOrDefault(connectedPlayer(apiClient).getPlayerId(), 0));
    }

    static CaptureState captureState(GoogleApiClient apiClient) {
        connectedPlayer(apiClient);
        final boolean visible = captureOverlayVisible;
        return new CaptureState() {
            @Override
            public boolean isOverlayVisible() {
                return visible;
            }
        };
    }

    static void showCaptureOverlay(GoogleApiClient apiClient) {
        connectedPlayer(apiClient);
        captureOverlayVisible = true;
    }

    static final class GamesClient implements Api.Client {
        private final Context context;
        private final Looper looper;
        /** GoogleApiClient's: told once the client is connected. */
        private final com.google.android.gms.common.api.internal.ConnectionCallbacks connectionCallbacks;
        private Player player;

        GamesClient(Context context, Looper looper, com.google.android.gms.common.api.internal.ConnectionCallbacks connectionCallbacks) {
            this.context = context;
            this.looper = looper;
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // GoogleApiClient connects from a worker; the binding is reported on its handler's thread
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    player = signedInPlayer;
                    if (player != null) {
                        sessions.merge(player.getPlayerId(), 1, Integer::sum);
                        callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                        connectionCallbacks.onConnected(null);
                        return;
                    }
                    Intent signInScreen = new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
                    PendingIntent resolution = PendingIntent.getActivity(context, 0, signInScreen, PendingIntent.FLAG_IMMUTABLE);
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
                }
            });
        }

        @Override
        public void disconnect() {
            player = null;
        }

        @Override
        public void disconnect(String reason) {
            disconnect();
        }

        @Override
        public boolean isConnected() {
            return player != null;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            signOut();
            player = null;
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }

    static final class PlayerEntity implements Player {
        private final String playerId;
        private final String displayName;

        PlayerEntity(String playerId, String displayName) {
            this.playerId = playerId;
            this.displayName = displayName;
        }

        @Override
        public String getPlayerId() {
            return playerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public android.net.Uri getIconImageUri() {
            return android.net.Uri.parse("content://com.google.android.gms.games/images/" + playerId + "/icon");
        }

        @Override
        public android.net.Uri getHiResImageUri() {
            return android.net.Uri.parse("content://com.google.android.gms.games/images/" + playerId + "/hires");
        }

        @Override
        public long getLastPlayedWithTimestamp() {
            return -1;
        }
    }

    static final class AchievementEntity implements Achievement {
        final String id;
        final String name;
        final int totalSteps;
        final int steps;

        AchievementEntity(String id, String name, int totalSteps, int steps) {
            this.id = id;
            this.name = name;
            this.totalSteps = totalSteps;
            this.steps = steps;
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getType() {
            return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
        }

        @Override
        public int getState() {
            return steps >= Math.max(1, totalSteps) ? STATE_UNLOCKED : STATE_REVEALED;
        }

        @Override
        public int getCurrentSteps() {
            return steps;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }
    }

    static final class ScoreEntity implements LeaderboardScore {
        final Player holder;
        final long rawScore;
        final long timestampMillis;
        volatile long rank;

        ScoreEntity(Player holder, long rawScore, long timestampMillis) {
            this.holder = holder;
            this.rawScore = rawScore;
            this.timestampMillis = timestampMillis;
        }

        @Override
        public String getDisplayRank() {
            return String.valueOf(rank);
        }

        @Override
        public String getDisplayScore() {
            return String.valueOf(rawScore);
        }

        @Override
        public long getRank() {
            return rank;
        }

        @Override
        public long getRawScore() {
            return rawScore;
        }

        @Override
        public String getScoreHolderDisplayName() {
            return holder.getDisplayName();
        }

        @Override
        public Player getScoreHolder() {
            return holder;
        }

        @Override
        public String getScoreTag() {
            return null;
        }

        @Override
        public long getTimestampMillis() {
            return timestampMillis;
        }
    }

    /** The player's statistics: the sessions the player connected in; what only Google computes is unset (-1). */
    static final class StatsEntity implements PlayerStats {
        private final int numberOfSessions;

        StatsEntity(int numberOfSessions) {
            this.numberOfSessions = numberOfSessions;
        }

        @Override
        public float getAverageSessionLength() {
            return -1;
        }

        @Override
        public float getChurnProbability() {
            return -1;
        }

        @Override
        public int getDaysSinceLastPlayed() {
            return 0;
        }

        @Override
        public float getHighSpenderProbability() {
            return -1;
        }

        @Override
        public int getNumberOfPurchases() {
            return 0;
        }

        @Override
        public int getNumberOfSessions() {
            return numberOfSessions;
        }

        @Override
        public float getSessionPercentile() {
            return -1;
        }

        @Override
        public float getSpendPercentile() {
            return -1;
        }

        @Override
        public float getSpendProbability() {
            return -1;
        }

        @Override
        public float getTotalSpendNext28Days() {
            return -1;
        }
    }

    /** A result computed at once and handed to its callback on the main looper. */
    static final class Answer<R extends Result> extends PendingResult<R> {
        private final R result;
        private boolean canceled;

        Answer(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
