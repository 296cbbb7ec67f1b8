package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

public interface NXPMailboxListener {
    /**
     * mailbox result listener
     * @param result NXToyMailboxResult
     */
    public void onResult(NXToyMailboxResult result);
}
