/*
 * Tracks one main activity, chosen by the subclass's isMainActivity test, with two separate flags.
 * Start and stop set isActivated, while resume and pause set canReceiveEvent. So a main activity
 * that is started but paused reports activated yet unable to receive events. Other activities
 * never change either flag.
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;

public abstract class EngineActivationStateChecker extends NXPActivityLifecycleCallbackAdapter implements ActivationStateChecker {

    private boolean isMainActivityActivate = false;
    private boolean canReceiveCallback;

    @Override
    public void onActivityStarted(Activity activity) {
        if (isMainActivity(activity)) {
            isMainActivityActivate = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isMainActivity(activity)) {
            isMainActivityActivate = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMainActivity(activity)) {
            canReceiveCallback = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMainActivity(activity)) {
            canReceiveCallback = false;
        }
    }

    @Override
    public boolean isActivated() {
        return isMainActivityActivate;
    }

    @Override
    public boolean canReceiveEvent() {
        return canReceiveCallback;
    }


    /**
     * Package-private, so only subclasses in this package can supply the main-activity test.
     */
    abstract boolean isMainActivity(Activity activity);
}
