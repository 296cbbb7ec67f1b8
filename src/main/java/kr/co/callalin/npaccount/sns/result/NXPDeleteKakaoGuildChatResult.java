/*
 * Result for a DeleteKakaoGuildChat request, with no payload beyond the code, message and error
 * data kept by NXToyResult.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPDeleteKakaoGuildChatResult extends NXToyResult {

    public NXPDeleteKakaoGuildChatResult() {
        // Defaults to the success code with empty message and error data.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPDeleteKakaoGuildChatResult(int code, String message) {
        this(code, message, "");
    }

    public NXPDeleteKakaoGuildChatResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.DeleteKakaoGuildChat.getValue());
    }
}
