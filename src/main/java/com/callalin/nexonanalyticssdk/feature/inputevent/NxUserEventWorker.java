/*
 * Connects an activity to the touch buffer in NxDisplayEventInfo and flushes that buffer into the
 * log queue. setWindowCallback wraps the window's existing callback in an NxWindowCallback, and
 * addOnLayoutChangeListener watches the decor view so that each changed layout flushes pending
 * touches and then reloads display info. run and enqueueUserEventLog turn each buffered chunk into
 * an NxUserEventLog handed to NxMsgHandlerThread. The static entry points return early while the
 * touch flag is off, and the layout path also returns while NxStateManager reports a state below
 * 2.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.callalin.nexonanalyticssdk.callback.NxWindowCallback;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.log.NxUserEventLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NxUserEventWorker implements Runnable {
    /**
     * Default period of 15 seconds, exposed through the getters and setters below.
     */
    private int userEventPeriod = 15;
    private TimeUnit userEventTimeType = TimeUnit.SECONDS;

    public int getUserEventPeriod() {
        return userEventPeriod;
    }

    public void setUserEventPeriod(int userEventPeriod) {
        this.userEventPeriod = userEventPeriod;
    }

    public TimeUnit getUserEventTimeType() {
        return userEventTimeType;
    }

    public void setUserEventTimeType(TimeUnit userEventTimeType) {
        this.userEventTimeType = userEventTimeType;
    }

    public static void setWindowCallback(Activity activity) {
        NxLogcat.i("Set NxWindow Callback!");

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in setWindowCallback");
            return;
        }

        // The previous callback is passed into the wrapper, so calling this twice on one activity
        // wraps the wrapper again.
        Window window = activity.getWindow();
        Window.Callback callback = window.getCallback();
        window.setCallback(new NxWindowCallback(callback));
    }

    public static void addOnLayoutChangeListener(Activity activity) {
        // Registration is refused before the state reaches 2. The listener repeats both checks on
        // every callback because the state and the flag can change after it is attached.
        if(NxStateManager.getInstance().getCurrentState()<2){
            NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
            return;
        }

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }

        NxLogcat.i("Add Layout Change Listener!");

        View decorView = activity.getWindow().getDecorView();
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(NxStateManager.getInstance().getCurrentState()<2){
                    NxLogcat.e("NexonAnalyticsSDK is not Initialize!");
                    return;
                }

                if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
                    NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
                    return;
                }

                NxLayoutConfiguration prevLayoutConfiguration = NxDisplayEventInfo.getInstance().getPrevLayoutConfiguration();
                // A change is assumed when no configuration is stored or when compareToValues
                // returns false for the eight bounds. The new configuration is stored first, so
                // the next callback with the same bounds takes the unchanged branch.
                if (prevLayoutConfiguration == null || !prevLayoutConfiguration.compareToValues(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)) {
                    NxLayoutConfiguration layoutConfiguration = new NxLayoutConfiguration(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                    NxDisplayEventInfo.getInstance().setPrevLayoutConfiguration(layoutConfiguration);

                    NxLogcat.i("Change Layout config : " + layoutConfiguration.toString());

                    // Flush events collected under the old layout before reloading display info
                    enqueueUserEventLog();
                    NxDisplayEventInfo.getInstance().loadDisplayInfo(layoutConfiguration);
                } else {
                    NxLogcat.d("Unchanged layout configuration!");
                }
            }
        });
    }

    public static void enqueueUserEventLog() {
        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }

        // This call drains the buffer, so each touch is sent once even when run and the layout
        // listener both reach this method.
        List<Map<String, Object>> inputBody = NxDisplayEventInfo.getInstance().getInputEventSequeceBodies();

        if (inputBody == null) {
            return;
        }

        // One log per chunk, in chunk order, so each log carries at most 20 touches.
        for (int i = 0; i < inputBody.size(); i++) {
            NxUserEventLog eventLog = new NxUserEventLog();
            eventLog.setLogBody(inputBody.get(i));
            NxMsgHandlerThread.getInstance().enqueueInnerLog(eventLog);

            NxLogcat.i("enqueueUserEventLog(), Touch event Log is inserted in Database. EventLog enqueue Count : " + (i + 1));
        }

        NxLogcat.d("NxUserEventLog, Current Thread : " + Thread.currentThread().getName());
    }

    @Override
    public void run() {
        enqueueUserEventLog();
    }
}
