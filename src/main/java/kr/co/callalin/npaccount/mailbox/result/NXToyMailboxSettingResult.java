/*
 * Result of a mailbox setting request. It carries NXToyResult's code and messages plus a ResultSet
 * with the icon URL and the account, character and note setting objects. Constructors that take no
 * tag use the GetMailboxSettingInfo request tag.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyMailboxSettingResult extends NXToyResult {


    /**
     * The ResultSet is created eagerly, but its four fields start out null until something assigns
     * them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Defaults to code 0 with empty messages.
     */
    public NXToyMailboxSettingResult() {
        this(0, "", "");
    }

    public NXToyMailboxSettingResult(int resultCode, String resultMessage) {
        this(resultCode, resultMessage, "");
    }

    public NXToyMailboxSettingResult(int resultCode, String resultMessage, String detailMessage) {
        super(resultCode, resultMessage, detailMessage, NXToyRequestTag.GetMailboxSettingInfo.getValue());
    }

    public NXToyMailboxSettingResult(int resultCode, String resultMessage, String detailMessage, int requestTag) {
        super(resultCode, resultMessage, detailMessage, requestTag);
    }

    /**
     * Non-static inner class, so each ResultSet is tied to its enclosing setting result.
     */
    public class ResultSet extends NXClassInfo {

        /** Mailbox icon URL */
        public String iconUrl;

        /** Account Mailbox Setting information */
        public NXToyMailboxAccountSettingInfo account;

        /** Character Mailbox Setting information */
        public NXToyMailboxCharacterSettingInfo character;

        /** Note Mailbox Setting information */
        public NXToyMailboxNoteSettingInfo note;
    }
}
