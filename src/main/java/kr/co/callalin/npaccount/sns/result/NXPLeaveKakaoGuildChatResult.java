/*
 * Result for a LeaveKakaoGuildChat request that carries only what NXToyResult holds; every
 * constructor funnels into the three-argument one that sets the LeaveKakaoGuildChat tag.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPLeaveKakaoGuildChatResult extends NXToyResult {

    public NXPLeaveKakaoGuildChatResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPLeaveKakaoGuildChatResult(int code, String message) {
        // Fills error data with an empty string.
        this(code, message, "");
    }

    public NXPLeaveKakaoGuildChatResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.LeaveKakaoGuildChat.getValue());
    }
}
