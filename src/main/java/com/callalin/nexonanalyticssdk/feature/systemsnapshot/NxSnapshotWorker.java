/*
 * A Runnable that builds a system snapshot log from the app context and enqueues it on the message
 * handler thread's inner-log queue. It skips the enqueue when the body cannot be built. Its period
 * and unit (10 minutes by default) are settings held for whoever schedules it; run does not read
 * them.
 */
package com.callalin.nexonanalyticssdk.feature.systemsnapshot;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSnapshotWorker implements Runnable {

    private int snapshotPeriod = 10;
    private TimeUnit snapshotTimeType = TimeUnit.MINUTES;

    public int getSnapshotPeriod() {
        return snapshotPeriod;
    }

    public void setSnapshotPeriod(int snapshotPeriod) {
        this.snapshotPeriod = snapshotPeriod;
    }

    public TimeUnit getSnapshotTimeType() {
        return snapshotTimeType;
    }

    public void setSnapshotTimeType(TimeUnit snapshotTimeType) {
        this.snapshotTimeType = snapshotTimeType;
    }

    @Override
    public void run() {

        NxSystemSnapshotLog systemSnapshotLog = new NxSystemSnapshotLog();

        // The context is fetched from NxContextManager on each run rather than kept in a field, so
        // every snapshot uses whatever context is current at that moment.
        if(!systemSnapshotLog.createSystemSnapshotBody(NxContextManager.getInstance().getContext())) {
            return;
        }

        // Enqueue Inner Log
        NxMsgHandlerThread.getInstance().enqueueInnerLog(systemSnapshotLog);

        NxLogcat.d(NxSnapshotWorker.class.getSimpleName() + " is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());
    }
}
