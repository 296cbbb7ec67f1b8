/*
 * Payload-free result for a JoinKakaoGuildChat request; each constructor ends in the
 * three-argument one, which always passes the JoinKakaoGuildChat tag.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPJoinKakaoGuildChatResult extends NXToyResult {

    public NXPJoinKakaoGuildChatResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPJoinKakaoGuildChatResult(int code, String message) {
        // Error data defaults to an empty string, not null.
        this(code, message, "");
    }

    public NXPJoinKakaoGuildChatResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.JoinKakaoGuildChat.getValue());
    }
}
