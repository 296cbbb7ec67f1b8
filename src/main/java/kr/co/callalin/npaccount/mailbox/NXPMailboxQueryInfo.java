/*
 * Query parameters holding a mailbox type, a sort type and a page size. Each field is public and
 * also has a getter and setter, so direct writes and setter calls change the same state. Only the
 * type is set by the constructor.
 */
package kr.co.callalin.npaccount.mailbox;

public class NXPMailboxQueryInfo {
    public NXPMailboxType mailboxType;

    /**
     * Stays null unless set.
     */
    public NXPMailboxSortType sortType;

    /**
     * Stays 0 unless set. No range is enforced here.
     */
    public int pageSize;

    public NXPMailboxQueryInfo(NXPMailboxType mailboxType) {
        this.mailboxType = mailboxType;
    }

    public NXPMailboxType getMailboxType() {
        return mailboxType;
    }

    public void setMailboxType(NXPMailboxType mailboxType) {
        this.mailboxType = mailboxType;
    }

    public NXPMailboxSortType getSortType() {
        return sortType;
    }

    public void setSortType(NXPMailboxSortType sortType) {
        this.sortType = sortType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mailboxType :");
        builder.append(" ");
        builder.append(mailboxType);
        builder.append(", ");

        builder.append("sortType :");
        builder.append(" ");
        builder.append(sortType);
        builder.append(", ");

        builder.append("pageSize :");
        builder.append(" ");
        builder.append(pageSize);
        return builder.toString();
    }
}
