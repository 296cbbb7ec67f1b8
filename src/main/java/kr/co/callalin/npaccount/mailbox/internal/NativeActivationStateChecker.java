/*
 * Treats the application as active while at least one activity is started, by counting start and
 * stop callbacks. isActivated and canReceiveEvent both return that one flag. Example: A starts
 * (count 1, active), B starts (2), A stops (1, still active), B stops (0, inactive).
 */
package kr.co.callalin.npaccount.mailbox.internal;

import android.app.Activity;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.toylog.ToyLog;

public class NativeActivationStateChecker extends NXPActivityLifecycleCallbackAdapter implements ActivationStateChecker {
    private boolean isApplicationActivated;
    private int activityStartCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        activityStartCount++;

        if (activityStartCount == 1) {
            isApplicationActivated = true;
            ToyLog.d("[mailbox] Application did started");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStartCount--;
        // Clamps at zero so an unmatched stop cannot push the count negative.
        if (activityStartCount < 0) activityStartCount = 0;

        if (activityStartCount == 0) {
            ToyLog.d("[mailbox] Application did stopped");
            isApplicationActivated = false;
        }
    }

    @Override
    public boolean isActivated() {
        return isApplicationActivated;
    }

    @Override
    public boolean canReceiveEvent() {
        return isApplicationActivated;
    }
}
