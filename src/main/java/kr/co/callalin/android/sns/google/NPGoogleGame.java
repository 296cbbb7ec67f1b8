/*
 * Wraps Google Play Games services behind the NPAuthPlugin contract. A GoogleApiClient built from
 * the current activity handles sign-in, sign-out and connection state, and the other methods pass
 * achievement, leaderboard, screen-capture and player-stats calls to the Games API. Results go
 * back through NPAuthListener as an int code, a message and an optional Bundle, which carries JSON
 * strings for structured data. Sign-in runs from login to connect, then onConnectionFailed,
 * startResolutionForResult and the RC_SIGN_IN callback registered with NPActivityResultManager,
 * then connect again and finally onConnected, with three boolean flags keeping these steps in
 * order. An exception from any Games call rebuilds the client and reports not-connected.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager.ActivityResultCallback;

/**
 * Acts as its own client's connection callbacks and failure listener, so onConnected,
 * onConnectionSuspended and onConnectionFailed below all belong to the sign-in flow. Most API
 * methods expect the client to be connected already; when it is not, the Games call throws and
 * onExecutionError handles it.
 */
public class NPGoogleGame extends NPAuthPlugin implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Result code passed to listeners for every successful outcome. Failures are reported either
     * with the Games status code or with one of the constants below.
     */
    public static final int SUCCESS = 0;
    /**
     * Named next to SUCCESS as a result code, but the methods in this class do not report it.
     */
    public static final int SERVICE_MISSING = 1;
    /**
     * 기본 resolve 코드들 시작
     * connectionFailed 될때 기본 resolve 코드가 필요함.
     */
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;//The GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue.
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;//The attempt to sign in to the Games service failed.
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;//the game is not licensed to the user.
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;// the game is not properly configured to access the Games service.
    public static final int CODE_GOOGLEGAME_LEFT_ROOM = 10005;//the user explicitly chose to "leave the room" from the real-time multiplayer "waiting room" screen.
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;//the server request resulted in a network error.
    public static final int CODE_GOOGLEGAME_INVALID_ROOM = 10008;// aRealTimeWaitingRoom cannot be displayed because the room does not exist.
    //google play game service 없거나, 기기 연결 이외 에러
    public static final int CODE_GOOGLEGAME_NOT_SUPPORT_DEVICE = 90613;
    public static final int CODE_GOOGLEGAME_RECOVERABLE_ERROR = 90612;
    //requestpostman error code
    public static final int CODE_GOOGLEGAME_GET_PERSON_FAILED = 90601;
    public static final int CODE_GOOGLEGAME_GET_TOKEN_FAILED = 90602;
    public static final int CODE_GOOGLEGAME_GET_USERINFO_CONNECT_FAILED = 90603;
    public static final int CODE_GOOGLEGAME_GET_FRIENDS_CONNECT_FAILED = 90604;
    public static final int CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL = 90605;
    public static final int CODE_GOOGLEGAME_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
    public static final int CODE_GOOGLEGAME_EXPIRE_TOKEN = 90607;
    public static final int CODE_GOOGLEGAME_LOGIN_GET_USERINFO_FAIL = 90608;
    public static final int CODE_GOOGLEGAME_GET_USERINFO_FAIL = 90609;
    public static final int CODE_GOOGLEGAME_LOGIN_FAIL = 90610;
    public static final int CODE_GOOGLEGAME_NOT_CONNECTED = 90611;
    public static final int CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;
    public static final int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;
    public static final int CODE_GOOGLEGAME_LOGIN_USER_CANCEL = 90618;


    /**
     * Bundle key under which getUserInfo stores the current player's last-played-with timestamp as
     * a string. Readers of that Bundle must use this exact value.
     */
    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";
    public static final String SERVICE_NAME = "googlegame";

    /**
     * Message paired with CODE_GOOGLEGAME_NOT_CONNECTED by logout, disconnect and
     * onExecutionError.
     */
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    /**
     * Sent by login with code 90200 when no app ID was found in the manifest meta-data.
     */
    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";
    public static final String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";


    /**
     * Request codes used both for startActivityForResult or startResolutionForResult and as keys
     * in NPActivityResultManager. Each screen's callback is found by its code, so the codes must
     * stay distinct.
     */
    public static final int RC_SIGN_IN = 9011;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;
    public static final int REQUEST_SCREEN_CAPTURE = 9015;
    private static final String KEY_CONNECTION_RESULT = "connectionResult";
    /**
     * True while a sign-in resolution activity is showing. It stops onConnectionFailed from
     * starting a second resolution. It is cleared by the RC_SIGN_IN result, by a failed resolution
     * intent, or when the failure has no resolution.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true, so the first connection failure starts the resolution UI even without login. It
     * becomes false once any failure has been handled.
     */
    private boolean mAutoStartSignInflow = true;
    /**
     * Set by login so that a connection failure after an explicit sign-in request still opens the
     * resolution UI. It is cleared by logout, by the sign-in result and by onConnectionFailed.
     */
    private boolean mSignInClicked = false;

    /**
     * Built by the constructor and rebuilt by createApiClient after errors. Every Games call and
     * isConnected read this field, so it is not null once construction finishes.
     */
    private GoogleApiClient mGoogleApiClient;//google game client

    /**
     * Listener from the most recent login that did not return early. onConnected and
     * onConnectionFailed report to it, and it is never cleared, so later reconnects report to it
     * again.
     */
    private NPAuthListener loginListener;

    /**
     * Activity used to launch the sign-in resolution and to anchor popups when the client is
     * rebuilt. login replaces it with the caller's activity.
     */
    private Activity activity;
    private NPActivityResultManager onActivityResultManager;

    /**
     * Games app ID read from manifest meta-data. hasGplusAppID gates most operations on it being
     * present.
     */
    private String gplusAppID;


    /**
     * Reads the app ID before building the client. The client is always created, even when no app
     * ID exists; the gated methods then return early instead of using it.
     */
    public NPGoogleGame(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.onActivityResultManager = NPActivityResultManager.getInstance();

        if (gplusAppID == null) {
            ApplicationInfo ai;
            try {
                // Looks up this package's own ApplicationInfo with GET_META_DATA so that
                // ai.metaData holds the manifest meta-data entries.
                ai = applicationContext.getPackageManager()
                        .getApplicationInfo(applicationContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                gplusAppID = aBundle.getString("com.google.android.gms.games.APP_ID");
                ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, "Save google game key.", "gplusAppID", gplusAppID);
            } catch (NameNotFoundException e) {
                // A missing package leaves the ID null, so hasGplusAppID returns false and login
                // reports "not supported".
                gplusAppID = null;
            }
        }

        createApiClient(activity);
    }

    /**
     * Replaces mGoogleApiClient with a new client that is not connected. It registers this object
     * for connection events, requests the Games API and games scope, and anchors Games popups to
     * the activity's content view.
     */
    private void createApiClient(Activity activity) {
        mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addConnectionCallbacks(this) //error에서 connect()를 다시 시도한다.
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES) //이 스코프로 권한을 얻는다.
                .setViewForPopups(activity.getWindow().getDecorView()
                        .findViewById(android.R.id.content))
                .build();
    }

    /**
     * Treats both null and the empty string as "no app ID".
     */
    private boolean hasGplusAppID() {
        return gplusAppID != null && !"".equals(gplusAppID);
    }

    /**
     * Returns early in two cases. With no app ID it reports 90200. When already connected it
     * reports SUCCESS without registering a callback. Otherwise it stores the activity and
     * listener, sets mSignInClicked, registers the RC_SIGN_IN handler and starts connect(). The
     * handler must be registered before connecting because onConnectionFailed may launch the
     * resolution activity whose result it handles.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                // 90200 is the same "not supported" code that getFriends reports.
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (isConnected()) {
            if(listener != null) {
                ToyLog.d("googleGame isConnected :" + isConnected());
                listener.onResult(SUCCESS, "success", null);
            }
            return;
        }

        // Kept before connect() so that onConnectionFailed launches the resolution from this
        // activity and onConnected reports to this listener.
        this.activity = activity;
        loginListener = listener;
        mSignInClicked = true;

        onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int responseCode, Intent resultIntent) {
                // Both flags are reset first, so the next connection failure is handled again
                // whatever the outcome.
                if (requestCode == RC_SIGN_IN) {
                    mSignInClicked = false;
                    mResolvingConnectionFailure = false;
                    //please retry connecting when facing connection issue.
                    if (responseCode == Activity.RESULT_OK) { //success to connect
                        // RESULT_OK means the user resolved the problem. Connecting again lets
                        // success arrive through onConnected, which calls loginListener. The
                        // handler then registers itself again under RC_SIGN_IN for the next
                        // sign-in result.
                        mGoogleApiClient.connect();
                        onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, this);
                    } else if (responseCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) { //error codes
                        if (listener != null) {
                            String message = "";
                            int errorCode = 0;
                            switch (responseCode) {
                                case CODE_GOOGLEGAME_RECONNECT_REQUIRED:
                                    message = "The GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_SIGN_IN_FAILED:
                                    message = "The attempt to sign in to the Games service failed.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_LICENSE_FAILED:
                                    message = "the game is not licensed to the user.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_APP_MISCONFIGURED:
                                    message = "the game is not properly configured to access the Games service.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                                    break;
                                case CODE_GOOGLEGAME_LEFT_ROOM:
                                    message = "the user explicitly chose to \"leave the room\" from the real-time multiplayer \"waiting room\" screen.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_LEFT_ROOM.getCode();
                                    break;
                                case CODE_GOOGLEGAME_NETWORK_FAILURE:
                                    message = "the server request resulted in a network error.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                                    break;
                                case CODE_GOOGLEGAME_INVALID_ROOM:
                                    message = "a RealTimeWaitingRoom cannot be displayed because the room does not exist.";
                                    errorCode = NXToyErrorCode.GOOGLE_GAME_INVALID_ROOM.getCode();
                                    break;
                                default:
                                    //unknown error
                                    message = "unknown error. google error code:" + responseCode;
                                    errorCode = 90202;
                                    break;
                            }

                            listener.onResult(errorCode, message, null);
                        }
                    } else {
                        // Any other result, such as RESULT_CANCELED (0) when the user backs out of
                        // the sign-in screen, is reported as 90201 "user cancel".
                        if (listener != null)
                            listener.onResult(90201, "user cancel", null);
                    }
                }
            }

        });
        //connect google game!!
        mGoogleApiClient.connect();
    }

    /**
     * Clears mSignInClicked so a failure after logout does not reopen sign-in on its own. When
     * connected, it signs out and disconnects in the result callback, then reports SUCCESS
     * whatever the sign-out status. When not connected, it reports NOT_CONNECTED.
     */
    @Override
    public void logout(final Context context, final NPAuthListener listener) {
        mSignInClicked = false;

        if (isConnected()) {
            ToyLog.d("Logout Google Game. has Connectd Games.API :" + mGoogleApiClient.hasConnectedApi(Games.API)
                    + ", getAppid :" + Games.getAppId(mGoogleApiClient));
            try {
                Games.signOut(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                mGoogleApiClient.disconnect();
                                if (listener != null)
                                    listener.onResult(SUCCESS, "", null);
                            }
                        });
            } catch (Exception e) {
                ToyLog.d("failed logout. exception:" + e.toString());
                // If signOut throws, the client is rebuilt so the next login starts from a new
                // client. Logout is still reported as SUCCESS.
                createApiClient(activity);

                if (listener != null)
                    listener.onResult(SUCCESS, "", null);
            }
        } else {
            ToyLog.d("not connected. listener:" + listener);
            if (listener != null)
                listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
        }
    }


    /**
     * Disconnects without signing out, unlike logout. With no app ID it returns without calling
     * the listener.
     */
    public void disconnect(NPAuthListener listener) {
        if (!hasGplusAppID())
            return;

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            if (listener != null)
                listener.onResult(SUCCESS, "", null);
        } else {
            ToyLog.d("mGoogleApiClient null");
            if (listener != null)
                listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
        }
    }

    /**
     * Returns the empty string instead of an ID whenever the client is not connected.
     */
    public String getGcId() {
        return isConnected() ? Games.Players.getCurrentPlayerId(mGoogleApiClient) : "";
    }

    /**
     * Gives "" when disconnected or when NXStringUtil.isNull judges the display name null.
     * Otherwise it returns the current player's display name, fetching the player a second time to
     * do so.
     */
    public String getName() {
        return isConnected() ? NXStringUtil.isNull(Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName()) ? "" : Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName() : "";
    }

    /**
     * Fills a Bundle with ID, display name, icon URL (empty when there is no icon) and
     * last-played-with timestamp, then passes it to the listener. The listener is called without a
     * null check, so callers must supply one.
     */
    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        if (isConnected()) {
            Player curPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
            Bundle userInfo = new Bundle();
            userInfo.putString("KEY_ID", Games.Players.getCurrentPlayerId(mGoogleApiClient));
            userInfo.putString("KEY_PERSON_NAME", getName());
            userInfo.putString("KEY_PICTURE_URL", curPlayer.getIconImageUri() == null ? "" : curPlayer.getIconImageUri().toString());
            userInfo.putString(LAST_PLAYED_WITH_TIMESTAMP, "" + curPlayer.getLastPlayedWithTimestamp());
            listener.onResult(SUCCESS, "", userInfo);

            ToyLog.d("getUserInfo " + Games.Players.getCurrentPlayerId(mGoogleApiClient));

        } else {
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "api client not connected", null);
        }
    }

    /**
     * Friends lists are not offered by this plugin. It always answers 90200 "not supported" with
     * the reload flag false.
     */
    @Override
    public void getFriends(Context context, boolean reload, NPAuthFriendsListener listener) {
        listener.onResult(90200, "not supported",false, null);
    }

    /**
     * Makes no service call and ignores connection state. It reports SUCCESS with the service name
     * and a fixed literal under KEY_ACCESSTOKEN.
     */
    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle tokenInfo = new Bundle();
        tokenInfo.putString("KEY_SNS_NAME", SERVICE_NAME);
        tokenInfo.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
        listener.onResult(SUCCESS, "", tokenInfo);

    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {

        if (isConnected()) {
            listener.onResult(SUCCESS, "", null);
        } else {
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "not connected", null);
        }

    }

    /**
     * Used by login, logout, getUserInfo and the player getters. After createApiClient this
     * returns false until a new connect() succeeds.
     */
    @Override
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }


    //app에서의 할 수 있는 부분 구현시작
    public void unlockAchievement(Activity activity, String achievementID) {

        ToyLog.d("achievementID " + achievementID);
        try {
            Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content));
            Games.Achievements.unlock(mGoogleApiClient, achievementID);
        } catch (Exception e) {
            onExecutionError(e, null);
        }
    }

    /**
     * Same as unlockAchievement, but waits for the server. The listener receives the raw Games
     * status code and its GamesStatusCodes string, so success arrives as STATUS_OK rather than
     * through this class's SUCCESS constant.
     */
    public void unlockAchievementImmediate(Activity activity, String achievementID, final NPAuthListener listener) {
        ToyLog.d("achievementID " + achievementID);
        try {
            Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content));
            Games.Achievements.unlockImmediate(mGoogleApiClient, achievementID).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                    if (listener != null)
                        listener.onResult(updateAchievementResult.getStatus().getStatusCode(),
                                GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                }
            });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }

    /**
     * Adds step to the achievement's progress without waiting for a result. It does not reset the
     * popup view, so popups stay anchored to whatever view was last set. The activity parameter is
     * not read.
     */
    public void incrementAchievement(Activity activity, String achievementID, int step) {
        ToyLog.d("achievementID " + achievementID);
        try {
            Games.Achievements.increment(mGoogleApiClient, achievementID, step);
        } catch (Exception e) {
            onExecutionError(e, null);
        }
    }

    /**
     * Waiting variant of incrementAchievement. It reports the Games status code and its string to
     * the listener, or NOT_CONNECTED through onExecutionError if the call throws.
     */
    public void incrementAchievementImmediate(Activity activity, String achievementID, int step,
                                              final NPAuthListener listener) {
        ToyLog.d("achieveMentID " + achievementID);
        try {
            Games.Achievements.incrementImmediate(mGoogleApiClient, achievementID, step).setResultCallback(
                    new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                            if (listener != null)
                                listener.onResult(updateAchievementResult.getStatus().getStatusCode(),
                                        GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                        }
                    });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }

    /**
     * Sets progress to at least step, without waiting for a result. Exceptions rebuild the client
     * with no notification.
     */
    public void setStepsAchievement(Activity activity, String achievementID, int step) {
        ToyLog.d("achievementID " + achievementID);
        try {
            Games.Achievements.setSteps(mGoogleApiClient, achievementID, step);
        } catch (Exception e) {
            onExecutionError(e, null);
        }
    }

    /**
     * Waiting variant of setStepsAchievement. The listener receives the Games status code and its
     * string.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementID, int step,
                                             final NPAuthListener listener) {
        ToyLog.d("achievementID " + achievementID);
        try {
            Games.Achievements.setStepsImmediate(mGoogleApiClient, achievementID, step).setResultCallback(
                    new ResultCallback<Achievements.UpdateAchievementResult>() {
                        @Override
                        public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                            if (listener != null)
                                listener.onResult(updateAchievementResult.getStatus().getStatusCode(),
                                        GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                        }
                    });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }
    //app에서의 할 수 있는 기능 end

    //구글 game service listener start
    @Override //ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        ToyLog.d("NPGoogleGame, onConnected");
        if (loginListener != null)
            loginListener.onResult(SUCCESS, "", null);

    }

    @Override //ConnectionCallbacks
    public void onConnectionSuspended(int cause) {
        ToyLog.d("NPGoogleGame, onConnectionSuspended");
        // Reconnects right away. A failure on that attempt goes through onConnectionFailed like
        // any other.
        mGoogleApiClient.connect();
    }

    @Override //OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult connectionResult) {

        ToyLog.d("NPGoogleGame, onConnectionFailed, mResolvingConnetionFailure:" + mResolvingConnectionFailure);
        // A resolution activity is already open, and its RC_SIGN_IN result will reconnect, so this
        // failure is ignored.
        if (mResolvingConnectionFailure) {
            return;
        }
        ToyLog.d("signinClicked :" + mSignInClicked + "  autoStartSigninFlow:" + mAutoStartSignInflow);
        // Acts only on an explicit login or on the first automatic attempt. After that, failures
        // without a new login are logged and ignored. Both triggers are cleared and the resolving
        // flag is set before any UI starts, so repeated failures do not stack screens.
        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            if (connectionResult.hasResolution()) {
                try {
                    ToyLog.d("connectionResult.startResolutionForResult");
                    // Launches the resolution, such as account choice or consent, from the stored
                    // activity. Its result comes back to the RC_SIGN_IN handler registered in
                    // login.
                    connectionResult.startResolutionForResult(activity, RC_SIGN_IN);

                } catch (IntentSender.SendIntentException e) {
                    // The resolution intent could not be sent, so it retries the connection
                    // directly and clears the guard so that a further failure can be resolved.
                    ToyLog.d("IntentSender.SendIntentException e:" + e.toString());
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                    mResolvingConnectionFailure = false;
                }
            } else {
                //not resolvable... so show an error message
                ToyLog.d("not resolvable... so show an error message loginListener:" + loginListener);
                if (loginListener != null) {
                    // With no resolution available, the ConnectionResult error code and message go
                    // straight to the login listener.
                    loginListener.onResult(connectionResult.getErrorCode(), connectionResult.getErrorMessage(), null);
                }
                mResolvingConnectionFailure = false;
            }
        }

    }
    //구글 game service listener end

    /**
     * get all achievement data.
     *
     */
    public void loadAchievementData(Activity activity, boolean forceReload, final NPAuthListener listener) {

        try {
            Games.Achievements.load(mGoogleApiClient, forceReload).setResultCallback(
                    new ResultCallback<Achievements.LoadAchievementsResult>() {
                        public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {

                            if (loadAchievementsResult.getStatus().isSuccess()) {
                                AchievementBuffer ab = loadAchievementsResult.getAchievements();
                                NPGPlusAcheivementResult achResult = new NPGPlusAcheivementResult();
                                ArrayList<NPGoogleGameAchievement> aList = new ArrayList<NPGoogleGameAchievement>();
                                NPGoogleGameAchievement genAch;
                                Achievement ach;
                                for (Iterator<Achievement> iterator = ab.iterator(); iterator
                                        .hasNext();) {
                                    ach = iterator.next();
                                    genAch = new NPGoogleGameAchievement();
                                    genAch.achievementID = ach.getAchievementId();
                                    genAch.name = ach.getName();
                                    genAch.type = ach.getType();
                                    genAch.state = ach.getState();
                                    // Type 1 matches Achievement.TYPE_INCREMENTAL, so step counts
                                    // are copied only for incremental achievements. Standard ones
                                    // keep the holder's default step values.
                                    if (ach.getType() == 1) {
                                        genAch.currentSteps = ach.getCurrentSteps();
                                        genAch.totalSteps = ach.getTotalSteps();
                                    }
                                    aList.add(genAch);
                                }
                                // Releases the buffer once every entry has been copied. All data
                                // is read before this line because the Achievement objects come
                                // from this buffer.
                                ab.close();

                                achResult.achievements = aList;
                                String achResultJson = NXJsonUtil.toJsonString(achResult);
                                ToyLog.d("achResultJson : " + achResultJson);
                                Bundle bundleResult = new Bundle();
                                bundleResult.putString("KEY_ACH_LIST", achResultJson);
                                listener.onResult(SUCCESS, "", bundleResult);

                            } else {
                                ToyLog.d("loadAchievementData error message:" + loadAchievementsResult.getStatus().getStatusMessage());
                                listener.onResult(CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL, loadAchievementsResult.getStatus().getStatusMessage(), null);
                            }
                        }
                    });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }

    }

    /**
     * With no app ID it returns without notifying the listener. Otherwise it registers the result
     * handler before opening the achievements screen so the screen's result is caught.
     */
    public void showAchievement(final Activity activity, final NPAuthListener listener) {

        if (!hasGplusAppID()) {
            return;
        }

        try {
            onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int responseCode, Intent resultIntent) {
                            //please retry connecting when facing connection issue.
                            if (responseCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED){
                                // 10001 means the client must reconnect, so it logs out, which
                                // signs out and disconnects, before reporting. Other codes of
                                // 10001 or above are passed through. Anything lower, including the
                                // user backing out with RESULT_CANCELED, counts as SUCCESS.
                                if (responseCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                                    //need to re connect.
                                    logout(activity, null);
                                    if (listener != null)
                                        listener.onResult(responseCode, "You have been logged out of Google.", null);
                                } else if (listener != null) {
                                    listener.onResult(responseCode, "google error code:" + responseCode, null);
                                }
                            }else{
                                if (listener != null)
                                    listener.onResult(SUCCESS, "", null);
                            }
                        }
                    }
            );

            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }


    /**
     * Submits without waiting for a result. The activity parameter is not read, and with no app ID
     * the call does nothing.
     */
    public void submitScore(final Activity activity, final String leaderBoardID, final long score) {

        ToyLog.d("leaderBoardID " + leaderBoardID + " " + score);

        if (!hasGplusAppID()) {
            return;
        }

        try {
            Games.Leaderboards.submitScore(mGoogleApiClient,leaderBoardID, score);
        } catch (Exception e) {
            onExecutionError(e, null);
        }
    }

    /**
     * Reports the Games status code and its string to the listener. With no app ID it returns
     * without calling the listener.
     */
    public void submitScoreImmediate(final Activity activity, final String leaderBoardID,
                                     final long score, final NPAuthListener listener) {

        ToyLog.d("leaderBoardID " + leaderBoardID + " " + score);

        if (!hasGplusAppID()) {
            return;
        }

        try {
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderBoardID, score).setResultCallback(
                    new ResultCallback<Leaderboards.SubmitScoreResult>() {
                        @Override
                        public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                            if (listener != null)
                                listener.onResult(submitScoreResult.getStatus().getStatusCode(),
                                        GamesStatusCodes.getStatusString(submitScoreResult.getStatus().getStatusCode()), null);
                        }
                    });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }

    /**
     * A null or empty leaderBoardID opens the all-leaderboards screen; otherwise it opens that one
     * board. Both screens share REQUEST_LEADERBOARD and the result handling used by
     * showAchievement.
     */
    public void showLeaderBoard(final Activity activity, final String leaderBoardID, final NPAuthListener listener) {

        ToyLog.d("leaderBoardID " + leaderBoardID);

        if (!hasGplusAppID()) {
            return;
        }

        try {
            onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD,
                    new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int responseCode,
                                                     Intent resultIntent) {

                            if (responseCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                                // Treats the result code as showAchievement does: 10001 logs out,
                                // 10001 and above is an error, and anything below is SUCCESS.
                                if (responseCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                                    //need to re connect.
                                    logout(activity, null);
                                    if (listener != null)
                                        listener.onResult(responseCode, "You have been logged out of Google.", null);
                                } else if (listener != null) {
                                    listener.onResult(responseCode, "google error code:" + responseCode, null);
                                }

                            } else {
                                if (listener != null)
                                    listener.onResult(SUCCESS, "", null);
                            }
                        }
                    });
            if (NXStringUtil.isNotNull(leaderBoardID)) {
                activity.startActivityForResult(Games.Leaderboards
                        .getLeaderboardIntent(mGoogleApiClient, leaderBoardID), REQUEST_LEADERBOARD);
            } else {
                activity.startActivityForResult(Games.Leaderboards
                        .getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
            }
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }

    /**
     * Passes "" so that showLeaderBoard takes the all-leaderboards branch.
     */
    public void showAllLeaderBoard(final Activity activity, final NPAuthListener listener) {
        showLeaderBoard(activity, "", listener);
    }

    /**
     * span and leaderboardCollection go to the Games library unchanged, so they must be its
     * time-span and collection constants. The score is sent as JSON under KEY_PLAYER_SCORE. The
     * listener must not be null, and with no app ID it is not called.
     */
    public void loadCurrentPlayerLeaderboardScore(final Activity activity, String leaderBoardID,
                                                  int span, int leaderboardCollection,
                                                  final NPAuthListener listener) {

        if (!hasGplusAppID()) {
            return;
        }

        try {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderBoardID,
                    span, leaderboardCollection).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                    if (loadPlayerScoreResult.getStatus().isSuccess()) {
                        NPGPlusLeaderboardScoreResult scoreResult = new NPGPlusLeaderboardScoreResult();
                        LeaderboardScore leaderboardScore_ = loadPlayerScoreResult.getScore();
                        // The player may have no score on this board. That is still SUCCESS, with
                        // an empty string under KEY_PLAYER_SCORE, so callers must test for ""
                        // before parsing.
                        if (leaderboardScore_ != null) {
                            ToyLog.d("current score:" + leaderboardScore_.toString());
                            NPGoogleGameLeaderboardScore leaderboardScore = new NPGoogleGameLeaderboardScore();
                            leaderboardScore.displayRank = leaderboardScore_.getDisplayRank();
                            leaderboardScore.displayScore = leaderboardScore_.getDisplayScore();
                            leaderboardScore.rank = leaderboardScore_.getRank();
                            leaderboardScore.rawScore = leaderboardScore_.getRawScore();
                            leaderboardScore.scoreHolderDisplayName = leaderboardScore_.getScoreHolderDisplayName();
                            // Missing image URIs become "" so the JSON always carries strings for
                            // both image fields.
                            leaderboardScore.scoreHolderHiResImageUrl = leaderboardScore_.getScoreHolder().getHiResImageUri() == null ? "" : leaderboardScore_.getScoreHolder().getHiResImageUri().toString();
                            leaderboardScore.scoreHolderIconImageUrl = leaderboardScore_.getScoreHolder().getIconImageUri() == null ? "" : leaderboardScore_.getScoreHolder().getIconImageUri().toString();
                            leaderboardScore.scoreTag = leaderboardScore_.getScoreTag();
                            leaderboardScore.timestampMillis = leaderboardScore_.getTimestampMillis();

                            scoreResult.score = leaderboardScore;

                            String scoreResultJson = NXJsonUtil.toJsonString(scoreResult);
                            ToyLog.d("scoreResultJson :" + scoreResultJson);
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_SCORE", scoreResultJson);

                            listener.onResult(SUCCESS, "", bundle);
                        } else {
                            ToyLog.d("current score null");
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_SCORE", "");
                            listener.onResult(SUCCESS, "", bundle);
                        }

                    } else {
                        ToyLog.d("loadCurrentPlayerLeaderboardScore error message:" + loadPlayerScoreResult.getStatus().getStatusMessage());
                        listener.onResult(CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL, loadPlayerScoreResult.getStatus().getStatusMessage(), null);
                    }

                }
            });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }

    }

    /**
     * First asks for the capture state. A status other than STATUS_OK goes to the listener with
     * its code and message. If the overlay is hidden, it opens the capture overlay and reports
     * SUCCESS when that activity returns, whatever its result code. A visible overlay is reported
     * as CAPTURE_STATE_ALREADY_START.
     */
    public void screenCapture(final Activity activity, final NPAuthListener listener) {

        if (!hasGplusAppID()) {
            return;
        }

        try {
            Games.Videos.getCaptureState(mGoogleApiClient).setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                @Override
                public void onResult(Videos.CaptureStateResult captureStateResult) {

                    if (captureStateResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                        if (listener != null)
                            listener.onResult(captureStateResult.getStatus().getStatusCode(), "" + captureStateResult.getStatus().getStatusMessage(), null);

                    } else if (captureStateResult.getStatus().isSuccess()) {
                        if (!captureStateResult.getCaptureState().isOverlayVisible()) {

                            Intent intent = Games.Videos.getCaptureOverlayIntent(mGoogleApiClient);
                            onActivityResultManager.registerActivityResultCallback(REQUEST_SCREEN_CAPTURE,
                                    new ActivityResultCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int responseCode,
                                                                     Intent resultIntent) {
                                            if (listener != null)
                                                listener.onResult(SUCCESS, "", null);
                                        }
                                    });
                            activity.startActivityForResult(intent, REQUEST_SCREEN_CAPTURE);

                        } else {
                            //Google screen capture function is already running.
                            if (listener != null)
                                listener.onResult(CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START, STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }

    }

    /**
     * Loads player stats, with forceReload bypassing the cache. It copies the fields into
     * NPGooglePlayerStats and delivers them as JSON under KEY_PLAYER_STATS. A failed status
     * reports PLAYER_STATS_FAIL and a success with no stats reports PLAYER_STATS_NULL. With no app
     * ID it returns without calling the listener.
     */
    public void getPlayerStats(boolean forceReload, final NPAuthListener listener) {

        if (!hasGplusAppID()) {
            return;
        }

        try {
            Games.Stats.loadPlayerStats(mGoogleApiClient, forceReload).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
                @Override
                public void onResult(Stats.LoadPlayerStatsResult loadPlayerStatsResult) {

                    if (loadPlayerStatsResult.getStatus().isSuccess()) {
                        PlayerStats stats_ = loadPlayerStatsResult.getPlayerStats();
                        if (stats_ != null) {
                            ToyLog.d("player stats is not null");
                            NPGooglePlayerStats playerStats = new NPGooglePlayerStats();
                            playerStats.averageSessionLength = stats_.getAverageSessionLength();
                            playerStats.churnProbability = stats_.getChurnProbability();
                            playerStats.daysSinceLastPlayed = stats_.getDaysSinceLastPlayed();
                            playerStats.highSpenderProbability = stats_.getHighSpenderProbability();
                            playerStats.numberOfPurchases = stats_.getNumberOfPurchases();
                            playerStats.numberOfSessions = stats_.getNumberOfSessions();
                            playerStats.sessionPercentile = stats_.getSessionPercentile();
                            playerStats.spendPercentile = stats_.getSpendPercentile();
                            playerStats.spendProbability = stats_.getSpendProbability();
                            playerStats.totalSpendNext28Days = stats_.getTotalSpendNext28Days();

                            String playerStatsResultJson = NXJsonUtil.toJsonString(playerStats);
                            ToyLog.d("playerStatsResultJson :" + playerStatsResultJson);
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_STATS", playerStatsResultJson);

                            if (listener != null)
                                listener.onResult(SUCCESS, "", bundle);
                        } else {
                            ToyLog.d("player stats is null");
                            if (listener != null)
                                listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_NULL, STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                        }


                    } else {
                        ToyLog.d("get player stats error message:" + loadPlayerStatsResult.getStatus().getStatusMessage());
                        if (listener != null)
                            listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_FAIL, loadPlayerStatsResult.getStatus().getStatusMessage(), null);
                    }
                }
            });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }

    }

    /**
     * Shared catch path for the API methods. It rebuilds the client from the stored activity, so
     * isConnected is false until login connects again. The listener, if any, is told NOT_CONNECTED
     * whatever the exception was.
     */
    private void onExecutionError(Exception e, NPAuthListener listener) {
        ToyLog.d("Failed GPG. exception:" + e.toString());

        createApiClient(activity);

        if (listener != null)
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }


    /**
     * Holder serialized by NXJsonUtil.toJsonString in loadAchievementData. Its single field
     * carries the copied achievement list.
     */
    public class NPGPlusAcheivementResult {
        public List<NPGoogleGameAchievement> achievements;
    }

    /**
     * Holder serialized in loadCurrentPlayerLeaderboardScore. Its single field carries the copied
     * score.
     */
    public class NPGPlusLeaderboardScoreResult {
        public NPGoogleGameLeaderboardScore score;
    }

}
