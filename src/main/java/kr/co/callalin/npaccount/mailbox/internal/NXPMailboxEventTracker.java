/*
 * Owns the background polling thread for mailbox events as a process-wide singleton.
 * startEventTracking creates a HandlerThread and a PollingHandler wired to the CallbackHandler
 * made by setMailBoxNewEventPollingReceiver, then seeds the two polling loops. stopEventTracking
 * quits the thread and detaches the callback. The receiver must be set before starting, because
 * PollingHandler keeps the CallbackHandler it is given at construction.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.callalin.core.toylog.ToyLog;

public class NXPMailboxEventTracker {
    private static final int POLLING_REQUEST_START_DELAY_TIME_MS = 1000 * 3;
    private static final int PING_REQUEST_START_DELAY_TIME_MS = 1000 * 5;

    private boolean isRunningTask = false;
    private HandlerThread pollingThread;
    private PollingHandler pollingHandler;
    private CallbackHandler callbackHandler;

    private NXPMailboxEventTracker() {
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily and thread-safely under Java class-initialization rules.
     */
    private static class LazyHolder {
        private static final NXPMailboxEventTracker INSTANCE = new NXPMailboxEventTracker();
    }

    public static NXPMailboxEventTracker getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void setMailBoxNewEventPollingReceiver(MailboxNewMessagePollingReceiver listener) {
        callbackHandler = new CallbackHandler(listener);
    }

    public boolean isRunningTask() {
        return isRunningTask;
    }

    public void startEventTracking(long npsn, String npToken, String characterId) {
        ToyLog.d("[mailbox] startEventTracking...");
        pollingThread = new HandlerThread("Mailbox Polling Thread", Process.THREAD_PRIORITY_BACKGROUND);
        pollingThread.start();
        pollingHandler = new PollingHandler(pollingThread.getLooper(), callbackHandler);

        Message message = Message.obtain();
        message.what = PollingHandler.MSG_CHECK_NEW_MESSAGE;
        message.obj = new PollingRequestParameter(npsn, npToken, characterId);
        // New-mail checks start after 3 seconds and enter-mail requests after 5 seconds; each then
        // reschedules itself in PollingHandler.
        pollingHandler.sendMessageDelayed(message, POLLING_REQUEST_START_DELAY_TIME_MS);


        Message message1 = Message.obtain();
        message1.what = PollingHandler.MSG_ENTER_MAIL;
        message1.obj = new PollingRequestParameter(npsn, npToken, characterId);
        pollingHandler.sendMessageDelayed(message1, PING_REQUEST_START_DELAY_TIME_MS);

        isRunningTask = true;
    }

    public void stopEventTracking() {
        ToyLog.d("[mailbox] stopEventTracking...");
        HandlerThread thread = pollingThread;
        pollingThread = null;

        if (thread != null) {
            // Quitting the looper stops delivery of the rescheduled messages, which ends both
            // loops.
            thread.quit();
        }

        PollingHandler handler = pollingHandler;
        pollingThread = null;
        if (handler != null) {
            handler.clear();
        }

        isRunningTask = false;
    }
}
