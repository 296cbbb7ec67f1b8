/*
 * Reports a mailbox new-message answer through the ACCOUNT, CHARACTER and NOTE flags, together
 * with the error fields inherited from NXToyResult.
 */
package kr.co.callalin.npaccount.mailbox.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

public class MailboxNewMessageResponseResult extends NXToyResult {
    public boolean ACCOUNT;
    public boolean CHARACTER;
    public boolean NOTE;

    public MailboxNewMessageResponseResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    public MailboxNewMessageResponseResult() {
        // Success default: code 0, empty texts, tag 0; the three flags stay false until set.
        this(0, "", "", 0);
    }

    public MailboxNewMessageResponseResult(int errorCode, String errorText) {
        this(errorCode, errorText, "", 0);
    }

    public MailboxNewMessageResponseResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }
}
