package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/**
 * The Twitch Prime offers of the game, as the server describes them (each with its offerId).
 */
public class NXPToyTwitchPrimeOffersResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<Map<String, Object>> offers;
    }

    public NXPToyTwitchPrimeOffersResult() {
        super();
    }

    public NXPToyTwitchPrimeOffersResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
