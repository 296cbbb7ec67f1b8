/*
 * A Runnable that builds an SDK summary log and hands it to the message handler thread's inner-log
 * queue, plus a static helper that seeds the summary begin time in the database. run enqueues only
 * when the log body is built successfully. The period and time unit (3 minutes by default) are
 * settings for whoever schedules the worker; run itself never reads them.
 * initalizeSummaryBeginTime writes a begin time only when none is stored yet and stops the log
 * manager when the database throws.
 */
package com.callalin.nexonanalyticssdk.feature.summary;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.log.NxSummaryLog;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxLogSummaryWorker implements Runnable {

    /**
     * No bounds are checked here, so a zero or negative period reaches the scheduler unchanged.
     */
    private int summaryPeriod = 3;
    private TimeUnit summaryTimeType = TimeUnit.MINUTES;

    public int getSummaryPeriod() {
        return summaryPeriod;
    }

    public void setSummaryPeriod(int summaryPeriod) {
        this.summaryPeriod = summaryPeriod;
    }

    public TimeUnit getSummaryTimeType() {
        return summaryTimeType;
    }

    public void setSummaryTimeType(TimeUnit summaryTimeType) {
        this.summaryTimeType = summaryTimeType;
    }


    /**
     * Returns true when a begin time already exists or has just been stored. Returns false when
     * the current time reads 0 or the database throws.
     */
    public static boolean initalizeSummaryBeginTime() {

        NxLogInfo nxLogInfo = NxLogInfo.getInstance();
        NxDatabase nxDatabase = NxDatabase.getInstance(NxContextManager.getInstance().getContext());

        try {
            // A stored value of 0 means no summary window has started, so an existing begin time
            // is kept across repeated calls rather than reset.
            if(nxDatabase.getSummaryBeginTime() == 0) {
                long beginTime = nxLogInfo.getCurrentTime();
                // A current time of 0 is treated as unavailable, so nothing is written and a later
                // call can try again.
                if(beginTime == 0) {
                    return false;
                }

                nxDatabase.insertSummaryBeginTime(beginTime);
            }
        } catch (NxDatabaseException e) {
            // The log manager is stopped before the exception is recorded, so a database failure
            // here also ends logging rather than only failing this call.
            NxLogManager.getInstance().stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);

            return false;
        }

        return true;
    }

    @Override
    public void run() {

        NxSummaryLog summaryLog = new NxSummaryLog();
        // When the body cannot be built, the run ends without enqueueing or logging anything.
        if(!summaryLog.createSummaryLogBody()) {
            return;
        }

        // Enqueue Inner Log
        NxMsgHandlerThread.getInstance().enqueueInnerLog(summaryLog);
        NxLogcat.d("SummaryLog is Running and Enqueueing! Current Thread : " + Thread.currentThread().getName());
    }
}
