/*
 * A Runnable that drains stored log rows to a remote collector over HTTP or HTTPS. Each run loops:
 * it trims the store down to its storage limit, recording summary type 4 for the dropped rows,
 * loads up to sendLimitCount rows from the oldest log key, posts them as one bulk string to the
 * address from getDomain, and on success records summary type 3 and deletes the sent rows. The
 * loop ends when the store is empty, when the current key has nothing left to send, or after a
 * failed post followed by a retry sleep. Host, protocol, priority and retry delay are static and
 * shared by every instance, while batch size, key and counter settings belong to each instance.
 */
package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxDatabaseLogData;
import com.callalin.nexonanalyticssdk.test.NxTESTInfos;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NxLogSendWorker implements Runnable {

    public static String logProtocol = "https";
    public static String logSendHostUri = "jp.livelog.callalin.com";
    public static String logSendURLFormat = "%s://%s/client.all";

    public static int PRIORITY_LOW_LEVEL = 1;
    public static int PRIORITY_MIDDLE_LEVEL = 2;
    public static int PRIORITY_HIGH_LEVEL = 3;
    /**
     * Starts at 0, so the first setDomain call at any level of 0 or above wins, and a later call
     * at the same or a higher level can replace the host.
     */
    public static int priorityLevel = 0;

    public static int retryDelayTime = 500; // ms
    private int sendLimitCount = 100;
    private long curLogKey = 0;
    private boolean sendFirstlyOk;

    // 전송 Counter
    private int senderPeriod = 60;
    private TimeUnit sendTimeType = TimeUnit.SECONDS;
    private int sendCounter = 100;
    private boolean isActiveCounter; // Counter Flag

    /**
     * A lower level than the stored one is refused; for example, with stored level 2, a call with
     * level 1 returns false and changes nothing.
     */
    public static boolean setDomain(String logSendHostUri, int priorityLevel) {
        if(NxUtils.isNullOrEmpty(logSendHostUri)) return false;
        if(NxLogSendWorker.priorityLevel > priorityLevel) return false; // 우선순위 미달

        NxLogSendWorker.priorityLevel = priorityLevel;

        // Check Protocol
        if(logSendHostUri.contains("://")) {
            // Only the text before the first separator becomes the protocol and only the piece
            // right after it becomes the host; anything after a second separator is dropped.
            String splits[] = logSendHostUri.split("://");
            String protocolStr = splits[0];
            logSendHostUri = splits[1];

            // An unsupported protocol returns false before the host is stored.
            if(!setProtocol(protocolStr)) return false;
        }

        NxLogSendWorker.logSendHostUri = logSendHostUri;
        return true;
    }

    // logProtocol : "http" or "https"
    public static boolean setProtocol(String logProtocol) {
        if(NxUtils.isNullOrEmpty(logProtocol)) return false;
        if(logProtocol.equals("http") || logProtocol.equals("https")){
            NxLogSendWorker.logProtocol = logProtocol;
            return true;
        }

        return false;
    }

    /**
     * Fills the format with protocol then host and appends the client.all path, so protocol https
     * and host h give https, the separator, h and then /client.all.
     */
    public static String getDomain() {
        return String.format(logSendURLFormat, logProtocol, logSendHostUri);
    }

    public void setSendLimitCount(int inputCount) {
        // Zero or negative counts are ignored, which keeps the batch size at 1 or more.
        if(inputCount <= 0) return;
        this.sendLimitCount = inputCount;
    }

    /**
     * Null leaves the delay unchanged; the value is static, so it applies to all workers.
     */
    public void setRetryDelayTime(Integer logSenderDelayTime) {
        if(logSenderDelayTime!= null) {
            NxLogSendWorker.retryDelayTime = logSenderDelayTime;
        }
    }

    public int getSenderPeriod() {
        return senderPeriod;
    }

    public void setSenderPeriod(int senderPeriod) {
        this.senderPeriod = senderPeriod;
    }

    public TimeUnit getSendTimeType() {
        return sendTimeType;
    }

    public void setSendTimeType(TimeUnit sendTimeType) {
        this.sendTimeType = sendTimeType;
    }

    public int getSendCounter() {
        return sendCounter;
    }

    public void setSendCounter(int sendCounter) {
        this.sendCounter = sendCounter;
    }

    public boolean isActiveCounter() {
        return isActiveCounter;
    }

    public void setActiveCounter(boolean activeCounter) {
        isActiveCounter = activeCounter;
    }

    @Override
    public void run() {
        NxLogcat.d("LogSenderWorker.run() start.");

        try {
            NxLogInfo logInfo = NxLogInfo.getInstance();

            NxDatabase database = NxDatabase.getInstance(NxContextManager.getInstance().getContext());
            NxNetwork networkFetcher = NxNetwork.getInstance();
            NxTESTInfos testController = NxTESTInfos.getInstance();

            // 0 means no key chosen yet; the loop sets it back to 0 to pick the oldest remaining
            // key again.
            long sentLogKey = 0;
            long sentLogCount = 0;
            int storageLimitCount = 0;

            // Snapshot of the key being written when the run starts; reaching it with nothing
            // loaded ends the run.
            curLogKey = logInfo.getCurrentLogKey();
            for (; ; ) {
                if (sentLogKey == 0) sentLogKey = database.getOldestLogKey();

                int logCount = database.getLogCount();
                storageLimitCount = database.getStorageLimitCount();

                NxLogcat.d("Get Log count : " + logCount);
                //Storage Limited
                if (logCount == 0) {
                    NxLogcat.d("Log count is 0. Loop break.");
                    break;
                } else if (logCount >= storageLimitCount) {
                    int delLogCount = logCount - storageLimitCount;
                    NxLogcat.d("LogCount better than Limit Count. Will delete log Count : " + delLogCount);

                    List<NxDatabaseLogData> selectedLogInfos = database.getLogToDelete(delLogCount);
                    // Dropped rows are counted as summary type 4 before they are deleted.
                    database.insertBulkSummaryInfo(selectedLogInfos, 4);

                    long deletedCount = 0;
                    if(selectedLogInfos != null) {
                        deletedCount = database.deleteLog(selectedLogInfos);
                        NxLogcat.d("Deleted Log count : " + deletedCount);
                    }

                    NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until " + storageLimitCount);

                    logCount = storageLimitCount;
                    testController.addDeletedLogCount(deletedCount);
                }

                testController.setRemainLogConunt(logCount);

                // The database keeps this loaded batch, and getBulkLog, getBulkNxLogType and
                // getLogIds below read it back, so those calls must follow this one in the same
                // pass.
                int selectedCount = database.loadNxLogInfo(sentLogKey, sendLimitCount);
                testController.setSendTryLogCount(selectedCount);

                if (selectedCount == 0) { // 보낼 로그가 없는 상태
                    NxLogcat.d("Loaded Log Count 0.");
                    // An empty load on the current key means everything is sent. On an older key,
                    // that key is used up, so its record is deleted and the loop restarts from the
                    // next-oldest key.
                    if (sentLogKey == curLogKey) {
                        break;
                    } else {
                        database.deleteLogKey(sentLogKey);
                        NxLogcat.d("Loaded Log Key is previous Log Key.");
                        // Start over from the oldest remaining log key
                        sentLogKey = 0;
                        continue;
                    }
                }

                String bulkLogs = database.getBulkLog();
                String sendingAddress = getDomain();

                NxLogcat.d("sending Address : " + sendingAddress);

                boolean success = networkFetcher.postNxLog(bulkLogs, sendingAddress);

                // First Send Enqueue
                if(!sendFirstlyOk && success) {
                    NxLogcat.d("Succeeded to send NXLog for the first time.");
                    sendFirstlyOk = true;
                    NxInternalStage.getInstance().sendInternalStageLog(9,"Succeeded to send NXLog for the first time.");
                }

                // Failed rows stay stored for the next run. The worker sleeps retryDelayTime and
                // then leaves the loop, so there is one attempt per run.
                if (!success) { // Send Fail
                    if(!testController.isFirstSendCompletedFlag()) {
                        NxLogcat.d("The first transfer attempt is complete.");
                        testController.setFirstSendCompletedFlag(true);
                    }

                    try {
                        NxLogcat.d("Log not sent. delay sleeping.....time(ms) : " + retryDelayTime);
                        Thread.sleep(retryDelayTime);
                    } catch (InterruptedException e) {
                        NxLogcat.e("Interrupt Exception : " + e.getMessage());
                    }

                    break;
                }

                // Send Success
                database.insertBulkSummaryInfo(database.getBulkNxLogType(), 3);
                NxLogcat.d("Log send Ok! So Transmitted Logs Delete!");

                sentLogCount = database.deleteLog(database.getLogIds());

                int remainCount = database.getLogCount();
                testController.addSendCompletedLogCount(sentLogCount);
                testController.setRemainLogConunt(remainCount);
                if(!testController.isFirstSendCompletedFlag()) testController.setFirstSendCompletedFlag(true);
            }

        } catch (NxDatabaseException e) {
            NxLogcat.e("EXCEPTION : " + e.toString());
            NxLogManager.getInstance().stop();
            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);
        } catch (Exception e) {
            NxLogcat.e("NxLogSendWorker.run(), Error : " + e.toString());
        }

        NxLogcat.d("LogSenderWorker.run() completed!");
    }


}
