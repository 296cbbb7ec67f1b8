/*
 * Receives the new-mail event sets that CallbackHandler delivers on the main thread.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

public interface MailboxNewMessagePollingReceiver {
    void onReceiveEvent(final NXPMailboxEventSet event);
}
