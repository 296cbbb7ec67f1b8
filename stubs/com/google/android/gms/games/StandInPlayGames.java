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

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Google Play Games service on the device (com.google.android.gms:play-services-games is not
 * served). It plugs into the real play-services GoogleApiClient as an Api.Client. The player signed in on the
 * device comes from the run: signIn(playerId, name) plays the user signing in on the Play Games screen; until then
 * a connect fails with SIGN_IN_REQUIRED and a resolution that opens that screen.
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
                    return new GamesClient(context);
                }

                @Override
                public GamesClient buildClient(Context context, Looper looper, com.google.android.gms.common.internal.ClientSettings settings,
                                               Api.ApiOptions.NoOptions options, com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks,
                                               com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
                    return new GamesClient(context);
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

    /** A result the Games API does not serve here (its achievements, leaderboards, videos and stats). */
    static Status notServed(String what) {
        return new Status(GamesStatusCodes.STATUS_INTERNAL_ERROR, what + " is not served by the Play Games stand-in");
    }

    static final class GamesClient implements Api.Client {
        private final Context context;
        private Player player;

        GamesClient(Context context) {
            this.context = context;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            player = signedInPlayer;
            if (player != null) {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                return;
            }
            Intent signInScreen = new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
            PendingIntent resolution = PendingIntent.getActivity(context, 0, signInScreen, PendingIntent.FLAG_IMMUTABLE);
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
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
            return null;
        }

        @Override
        public android.net.Uri getHiResImageUri() {
            return null;
        }

        @Override
        public long getLastPlayedWithTimestamp() {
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
