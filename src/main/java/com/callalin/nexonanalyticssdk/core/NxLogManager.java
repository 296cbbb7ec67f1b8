/*
 * Turns incoming logs into stored database rows and controls the scheduler that later sends them.
 * initialize wires the shared database, a new scheduler and the log-info singleton, loads the ad
 * id, then enqueues the initialize log; the stage log and pending exception log follow only if
 * that first enqueue succeeds. Every enqueue path ends in the synchronized enqueueCoreLog, which
 * needs initialize to have set the scheduler and database and needs the state manager to report a
 * valid module. A database exception is written through the exception manager and calls stop,
 * which sets state 0 and cancels all scheduled work.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.log.NxExceptionLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class NxLogManager {

    /**
     * Null until initialize runs; while it is null, enqueueCoreLog and insertDatabaseSummaryInfo
     * return false.
     */
    private NxDatabase database;
    /**
     * Created again on each initialize; startScheduler, startPeriodicInfoUser, restartLogSender
     * and stop do nothing with it while it is null.
     */
    private NxScheduler scheduler;
    private NxLogInfo logInfo;


    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, on the first
     * getInstance call, and the JVM runs class initialization only once, even with several
     * threads.
     */
    private static class Singleton{
        private static final NxLogManager INSTANCE = new NxLogManager();
    }

    private NxLogManager() {
    }

    public static NxLogManager getInstance() {
        return NxLogManager.Singleton.INSTANCE;
    }

    /**
     * The test config is applied only after initialize has created the scheduler, and only when
     * the log carries one.
     */
    public void initialize_TEST(NxInitializeLog log) {
        initialize(log);
        if(log.getTestConfig() != null) {
            NxLogcat.d("Set Initialize Test Config!");
            this.scheduler.setUpConfigInfo_TEST(log.getTestConfig());
        }
    }

    public void initialize(NxInitializeLog initLog){
        NxLogcat.d("LogManager init!");

        Context ctx = NxContextManager.getInstance().getContext();
        // Database
        this.database = NxDatabase.getInstance(ctx);
        this.scheduler = new NxScheduler();

        logInfo = NxLogInfo.getInstance();

        // ADID Load
        logInfo.loadADID(ctx);

        // The initialize log must be stored before anything else; if it fails, the method returns
        // early, so neither the stage log nor the exception log is queued.
        boolean isSuccess = this.enqueueCoreLog(initLog);
        NxLogcat.d("enqueue success : " + isSuccess);

        // Only Success Initialize
        if(!isSuccess) return;

        NxInternalStage.getInstance().sendInternalStageLog(6,"The NXLog enqueued for the first time.");

        // An exception log is queued only when createLogBody reports it built a body.
        this.enqueueExceptionLog();

        NxLogcat.i("Initialize Completed!");
    }

    /**
     * Depends on initialize having set logInfo.
     */
    public void loadAdid() {
        NxContextManager contextManager = NxContextManager.getInstance();
        logInfo.loadADID(contextManager.getContext());
    }

    public void startScheduler(){
        if(scheduler == null) return;
        this.scheduler.startAll();
    }

    public void enqueueExceptionLog(){
        NxExceptionLog exceptionLog = new NxExceptionLog();
        if(exceptionLog.createLogBody()) {
            this.enqueueCoreLog(exceptionLog);
        }
    }

    /**
     * A log with summary type 1 is dropped. Any other type first records a summary row, and the
     * log itself is stored only if that insert succeeds; for example, type 2 goes to
     * insertDatabaseSummaryInfo and then to enqueueCoreLog.
     */
    public void enqueueLog(NxLog log){
        String logType = log.getTypeName();
        int summaryType = log.getSummaryType();

        if(summaryType == 1)
            return;

        if(!(this.insertDatabaseSummaryInfo(logType, summaryType))) return;

        this.enqueueCoreLog(log);

    }

    public void enqueueSystemInfoLog(NxSystemSnapshotLog systemSnapshotLog) {
        systemSnapshotLog.createSystemSnapshotBody(NxContextManager.getInstance().getContext());
        this.enqueueCoreLog(systemSnapshotLog);
    }

    /**
     * Each non-empty String value is replaced in place with the collection parsed from it; empty
     * strings and non-String values are kept as they are. The first call copies the map into a
     * ConcurrentHashMap, raises the flag and starts the info-user schedule. Later calls only merge
     * new values into the running data.
     */
    public void startPeriodicInfoUser(NxRequestLog infoUserLog) {
        Map<String, Object> requestMap = infoUserLog.getRequestData();

        // Change Values String to HashMap or ArrayList
        Set<String> requestKeys = requestMap.keySet();
        for(String requestKey : requestKeys) {
            Object value = requestMap.get(requestKey);
            if(value instanceof String) {
                String strValue = (String) value;
                if(!strValue.isEmpty()) { // String Value
                    value = NxUtils.parseToMultiCollection(strValue);
                    requestMap.put(requestKey, value);
                    NxLogcat.i("assign Value Key : " + requestKey + ", Value : " + value);
                }
            }
        }

        if(NxInfoUser.getInstance().isScheduledInfoUserFlag()) { // New Value Input!
            NxInfoUser.getInstance().putAllInfoUser(requestMap);
        } else {
            NxInfoUser.getInstance().setPeriodicInfoUserData(new ConcurrentHashMap<>(requestMap)); // For MultiThread
            NxInfoUser.getInstance().setScheduledInfoUserFlag(true);
            if(this.scheduler != null)
                this.scheduler.startInfoUser();
        }
    }

    public void enqueueInnerLog(NxLog log){
        if(!NxStateManager.getInstance().isValidModule()) return;
        this.enqueueCoreLog(log);
    }

    /**
     * Synchronized so that stores from different threads run one at a time. createLogtime is
     * measured from init, so a log created at uptime 15000 after an init at 12000 gets 3000.
     */
    synchronized public boolean enqueueCoreLog(NxLog newLog){
        if(!NxStateManager.getInstance().isValidModule()) return false;
        long createLogtime =newLog.getCreateUpTime() - logInfo.getInitUpTime();

        try {
            if(scheduler == null) {
                NxLogcat.e("EnqueueCoreLog(), Scheduler is Null!");
                return false;
            }

            if(database == null) {
                NxLogcat.e("EnqueueCoreLog(), Database is Null!");
                return false;
            }

            // LogSender 가 Counter 로 작동하는지를 확인해주고 필요한 경우 파라미터를 변경해준다.
            scheduler.executeLogSenderInOverCounter();
            // createLog fills the log from the shared log info; when it fails, nothing is
            // inserted.
            if (!newLog.createLog(NxLogInfo.getInstance())) {
                NxLogcat.e("log creation Fail! type : " + newLog.toString());
                return false;
            }
            // The row keeps the log text, the current log key, the time relative to init, the type
            // name and the type flag.
            database.insertLog(newLog.getLogToString(), logInfo.getCurrentLogKey(), createLogtime, newLog.getTypeName(), newLog.isNxlogType());
            return true;
        } catch (NxDatabaseException e) {
            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);
            this.stop();
            NxLogcat.i("Exception in EnqueueCoreLog, exception : " + e.toString());
            return false;
        }
    }

    public boolean insertDatabaseSummaryInfo(String logType, int summaryType) {
        if (!NxStateManager.getInstance().isValidModule()) return false;
        if(database == null) {
            NxLogcat.e("insertDatabaseSummaryInfo(), Database is Null!");
            return false;
        }

        try {
            database.insertSummaryInfo(logType, summaryType);
            return true;

        } catch (NxDatabaseException e) {
            this.stop();

            NxExceptionManager exceptionManager = new NxExceptionManager();
            exceptionManager.writeException(e);
            return false;
        }
    }

    /**
     * The running sender is cancelled before the request is read, so a request with no data leaves
     * no sender scheduled.
     */
    public void restartLogSender(NxRequestLog requestLog) {
        if(scheduler == null) return;

        scheduler.cancelLogSender();

        Map<String, Object> requestData = requestLog.getRequestData();
        if(requestData == null) return;

        // The data must hold a Long under external_period and a TimeUnit under external_timeunit.
        // The same value is used as both the initial delay and the period, so 30 with SECONDS runs
        // first after 30 seconds and then every 30 seconds.
        long period =(Long)(requestData.get("external_period"));
        TimeUnit timeUnit = (TimeUnit) requestData.get("external_timeunit");

        scheduler.scheduleLogSender(period, period, timeUnit);
        NxLogcat.i("restartLogSender(), LogSender scheduling, TimeUnit : " + timeUnit + ", Period : " + period);
    }

    /**
     * It can be called before initialize; only the state change happens when there is no scheduler
     * yet.
     */
    public void stop()
    {
        NxStateManager.getInstance().setCurrentState(0);
        if(scheduler != null) {
            this.scheduler.cancelAll();
        }
    }
}
