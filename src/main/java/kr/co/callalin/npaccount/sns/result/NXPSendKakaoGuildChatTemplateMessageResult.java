/*
 * Result for a SendKakaoGuildChatTemplateMessage request with no extra payload; every path through
 * the constructors ends in a super call carrying the SendKakaoGuildChatTemplateMessage tag.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPSendKakaoGuildChatTemplateMessageResult extends NXToyResult {

    public NXPSendKakaoGuildChatTemplateMessageResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendKakaoGuildChatTemplateMessageResult(int code, String message) {
        // Only the error data is defaulted, to an empty string.
        this(code, message, "");
    }

    public NXPSendKakaoGuildChatTemplateMessageResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.SendKakaoGuildChatTemplateMessage.getValue());
    }
}
