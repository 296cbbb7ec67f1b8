package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the user's Amazon (Twitch) account has Twitch Prime.
 */
public class NXPToyTwitchPrimeMembershipResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public boolean isPrimeMember;
    }

    public NXPToyTwitchPrimeMembershipResult() {
        super();
    }

    public NXPToyTwitchPrimeMembershipResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
