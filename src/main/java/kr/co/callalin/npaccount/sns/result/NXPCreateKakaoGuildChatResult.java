/*
 * Holds the outcome of a CreateKakaoGuildChat request: the constructors chain down to the
 * three-argument form, which tags the NXToyResult, and a ResultSet carries the guild chat id and
 * game world id.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPCreateKakaoGuildChatResult extends NXToyResult {

    public NXPCreateKakaoGuildChatResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXPCreateKakaoGuildChatResult(int code, String message) {
        this(code, message, "");
    }

    public NXPCreateKakaoGuildChatResult(int code, String message, String errorData) {
        super(code, message, errorData, NXToyRequestTag.CreateKakaoGuildChat.getValue());
    }

    public ResultSet result;

    public static class ResultSet extends NXClassInfo {
        public String guildChatId;
        public String gameWorldId;

        public ResultSet() {
            super();
        }
    }

    {
        // Runs once per instance, right after super() returns, so result is non-null before any
        // constructor body continues.
        this.result = new ResultSet();
    }
}
