/*
 * Holds an npsn and a token and compares by value: equals and hashCode both use the pair, so two
 * users with the same pair hash alike.
 */
package kr.co.callalin.npaccount.mailbox.internal.model;

import com.callalin.core.util.NXJsonUtil;

import java.util.Arrays;

public class MailboxUser {

    public final long npsn;
    public final String npToken;

    public MailboxUser(long npsn, String npToken) {
        this.npsn = npsn;
        this.npToken = npToken == null ? "" : npToken;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{npsn, npToken});
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MailboxUser)) return false;
        if (this == obj) return true;

        MailboxUser user = (MailboxUser) obj;

        // npToken cannot be null here because the constructor turns a null token into an empty
        // string.
        return npsn == user.npsn && this.npToken.equals(user.npToken);
    }
}
