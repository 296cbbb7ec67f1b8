package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * getPushPolicy's answer: the user's push agreements.
 */
public class NXToyGetPushPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetPushPolicyResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXToyGetPushPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public NXPPushPolicies policies;
    }
}
