/*
 * Result of a ShowKakaoMessageSettings request; its ResultSet, created for every instance by the
 * initializer, holds whether messages are allowed.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPKakaoMessageSettingsResult extends NXToyResult {

    public NXPKakaoMessageSettingsResult() {
        // A no-argument result reports success with empty message and error data, then is tagged
        // through the three-argument constructor.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPKakaoMessageSettingsResult(int code, String message) {
        this(code, message, "");
    }

    public NXPKakaoMessageSettingsResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.ShowKakaoMessageSettings.getValue());
    }

    public ResultSet result;
    public static class ResultSet extends NXClassInfo {
        /**
         * Defaults to false until set.
         */
        public boolean isAllowedMessage;
    }

    {
        this.result = new ResultSet();
    }
}
