/*
 * Holds a mailbox settings answer: four flags for account, account-note, character and note mail,
 * an icon URL and a mailboxName JSON object, plus the inherited error fields.
 */
package kr.co.callalin.npaccount.mailbox.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

import org.json.JSONObject;

public class MailboxSettingResponseResult extends NXToyResult {
    public boolean useAccountMail;
    public boolean useAccountNoteMail;
    public boolean useCharacterMail;
    public boolean useNoteMail;
    public String iconUrl;
    /**
     * Starts as an empty object, while iconUrl has no default and stays null until assigned.
     */
    public JSONObject mailboxName = new JSONObject();

    public MailboxSettingResponseResult() {
        super(0, "", "");
    }

    public MailboxSettingResponseResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    public MailboxSettingResponseResult(int errorCode, String errorText) {
        // A missing detail becomes an empty string and the request tag becomes 0.
        this(errorCode, errorText, "", 0);
    }

    public MailboxSettingResponseResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }
}
