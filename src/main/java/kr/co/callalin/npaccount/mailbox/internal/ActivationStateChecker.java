package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Application;

/**
 * Tracks whether the app is in the foreground and whether mailbox events may be delivered now.
 */
public interface ActivationStateChecker extends Application.ActivityLifecycleCallbacks {
    /**
     * To check the application to activated.
     * @return True if the application is activated, otherwise false.
     */
    boolean isActivated();


    /**
     * To check the {@linkplain CallbackHandler} to receive callback
     * @return True if events can be received, otherwise false.
     */
    boolean canReceiveEvent();
}
