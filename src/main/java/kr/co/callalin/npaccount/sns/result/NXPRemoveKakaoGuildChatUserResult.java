/*
 * Result for a RemoveKakaoGuildChatUser request, with no payload of its own; the no-argument and
 * two-argument constructors supply success or empty-string defaults and delegate to the tagged
 * three-argument one.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPRemoveKakaoGuildChatUserResult extends NXToyResult {

    public NXPRemoveKakaoGuildChatUserResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPRemoveKakaoGuildChatUserResult(int code, String message) {
        this(code, message, "");
    }

    public NXPRemoveKakaoGuildChatUserResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.RemoveKakaoGuildChatUser.getValue());
    }
}
