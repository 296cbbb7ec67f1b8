/*
 * Wraps the game-platform provider from NXPProviderManager behind one process-wide instance. Each
 * provider callback becomes an NXToyResult, or one of its subclasses, tagged with an
 * NXToyRequestTag and handed to the caller's NPListener. Every public method looks the provider up
 * again on each call, so the manager caches nothing and shares no mutable state between calls.
 * connect, disconnect and logout report 90200 when no provider exists. The achievement,
 * leaderboard, capture and stats operations first pass through isNotConnected, so connect must
 * have succeeded before any of them reach the provider; the load operations then parse JSON
 * strings from the callback Bundle into typed result sets.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyAchievementsResult;
import kr.co.callalin.npaccount.auth.result.NXToyGooglePlayerStatsResult;
import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyGooglePlayerStats;
import kr.co.callalin.toy.listener.NPListener;

public class NXPGameCenterManager {

    /**
     * Holder idiom: the JVM initialises this nested class only on the first getInstance call, and
     * class initialisation runs once, so exactly one manager is built even under concurrent first
     * calls.
     */
    private static class Singleton {
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }

    public static NXPGameCenterManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Starts a login through the provider. The listener receives the provider's code, with the
     * provider's detail string used for both errorText and errorDetail, tagged
     * ConnectGamePlatform. With no provider, it answers synchronously with 90200 and an empty
     * detail, and the activity is never touched.
     */
    public void connect(Activity activity, final NPListener listener) {
        final NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (googleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
            if(listener != null) {
                listener.onResult(new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.ConnectGamePlatform.getValue()));
            }
            return;
        }

        // runOnUiThread runs the login at once when already on the UI thread and posts it
        // otherwise, so connect may be called from any thread, and the listener can fire before or
        // after connect returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googleGame.login(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                        ToyLog.d("errorCode: " + errorCode + ", errorDetail:" + errorDetail);
                        if (listener != null) {
                            NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ConnectGamePlatform.getValue());
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs no Activity and calls the provider directly on the caller's thread with no UI-thread
     * hop. The result is tagged DisconnectGamePlatform, and 90200 is reported when no provider is
     * registered.
     */
    public void disconnect(final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (googleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
            if(listener != null) {
                listener.onResult(new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.DisconnectGamePlatform.getValue()));
            }
            return;
        }
        googleGame.disconnect(new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
                if (listener != null) {
                    NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.DisconnectGamePlatform.getValue());
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Same shape as disconnect, but it passes the activity through to the provider and tags
     * results LogoutGamePlatform. Unlike connect, it does not switch to the UI thread, so the
     * caller picks the thread.
     */
    public void logout(Activity activity, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (googleGame == null) {
            ToyLog.d("Unsupported type. NPGoogleGame provider not found.");
            if(listener != null) {
                listener.onResult(new NXToyResult(90200, "Google play game service is not supported.", "", NXToyRequestTag.LogoutGamePlatform.getValue()));
            }
            return;
        }
        googleGame.logout(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                ToyLog.d("errorCode:" + errorCode + ", errorDetail:" + errorDetail);
                if (listener != null) {
                    NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.LogoutGamePlatform.getValue());
                    listener.onResult(result);
                }
            }
        });
    }
    
    /**
     * Returns false when no provider is registered, otherwise whatever the provider reports. The
     * log prints the provider reference, which reads null when absent, next to the answer.
     */
    public boolean isConnected() {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();

        boolean isEnabledGamePlatform = false;

        if (googleGame != null) {
            isEnabledGamePlatform = googleGame.isConnected();
        }

        ToyLog.d("NPGoogleGame:" + googleGame + ", isEnabledGamePlatform " + isEnabledGamePlatform);

        return isEnabledGamePlatform;
    }

    /**
     * Guard shared by every post-connect operation below: true when the provider is missing or
     * reports not connected. Because of the short-circuit, a null provider never reaches
     * isConnected or any later call.
     */
    private boolean isNotConnected(NPGoogleGame googleGame) {
        return googleGame == null || !googleGame.isConnected();
    }

    /**
     * Opens the achievement screen. The GameServiceScreen tag is shared with both leaderboard
     * screens, so a listener cannot tell these three results apart by tag alone.
     */
    public void showAchievement(Activity activity, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.GameServiceScreen.getValue()));
            }
            return;
        }
        googleGame.showAchievement(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                }
            }
        });
    }

    /**
     * Fire-and-forget: when not connected it only logs, and when connected no listener is passed
     * on, so the caller gets no outcome either way.
     */
    public void setStepsAchievement(Activity activity, String achID, int steps) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }
        googleGame.setStepsAchievement(activity, achID, steps);
    }

    /**
     * Listener-reporting form of setStepsAchievement. It sends 90611 tagged
     * SetStepsAchievementImmediate when not connected; otherwise it relays the provider's code and
     * detail.
     */
    public void setStepsAchievementImmediate(Activity activity, String achID, int steps, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
            }
            return;
        }
        googleGame.setStepsAchievementImmediate(activity, achID, steps, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SetStepsAchievementImmediate.getValue()));
                }
            }
        });

    }

    /**
     * Same silent guard as setStepsAchievement; achID goes to the provider unchecked, including
     * null or empty values.
     */
    public void unlockAchievement(Activity activity, String achID) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }
        googleGame.unlockAchievement(activity, achID);
    }

    /**
     * Reports 90611 tagged UnlockAchievementImmediate when not connected; otherwise it relays the
     * provider's outcome under the same tag.
     */
    public void unlockAchievementImmediate(Activity activity, String achID, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.UnlockAchievementImmediate.getValue()));
            }
            return;
        }
        googleGame.unlockAchievementImmediate(activity, achID, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.UnlockAchievementImmediate.getValue()));
                }
            }
        });
    }

    /**
     * No check is made here on zero or negative amounts; incrementAmount reaches the provider
     * unchanged, and nothing is reported back.
     */
    public void incrementAchievement(Activity activity, String achID, int incrementAmount) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }
        googleGame.incrementAchievement(activity, achID, incrementAmount);
    }

    /**
     * Listener form of incrementAchievement, tagged IncrementAchievementImmediate on both the
     * not-connected path and the provider path.
     */
    public void incrementAchievementImmediate(Activity activity, String achID, int incrementAmount, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.IncrementAchievementImmediate.getValue()));
            }
            return;
        }

        googleGame.incrementAchievementImmediate(activity, achID, incrementAmount, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.IncrementAchievementImmediate.getValue()));
                }
            }
        });
    }

    /**
     * Every path builds an NXToyAchievementsResult, so a listener can rely on that type for this
     * call. On success, the KEY_ACH_LIST JSON is parsed into ResultSet, and errorCode keeps
     * whatever the no-argument constructor gave it. On failure, the provider's code is replaced by
     * 90605 with a localized text, while the provider's detail is kept in errorDetail.
     */
    public void loadAchievementData(final Activity activity, boolean forceReload, final NPListener listener) {

        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                NXToyAchievementsResult result = new NXToyAchievementsResult();
                result.errorCode = 90611;
                result.errorText = "Not connected to google play game service.";
                result.errorDetail = "";
                result.requestTag = NXToyRequestTag.LoadAchievementData.getValue();
                listener.onResult(result);
            }
            return;
        }

        googleGame.loadAchievementData(activity, forceReload, new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                NXToyAchievementsResult result = new NXToyAchievementsResult();
                result.requestTag = NXToyRequestTag.LoadAchievementData.getValue();
                // Only the exact success code counts as success; every other code, whatever its
                // sign, takes the failure branch, which remaps it to 90605.
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String achievementString = keyDetail.getString("KEY_ACH_LIST");
                    result.result = NXJsonUtil.fromObject(achievementString, NXToyAchievementsResult.ResultSet.class);
                } else {
                    // The failure text comes from the locale manager rather than the provider, so
                    // it follows the app's locale; the application context is passed to avoid
                    // holding the activity in the lookup.
                    Context context = activity.getApplicationContext();
                    result.errorCode = 90605;
                    result.errorText = NXToyLocaleManager.getInstance(context).getStringEx(R.string.npres_load_achievement_data_fail, "");
                    result.errorDetail = errorDetail;
                }

                // The result, including the JSON parse on success, is built even with no listener;
                // only delivery is skipped.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Opens the screen listing all leaderboards, with the same guard and GameServiceScreen tag as
     * showAchievement.
     */
    public void showAllLeaderBoard(Activity activity, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.GameServiceScreen.getValue()));
            }
            return;
        }
        googleGame.showAllLeaderBoard(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                }
            }
        });
    }

    /**
     * Opens a single leaderboard; leaderboardID is forwarded unchecked.
     */
    public void showLeaderBoard(Activity activity, String leaderboardID, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.GameServiceScreen.getValue()));
            }
            return;
        }

        googleGame.showLeaderBoard(activity, leaderboardID, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GameServiceScreen.getValue()));
                }
            }
        });
    }

    /**
     * Silent when not connected. The score is a long, so values above the int range pass through
     * without narrowing.
     */
    public void submitScore(Activity activity, String leaderboardID, long score) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            ToyLog.d("Not connected to google play game service.");
            return;
        }
        googleGame.submitScore(activity, leaderboardID, score);
    }

    /**
     * Listener form of submitScore, tagged SubmitScoreImmediate on every path.
     */
    public void submitScoreImmediate(Activity activity, String leaderboardID, long score, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.SubmitScoreImmediate.getValue()));
            }
            return;
        }
        googleGame.submitScoreImmediate(activity, leaderboardID, score, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.SubmitScoreImmediate.getValue()));
                }
            }
        });
    }

    /**
     * timeSpan and collection are forwarded as plain ints with no range check here. Only the
     * not-connected and success paths deliver an NXToyLeaderboardScoreResult. A provider failure
     * arrives as a plain NXToyResult carrying the provider's own code, so a listener must check
     * the code before casting.
     */
    public void loadCurrentPlayerLeaderboardScore(final Activity activity, String leaderboardID, int timeSpan, int collection, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                NXToyLeaderboardScoreResult result = new NXToyLeaderboardScoreResult();
                result.errorCode = 90611;
                result.errorText = "Not connected to google play game service.";
                result.errorDetail = "";
                result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                listener.onResult(result);
            }
            return;
        }

        googleGame.loadCurrentPlayerLeaderboardScore(activity, leaderboardID, timeSpan, collection, new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorText, Bundle keyDetail) {
                // On success, result.result stays unset when NXStringUtil.isNotNull rejects the
                // KEY_PLAYER_SCORE string, so listeners must handle a success that carries no
                // score.
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyLeaderboardScoreResult result = new NXToyLeaderboardScoreResult();
                    result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                    String scoreString = keyDetail.getString("KEY_PLAYER_SCORE");
                    ToyLog.d("score json:" + scoreString);

                    if (NXStringUtil.isNotNull(scoreString)) {
                        result.result = NXJsonUtil.fromObject(scoreString, NXToyLeaderboardScoreResult.ResultSet.class);
                    }

                    // The success path copies the provider's code and text, and the same text
                    // fills errorDetail, so errorText carries whatever message the provider sent
                    // along with success.
                    result.errorCode = errorCode;
                    result.errorText = errorText;
                    result.errorDetail = errorText;

                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    // The provider's failure code is passed through unchanged here, unlike
                    // loadAchievementData, which remaps failures to 90605.
                    NXToyResult result = new NXToyResult();
                    result.errorCode = errorCode;
                    result.errorText = errorText;
                    result.errorDetail = errorText;
                    result.requestTag = NXToyRequestTag.LoadCurrentPlayerScore.getValue();
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Starts a screen capture, tagged ScreenCapture; it reports 90611 when not connected.
     */
    public void screenCapture(Activity activity, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                listener.onResult(new NXToyResult(90611,
                        "Not connected to google play game service.", "",
                        NXToyRequestTag.ScreenCapture.getValue()));
            }
            return;
        }

        // A caller waiting on the listener hears nothing after a successful capture, so no
        // completion signal can be relied on.
        googleGame.screenCapture(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                // Only failures are reported back to the caller.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.ScreenCapture.getValue()));
                    }
                }
            }
        });
    }

    /**
     * Needs no Activity. The not-connected and success paths yield an
     * NXToyGooglePlayerStatsResult, but a provider failure yields a plain NXToyResult with the
     * provider's code.
     */
    public void getPlayerStats(boolean forceReload, final NPListener listener) {
        NPGoogleGame googleGame = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (isNotConnected(googleGame)) {
            if (listener != null) {
                NXToyGooglePlayerStatsResult result = new NXToyGooglePlayerStatsResult(90611, "Not connected to google play game service.", "");
                result.requestTag = NXToyRequestTag.GetPlayerStats.getValue();
                listener.onResult(result);
            }
            return;
        }

        googleGame.getPlayerStats(forceReload, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle keyDetail) {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyGooglePlayerStatsResult result = new NXToyGooglePlayerStatsResult(errorCode, errorDetail, errorDetail);
                    result.requestTag = NXToyRequestTag.GetPlayerStats.getValue();

                    String playerStatsValue = keyDetail.getString("KEY_PLAYER_STATS");
                    ToyLog.d("playerStats json:" + playerStatsValue);

                    if (NXStringUtil.isNotNull(playerStatsValue)) {
                        // This writes into result.result, so it depends on the three-argument
                        // constructor having created that ResultSet. googlePlayerStats stays unset
                        // when isNotNull rejects the KEY_PLAYER_STATS string, while the result
                        // still carries the success code.
                        result.result.googlePlayerStats = NXJsonUtil.fromObject(playerStatsValue, NXToyGooglePlayerStats.class);
                    }

                    if (listener != null) {
                        listener.onResult(result);
                    }

                } else {
                    if (listener != null) {
                        NXToyResult result = new NXToyResult(errorCode, errorDetail, errorDetail, NXToyRequestTag.GetPlayerStats.getValue());
                        listener.onResult(result);
                    }
                }

            }
        });
    }
}
