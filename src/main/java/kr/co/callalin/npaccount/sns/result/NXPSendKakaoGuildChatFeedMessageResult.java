/*
 * Result for a SendKakaoGuildChatFeedMessage request that adds no fields to NXToyResult; the
 * constructors chain so the SendKakaoGuildChatFeedMessage tag is always passed to super.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPSendKakaoGuildChatFeedMessageResult extends NXToyResult {

    public NXPSendKakaoGuildChatFeedMessageResult() {
        // A success code with empty message and error data is the default outcome.
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPSendKakaoGuildChatFeedMessageResult(int code, String message) {
        this(code, message, "");
    }

    public NXPSendKakaoGuildChatFeedMessageResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.SendKakaoGuildChatFeedMessage.getValue());
    }
}
