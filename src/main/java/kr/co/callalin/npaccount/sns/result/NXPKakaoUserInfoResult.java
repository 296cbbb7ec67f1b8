/*
 * Result of a GetKakaoUserInfo request that exposes an NXPKakaoUserInfo directly as its result
 * instead of wrapping it in a nested ResultSet.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;

public class NXPKakaoUserInfoResult extends NXToyResult {

    public NXPKakaoUserInfoResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoUserInfoResult(int code, String message) {
        this(code, message, "");
    }

    public NXPKakaoUserInfoResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.GetKakaoUserInfo.getValue());
    }

    public NXPKakaoUserInfo result;
    {
        // Created in the initializer so result is non-null whichever constructor is used.
        this.result = new NXPKakaoUserInfo();
    }
}
