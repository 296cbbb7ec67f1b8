/*
 * Follows activity lifecycle events to track the foreground activity and whether it is visible,
 * and to mark the first entry into the game screen. Creation records the activity in
 * NxDisplayEventInfo and hooks user input and layout changes on it. Pause and resume flip the
 * visible flag in NxStateManager. Create, start and resume each call enterGameScreen, which acts
 * only once the state level reaches 2.
 */
package com.callalin.nexonanalyticssdk.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        NxLogcat.i("onActivityCreated:" + activity.getLocalClassName());

        NxDisplayEventInfo.getInstance().setCurrentActivity(activity);
        NxUserEventWorker.setWindowCallback(activity);
        NxUserEventWorker.addOnLayoutChangeListener(activity);

        enterGameScreen();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        NxLogcat.i("onActivityDestroyed:" + activity.getLocalClassName());

        // Clears only when the destroyed activity is still the current one, so destroying an older
        // activity after a newer one was created keeps the newer reference.
        if (NxDisplayEventInfo.getInstance().getCurrentActivity() == activity) {
            NxDisplayEventInfo.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NxLogcat.i("onActivityPaused:" + activity.getLocalClassName());
        NxStateManager.getInstance().setActivityVisible(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        NxLogcat.i("onActivityResumed:" + activity.getLocalClassName());
        NxStateManager.getInstance().setActivityVisible(true);

        enterGameScreen();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        NxLogcat.i("onActivitySaveInstanceState:" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        NxLogcat.i("onActivityStarted:" + activity.getLocalClassName());

        enterGameScreen();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        NxLogcat.i("onActivityStopped:" + activity.getLocalClassName());
    }

    public void enterGameScreen() {
        NxLogcat.i("invoke enterGameScreen()");

        // Below level 2 nothing is marked, and a later start or resume tries again.
        if (NxStateManager.getInstance().getCurrentState() < 2) {
            NxLogcat.i("Current State level is " + NxStateManager.getInstance().getCurrentState());
            return;
        }

        if (NxLogInfo.getInstance().isEnterGameScreen() == false) {
            NxLogcat.i("set EnterGameScreen flag!");

            // The flag is set before the stage log and the scheduler start, so calls from start
            // and resume after the first one do nothing.
            NxLogInfo.getInstance().setEnterGameScreen(true);

            // The stage 5 log and the scheduler start happen only on the call that flips the flag.
            NxInternalStage.getInstance().sendInternalStageLog(5,
                    "It has been enter game screen for the first time.");

            NxMsgHandlerThread.getInstance().startScheduler();
        }
    }
}
