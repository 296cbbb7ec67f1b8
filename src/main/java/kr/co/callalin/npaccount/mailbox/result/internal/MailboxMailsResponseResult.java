/*
 * Carries the answer to a mailbox mail-list request: the mails as a list of JSON objects and a
 * lastKeys object, beside the error code, text, detail and request tag from NXToyResult.
 */
package kr.co.callalin.npaccount.mailbox.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailboxMailsResponseResult extends NXToyResult {
    /**
     * Both fields start empty rather than null, whichever constructor is used.
     */
    public List<JSONObject> mails = new ArrayList();
    public JSONObject lastKeys = new JSONObject();

    public MailboxMailsResponseResult() {
        super(0, "", "");
    }

    public MailboxMailsResponseResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    public MailboxMailsResponseResult(int errorCode, String errorText) {
        // The shorter forms fill a missing detail with an empty string and the request tag with 0.
        this(errorCode, errorText, "", 0);
    }

    public MailboxMailsResponseResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }
}
