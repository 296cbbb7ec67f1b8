package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.android.sns.google.NPGoogleGameLeaderboardScore;

/**
 * The current player's score on a leaderboard (NPGoogleGame's score, read back from its JSON); score is null when
 * the player has none there.
 */
public class NXToyLeaderboardScoreResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public NPGoogleGameLeaderboardScore score;
    }
}
