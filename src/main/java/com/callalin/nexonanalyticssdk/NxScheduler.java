/*
 * Runs the SDK's background workers on two single-thread scheduled executors. One executor is
 * reserved for log sending; the other is shared by time sync, configuration reload, snapshots and
 * log summaries. startAll first waits for a time-sync task, whose receiver sets logSend, the log
 * server domain, the IP address and the stored base time. It then schedules the periodic workers
 * only if logSend is true. The configuration receiver pushes server addresses and chunk and
 * storage limits to the workers and the database, and through setPeriod it reschedules any worker
 * whose period changed. Each scheduled task keeps its Future, so it can be cancelled and restarted
 * without duplicates.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;

import com.google.a.o;
import com.google.a.q;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class NxScheduler {

    /**
     * Worker kinds accepted by setPeriod; TIMESYNC is not one of the cases it handles.
     */
    private static final int DISTPATCHER = 1;
    private static final int SNAPSHOT = 2;
    private static final int CONFIGURATION = 3;
    private static final int TIMESYNC = 4;

    /**
     * Database log count above which executeLogSenderInOverCounter starts an extra send; only
     * setUpConfigInfo_TEST changes it.
     */
    private int sendCounter = 100;
    /**
     * Set from the time-sync response; while it is false, startAll schedules nothing.
     */
    private boolean logSend = true;

    /**
     * Default periods: send every 60 s, reload the configuration and take snapshots every 10 min,
     * and summarize every 3 min. setPeriod can overwrite every pair except the summary one.
     */
    private int senderPeriod = 60;
    private TimeUnit sendTimeType = TimeUnit.SECONDS;
    private int configPeriod = 10;
    private TimeUnit configTimeType = TimeUnit.MINUTES;
    private int snapshotPeriod = 10;
    private TimeUnit snapshotTimeType = TimeUnit.MINUTES;
    private int summaryPeriod = 3;
    private TimeUnit summaryTimeType = TimeUnit.MINUTES;

    /**
     * Sending has its own thread, so over-counter sends and scheduled sends run one after another,
     * never at the same time, and never wait behind the other workers.
     */
    private ScheduledExecutorService logDispatchExecutorService;
    private ScheduledExecutorService additionalExecutorService;

    private NxTimeSyncWorker timeSyncWorker;
    private NxLogSendWorker logSendWorker;
    private NxConfigurationWorker configurationWorker;
    private NxSnapshotWorker snapshotWorker;
    private NxLogSummaryWorker logSummaryWorker;

    /**
     * Latch that lets one rise above sendCounter trigger only one extra send; it is cleared once a
     * check finds the count at or below sendCounter.
     */
    private boolean isActiveCounter;

    private Future senderFuture;
    private Future configFuture;
    private Future snapshotFuture;
    private Future summaryFuture;
    private Future timeSyncFuture;
    private NxStateCallback nxStateCallback;

    /**
     * logSend becomes true only when the nxlog-flag value is exactly "true". The log-server value
     * becomes the send worker's domain until a configuration response supplies another one.
     * nxStateCallback must already be set through setStateCallback when this runs.
     */
    private NxTimeSyncCallback onTimeSyncReceiver = new NxTimeSyncCallback() {
        @Override
        public void setUpTimeSyncInfo(String response) {

            o rootObject = new q().a(response).k();
            logSend = rootObject.a("nxlog-flag").b().equals("true");
            String ipAddress = rootObject.a("ip-address").b();
            String domain = rootObject.a("log-server").b();
            String syncTime = rootObject.a("time").b();

            NxLogcat.i("Log send : " + logSend + " , ipAddress : " + ipAddress + " , logServerDomain : " + domain + " , time : " + syncTime);
            NxLogInfo logInfo = NxLogInfo.getInstance();
            logInfo.setIpAdress(ipAddress);

            NxScheduler.this.logSendWorker.setDomain(domain);

            // Stores the sync time, converted by NxUtils, against the current log key from
            // NxLogInfo.
            NxDatabase.getInstance().updateBaseTimeAndTimeSync(NxUtils.convertToLongSyncTime(syncTime), 1, logInfo.getCurrentLogKey());
            // Reports state 1 when logging is on and 0 when it is off.
            nxStateCallback.setCurrentState(logSend ? 1 : 0);
        }
    };

    /**
     * Reads the log-server, config-server and environment sections of the response; only the first
     * entry of each address-list is used.
     */
    public NxConfigurationSetupCallback onConfigReceiver = new NxConfigurationSetupCallback() {

        @Override
        public void setupConfigurationInfo(String response) {
            o rootObject = new q().a(response).k();
            o logServerRoot = rootObject.c("log-server");
            String logServer_defaultProtocol = logServerRoot.a("default-protocol").b();
            String logServer_address = logServerRoot.b("address-list").a(0).b();
            NxLogcat.d("Log Server protocol : " + logServer_defaultProtocol);
            NxLogcat.d("Log Server address :" + logServer_address);

            o configServerRoot = rootObject.c("config-server");
            String configuration_defaultProtocol = configServerRoot.a("default-protocol").b();
            String configuration_address = configServerRoot.b("address-list").a(0).b();
            NxLogcat.d("Config protocol :" + configuration_defaultProtocol);
            NxLogcat.d("Config address : " + configuration_address);

            o environmentRoot = rootObject.c("environment");
            String reloadingPeriod = environmentRoot.a("reloading-period").b();
            String snapshotPeriod = environmentRoot.a("snapshot-period").b();
            String logPeriod = environmentRoot.a("m-log-period").b();
            int mChunkCount = environmentRoot.a("m-chunk-count").e();
            int mStorageCapacity = environmentRoot.a("m-storage-capacity").e();

            NxLogcat.d("Environment, reload Period : " + reloadingPeriod);
            NxLogcat.d("Environment, snapshot : " + snapshotPeriod);
            NxLogcat.d("Environment, mobile log send preiod : " + logPeriod);
            NxLogcat.d("Environment, mobile chunk count : " + mChunkCount);
            NxLogcat.d("Environment, mobile storage capacity : " + mStorageCapacity);

            NxScheduler.this.logSendWorker.setProtocol(logServer_defaultProtocol);
            NxScheduler.this.logSendWorker.setDomain(logServer_address);
            NxScheduler.this.logSendWorker.setSendLimitCount(mChunkCount);

            // setPeriod returns true only on a real change, so an unchanged period leaves the
            // running schedule and its timing untouched.
            if (setPeriod(logPeriod, DISTPATCHER)) {
                cancelLogSender();
                scheduleLogSender(senderPeriod, senderPeriod, sendTimeType);
            }

            NxScheduler.this.configurationWorker.setProtocol(configuration_defaultProtocol);
            NxScheduler.this.configurationWorker.setDomain(configuration_address);

            if (setPeriod(reloadingPeriod, CONFIGURATION)) {
                cancelConfiguration();
                // Rescheduled with an initial delay of one full period, not 0 as in startAll.
                scheduleConfiguration(configPeriod, configPeriod, configTimeType);
            }

            if (setPeriod(snapshotPeriod, SNAPSHOT)) {
                cancelSnapshot();
                // The local String snapshotPeriod hides the field, so the qualified
                // NxScheduler.this.snapshotPeriod is needed to pass the number that setPeriod just
                // stored.
                scheduleSnapshot(NxScheduler.this.snapshotPeriod, NxScheduler.this.snapshotPeriod, snapshotTimeType);
            }

            NxDatabase.getInstance().setStorageLimitCount(mStorageCapacity);

        }
    };

    NxScheduler(Context context) {
        // This executor only ever runs logSendWorker; additionalExecutorService runs all the other
        // workers.
        logDispatchExecutorService = Executors.newSingleThreadScheduledExecutor();
        additionalExecutorService = Executors.newSingleThreadScheduledExecutor();

        timeSyncWorker = new NxTimeSyncWorker(onTimeSyncReceiver);
        logSendWorker = new NxLogSendWorker();
        configurationWorker = new NxConfigurationWorker(onConfigReceiver);
        snapshotWorker = new NxSnapshotWorker(context);
        logSummaryWorker = new NxLogSummaryWorker();
    }

    void cancelAll() {
        cancelSummaryLog();
        cancelSnapshot();
        cancelConfiguration();
        cancelLogSender();
        cancelTimeSync();

        NxLogcat.d("Workers cancel!!");
    }

    boolean cancelConfiguration() {
        // cancel(false) lets a pass that is already running finish. The method returns false if
        // nothing was ever scheduled or the task can no longer be cancelled.
        return configFuture != null ? configFuture.cancel(false) : false;
    }

    boolean cancelLogSender() {
        return senderFuture != null ? senderFuture.cancel(false) : false;
    }

    boolean cancelSnapshot() {
        return snapshotFuture != null ? snapshotFuture.cancel(false) : false;
    }

    boolean cancelSummaryLog() {
        return summaryFuture != null ? summaryFuture.cancel(false) : false;
    }

    boolean cancelTimeSync() {
        return timeSyncFuture != null ? timeSyncFuture.cancel(false) : false;
    }


    /**
     * Returns true only when it queued a send. Example with sendCounter 100: counts of 101 and
     * then 150 give true and then false; a count of 80 clears the latch; a later 120 gives true
     * again. The send runs on logDispatchExecutorService, behind any scheduled send already
     * running.
     */
    boolean executeLogSenderInOverCounter() {
        long count = NxDatabase.getInstance().getLogCount();
        boolean result = false;

        if (count > sendCounter) {

            if (!isActiveCounter) {
                result = true;
                isActiveCounter = true;
                logDispatchExecutorService.execute(logSendWorker);
            }
        } else {
            isActiveCounter = false;
        }

        return result;
    }

    Future scheduleConfiguration(long initialDelay, long period, TimeUnit timeUnit) {
        // scheduleWithFixedDelay counts the period from the end of one run to the start of the
        // next, so a slow run pushes later runs back.
        this.configFuture = additionalExecutorService.scheduleWithFixedDelay(configurationWorker, initialDelay, period, timeUnit);
        return this.configFuture;
    }

    Future scheduleLogSender(long initialDelay, long period, TimeUnit timeUnit) {
        this.senderFuture = logDispatchExecutorService.scheduleWithFixedDelay(logSendWorker, initialDelay, period, timeUnit);
        return this.senderFuture;
    }

    Future scheduleSnapshot(long initialDelay, long period, TimeUnit timeUnit) {
        this.snapshotFuture = additionalExecutorService.scheduleWithFixedDelay(snapshotWorker, initialDelay, period, timeUnit);
        return this.snapshotFuture;
    }

    Future scheduleSummaryLog(long initialDelay, long period, TimeUnit timeUnit) {
        this.summaryFuture = additionalExecutorService.scheduleWithFixedDelay(logSummaryWorker, initialDelay, period, timeUnit);
        return this.summaryFuture;
    }

    /**
     * Parses a period such as "10m" and stores it for the given worker. It returns true only if
     * the number or the unit differs from the stored value; a null period returns false.
     */
    public boolean setPeriod(String period, int type) {
        boolean isChanged = false;

        if (period != null) {
            TimeUnit makeType;
            int num = 0;

            String numStr = "";
            String tempStr = period.trim();

            String typeStr = "";

            // Split a value like "10m" into its leading digits and the unit suffix
            char temp;
            for (int i = 0; i < tempStr.length(); i++) {
                temp = tempStr.charAt(i);

                if (('0' <= temp && temp <= '9')) {
                    numStr += temp;
                } else {
                    typeStr = tempStr.substring(i, tempStr.length());
                    break;
                }
            }

            // A period with no leading digits, such as "m", leaves numStr without digits, so
            // Integer.valueOf throws NumberFormatException to the caller.
            num = Integer.valueOf(numStr);

            // Examples: "10m" gives 10 MINUTES, and "500" gives 500 MILLISECONDS through the
            // bare-number case. "2d" or "10 m" (suffix " m") reach the default, which logs an
            // error and returns false without changing anything.
            switch (typeStr) {
                case "":  //millisecond
                    makeType = TimeUnit.MILLISECONDS;
                    break;
                case "ms": //millisecond
                    makeType = TimeUnit.MILLISECONDS;
                    break;
                case "s": //second
                    makeType = TimeUnit.SECONDS;
                    break;
                case "m": //minute
                    makeType = TimeUnit.MINUTES;
                    break;
                case "h": //hour
                    makeType = TimeUnit.HOURS;
                    break;
                default:
                    NxLogcat.e("Type is not correct!");
                    return isChanged;
            }

            // Only DISTPATCHER, SNAPSHOT and CONFIGURATION periods can be set; any other type logs
            // an error and returns false.
            switch (type) {
                case DISTPATCHER:
                    if (num != senderPeriod || makeType != sendTimeType) {
                        senderPeriod = num;
                        sendTimeType = makeType;
                    } else {
                        return isChanged;
                    }
                    break;
                case SNAPSHOT:
                    if (num != snapshotPeriod || makeType != snapshotTimeType) {
                        snapshotPeriod = num;
                        snapshotTimeType = makeType;
                    } else {
                        return isChanged;
                    }
                    break;
                case CONFIGURATION:
                    if (num != configPeriod || makeType != configTimeType) {
                        configPeriod = num;
                        configTimeType = makeType;
                    } else {
                        return isChanged;
                    }
                    break;
                default:
                    NxLogcat.e("Worker Type not exist!");
                    return isChanged;
            }
            NxLogcat.i("Period set Period!");
            isChanged = true;
        }
        return isChanged;
    }

    void setStateCallback(NxStateCallback stateCallback){
        this.nxStateCallback = stateCallback;
    }

    /**
     * Takes its settings from a map with the keys logServerProtocol, logServerDomain,
     * sendRetryDelayTime, chunkCount, sendCounter, storageCapacity and logPeriod. The three int
     * values are unboxed, so a missing one throws NullPointerException before anything is applied.
     */
    public void setUpConfigInfo_TEST(Map<String, Object> map) {
        if (map != null) {
            String logServerProtocol = (String) map.get("logServerProtocol");
            String logServerDomain = (String) map.get("logServerDomain");
            Integer retryDelayTime = (Integer) map.get("sendRetryDelayTime");
            int chunkCount = (Integer) map.get("chunkCount");
            int sendCounter = (Integer) map.get("sendCounter");
            int storageLimitCount = (Integer) map.get("storageCapacity");
            String logPeriod = (String) map.get("logPeriod");

            this.logSendWorker.setProtocol(logServerProtocol);
            this.logSendWorker.setDomain(logServerDomain);
            // 0 keeps the current send counter
            if (sendCounter != 0) {
                this.sendCounter = sendCounter;
            }

            this.logSendWorker.setRetryDelayTime(retryDelayTime);
            this.logSendWorker.setSendLimitCount(chunkCount);
            NxDatabase.getInstance().setStorageLimitCount(storageLimitCount);

            // A null logPeriod makes setPeriod return false, which keeps the current send
            // schedule.
            if (setPeriod(logPeriod, DISTPATCHER)) {
                cancelLogSender();
                scheduleLogSender(senderPeriod, senderPeriod, sendTimeType);
            }
        }
    }

    void startAll() {
        // Waits until the time-sync pass has ended before logSend is read below. If it fails, the
        // failure is only logged and the current logSend value is used.
        Future timeSyncFuture = submitTimeSync();

        try {
            timeSyncFuture.get();
        } catch (Exception e) {
            NxLogcat.e("startAll : " + e.getMessage());
        }


        if (!logSend) {
            NxLogcat.w("Log collection is stopped! " + logSend);
        } else {

            // Only schedules that are missing or cancelled are recreated, so calling startAll
            // again, including after cancelAll, does not double the workers. The sender and the
            // summary first run after one period; the configuration and the snapshot run at once.
            if (senderFuture == null || senderFuture.isCancelled()) {
                scheduleLogSender(senderPeriod, senderPeriod, sendTimeType);
            }

            if (configFuture == null || configFuture.isCancelled()) {
                scheduleConfiguration(0, configPeriod, configTimeType);
            }

            if (snapshotFuture == null || snapshotFuture.isCancelled()) {
                scheduleSnapshot(0, snapshotPeriod, snapshotTimeType);
            }

            if (summaryFuture == null || summaryFuture.isCancelled()) {
                scheduleSummaryLog(summaryPeriod, summaryPeriod, summaryTimeType);
            }

            NxLogcat.d("Workers started!");
        }
    }

    Future submitTimeSync() {
        // Runs once on the shared executor, so it waits behind any configuration, snapshot or
        // summary pass already in progress.
        this.timeSyncFuture = additionalExecutorService.submit(timeSyncWorker);
        return timeSyncFuture;
    }

}
