/*
 * Delivers new-mail event sets from the polling thread to a receiver on the main thread.
 * PollingHandler sends MSG_RECEIVE_NEW_MAIL messages here, and handleMessage passes each
 * NXPMailboxEventSet to the receiver, which is held weakly.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.callalin.core.toylog.ToyLog;

import java.lang.ref.WeakReference;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

public class CallbackHandler extends Handler {
    static final int MSG_RECEIVE_NEW_MAIL = 12470;

    /**
     * Held weakly so this handler does not keep the receiver alive. Once the receiver has been
     * collected, incoming events are dropped.
     */
    private WeakReference<MailboxNewMessagePollingReceiver> weakMailboxNewMessagePollingReceiver;

    public CallbackHandler(MailboxNewMessagePollingReceiver listener) {
        super(Looper.getMainLooper());
        weakMailboxNewMessagePollingReceiver = new WeakReference<MailboxNewMessagePollingReceiver>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_RECEIVE_NEW_MAIL) {
            if (!(msg.obj instanceof NXPMailboxEventSet)) {
                ToyLog.e("msg.obj is not instanceof NXPMailboxEventSet");
                return;
            }

            NXPMailboxEventSet eventSet = (NXPMailboxEventSet) msg.obj;
            MailboxNewMessagePollingReceiver listener = weakMailboxNewMessagePollingReceiver.get();
            if (listener != null) {
                listener.onReceiveEvent(eventSet);
            }
        }
    }
}
