package kr.co.callalin.npaccount.mailbox.internal.model;

import java.util.HashSet;
import java.util.Set;

import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSortType;
import kr.co.callalin.npaccount.mailbox.NXPMailboxType;

/**
 * Paging state for one mailbox query. It holds the request fields copied once from
 * NXPMailboxQueryInfo and a set of the last keys already used.
 */
public class MailboxQueryInfo {

    /**
     * 메일 조회 요청 시 지정된 메일함 종류.
     * <pre>the mailbox type specified in the mail query request.</pre>
     */
    public final NXPMailboxType mailboxType;

    /**
     * 메일 조회 요청 시 지정된 정렬 기준.
     * <pre>The sort type specified in the mail query request.</pre>
     */

    public final NXPMailboxSortType sortType;

    /**
     * 한 번에 조회하는 메일 개수.
     * <pre>Number of mails to query at one time.</pre>
     */

    public final int pageSize;

    /**
     * 조회 시 사용되었던 마지막 키.
     * <pre>The last keys used when querying.</pre>
     */

    private Set<String> lastKeysSet;

    /**
     * The three values are copied, so reassigning fields on the source object later does not
     * change this query. The key set starts empty.
     */
    public MailboxQueryInfo(NXPMailboxQueryInfo mailboxQueryInfo) {
        this.mailboxType = mailboxQueryInfo.mailboxType;
        this.sortType = mailboxQueryInfo.sortType;
        this.pageSize = mailboxQueryInfo.pageSize;

        lastKeysSet = new HashSet<>();
    }

    public boolean containsLastKeys(String key) {
        return lastKeysSet.contains(key);
    }

    /**
     * Adding a key that is already present leaves the set unchanged.
     */
    public void addLastKeys(String key) {
        lastKeysSet.add(key);
    }

    @Override
    public String toString() {
        return super.toString() +
                " mailboxType : " + mailboxType +
                ", sortType : " + sortType +
                ", pageSize : " + pageSize +
                ", lastKeysSet : " + lastKeysSet;
    }
}
