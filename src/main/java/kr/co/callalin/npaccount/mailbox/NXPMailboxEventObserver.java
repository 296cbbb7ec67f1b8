package kr.co.callalin.npaccount.mailbox;

/**
 * Called with the set of mailboxes that have new events.
 */
public interface NXPMailboxEventObserver {
    /**
     * observe mailbox new event
     * @param eventSet NXPMailboxEventSet
     */
    public void onNewMail(NXPMailboxEventSet eventSet);
}
