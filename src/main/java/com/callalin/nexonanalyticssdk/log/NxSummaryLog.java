/*
 * Builds the NXLog_SdkSummary log with its type flag set to false, from summary data held in the
 * SDK database. It pops the stored summary, reads the start of the summary window, moves that
 * start to the current time, and adds the window bounds and log server details to the body. Each
 * of the three database steps, on error, stops the log manager, records the exception through
 * NxExceptionManager and returns false.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;

/**
 * NXLog_SdkSummary payload creation.
 */

public class NxSummaryLog extends NxLog {

    public boolean createSummaryLogBody() {

        NxLogInfo logInfo = NxLogInfo.getInstance();

        NxDatabase nxDatabase = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
        Map<String, Object> summaryItems = null;

        // The pop comes first, so a failure at a later step returns false after the summary has
        // already been taken from storage.
        try {
            summaryItems = nxDatabase.popSummaryInfo();
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();
            NxExceptionManager manager = new NxExceptionManager();
            manager.writeException(e);
            return false;
        }

        // No summary data means no log, and the begin time is left as it was.
        if (summaryItems == null || summaryItems.isEmpty()) {
            return false;
        }

        long oldbegin = 0;
        try {
            oldbegin = nxDatabase.getSummaryBeginTime();
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();
            NxExceptionManager manager = new NxExceptionManager();
            manager.writeException(e);
            return false;
        }

        // The old begin time and now bound the reported window, and now becomes the next window's
        // start. Consecutive summaries thus cover back-to-back periods.
        long newbegin = logInfo.getCurrentTime();
        String begin_datetime = NxUtils.convertToTimeString(oldbegin);
        String end_datetime = NxUtils.convertToTimeString(newbegin);

        try {
            nxDatabase.updateSummaryBeginTime(newbegin);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stop();
            NxExceptionManager manager = new NxExceptionManager();
            manager.writeException(e);
            return false;
        }

        // Server fields are read from NxLogSendWorker's static values at the time of building.
        summaryItems.put("begin_datetime", begin_datetime);
        summaryItems.put("end_datetime", end_datetime);
        summaryItems.put("log_server_address", NxLogSendWorker.logSendHostUri);
        summaryItems.put("log_server_protocol", NxLogSendWorker.logProtocol);

        super.setLogBody(summaryItems);

        return true;
    }

    public NxSummaryLog() {
        super(false, "NXLog_SdkSummary", 0);
    }
}
