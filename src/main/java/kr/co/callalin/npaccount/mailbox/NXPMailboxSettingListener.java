/*
 * Single-method callback through which an NXToyMailboxSettingResult is handed back to the caller.
 */
package kr.co.callalin.npaccount.mailbox;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

public interface NXPMailboxSettingListener {
    void onResult(NXToyMailboxSettingResult result);
}
