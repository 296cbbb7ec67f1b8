/*
 * Immutable values shared by both polling requests; the same instance is reused each round through
 * the copied message.
 */
package kr.co.callalin.npaccount.mailbox.internal;

public class PollingRequestParameter {
    public final long npsn;
    public final String npToken;
    public final String characterId;

    public PollingRequestParameter(long npsn, String npToken, String characterId) {
        this.npsn = npsn;
        this.npToken = npToken;
        this.characterId = characterId;
    }
}
