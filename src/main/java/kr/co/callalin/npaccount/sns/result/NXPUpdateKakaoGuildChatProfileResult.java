/*
 * Result for an UpdateKakaoGuildChatProfile request, carrying just NXToyResult's code, message and
 * error data.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPUpdateKakaoGuildChatProfileResult extends NXToyResult {

    public NXPUpdateKakaoGuildChatProfileResult() {
        // Starts as a success with empty strings; the other constructors let a caller report an
        // error code.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPUpdateKakaoGuildChatProfileResult(int code, String message) {
        this(code, message, "");
    }

    public NXPUpdateKakaoGuildChatProfileResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.UpdateKakaoGuildChatProfile.getValue());
    }
}
