/*
 * Result of a mailbox query. It adds to NXToyResult's code and messages a ResultSet that holds the
 * mail list and the last-keys string. Constructors that take no tag use the QueryMailbox request
 * tag.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToyMailboxResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    /**
     * Defaults to code 0 with empty result and detail messages.
     */
    public NXToyMailboxResult() {
        this(0, "", "");
    }

    public NXToyMailboxResult(int resultCode, String resultMessage) {
        this(resultCode, resultMessage, "");
    }

    public NXToyMailboxResult(int resultCode, String resultMessage, String detailMessage) {
        super(resultCode, resultMessage, detailMessage, NXToyRequestTag.QueryMailbox.getValue());
    }

    public NXToyMailboxResult(int resultCode, String resultMessage, String detailMessage, int requestTag) {
        super(resultCode, resultMessage, detailMessage, requestTag);
    }


    /**
     * ResultSet is a non-static inner class, so each instance belongs to an enclosing result;
     * mails starts as an empty list and lastKeys as "".
     */
    public class ResultSet extends NXClassInfo {

        /** 요청 결과 메일 목록 */
        public List<NXToyMail> mails = new ArrayList<>();

        /** 결과 메일 목록 조회를 위한 마지막 키 */
        public String lastKeys = "";
    }
}
