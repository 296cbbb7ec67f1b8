/*
 * Hands mailbox and mailbox-setting results to their listeners, with one overload per listener
 * type chosen by the argument's static type. A null listener makes either call a no-op, so the
 * result is dropped.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

public class MailboxResultDispatchUtil {
    public static void dispatchResult(NXPMailboxListener listener, NXToyMailboxResult result) {
        if (null != listener) {
            listener.onResult(result);
        }
    }

    public static void dispatchResult(NXPMailboxSettingListener listener, NXToyMailboxSettingResult result) {
        if (null != listener) {
            listener.onResult(result);
        }
    }
}
