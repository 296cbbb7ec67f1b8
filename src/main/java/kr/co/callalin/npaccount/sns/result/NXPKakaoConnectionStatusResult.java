/*
 * Result of a GetKakaoConnectionStatus request, whose only payload value is a connected flag held
 * in a ResultSet made by the instance initializer.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPKakaoConnectionStatusResult extends NXToyResult {

    public NXPKakaoConnectionStatusResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoConnectionStatusResult(int code, String message) {
        this(code, message, "");
    }

    public NXPKakaoConnectionStatusResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.GetKakaoConnectionStatus.getValue());
    }

    public ResultSet result;
    /**
     * Unlike the sibling result sets, it does not extend NXClassInfo.
     */
    public static class ResultSet {
        /**
         * False by default, so a fresh result reads as not connected.
         */
        public boolean isConnected;
    }

    {
        this.result = new ResultSet();
    }
}
