package com.callalin.nexonanalyticssdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.callback.NxActivitylifecycleCallback;
import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigurationWorker;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryInfos;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxCustomLog;
import com.callalin.nexonanalyticssdk.log.NxDevLog;
import com.callalin.nexonanalyticssdk.log.NxFunnelLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxStabilityLog;
import com.callalin.nexonanalyticssdk.log.NxSystemSnapshotLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The analytics SDK's facade. initialize() opens the log database, starts the handler thread and follows the game's
 * activities; every log call builds its log and queues it on the handler thread, which stores it in the database.
 * The scheduler, started when the game's screen is entered, sends the stored logs to the log server.
 */
public class NexonAnalytics {

    private static class Singleton {
        private static final NexonAnalytics INSTANCE = new NexonAnalytics();
    }

    public static NexonAnalytics getInstance() {
        return Singleton.INSTANCE;
    }

    private final NxActivitylifecycleCallback activityLifecycleCallback = new NxActivitylifecycleCallback();
    private Application application;
    private boolean loggedInOnce;

    private NexonAnalytics() {
    }

    /**
     * Starts the SDK for the game client. A start that runs already is stopped and this one takes over from it.
     */
    public synchronized boolean initialize(Application application, NxGameClientInfo gameClientInfo) {
        if (application == null || gameClientInfo == null) {
            return false;
        }
        NxStateManager stateManager = NxStateManager.getInstance();
        if (stateManager.getCurrentState() >= NxStateManager.STATE_INITIALIZED) {
            NxLogManager.getInstance().stop();
        }

        NxContextManager.getInstance().setContext(application);
        Context context = NxContextManager.getInstance().getContext();
        NxLogcat.initLogcatLevel(context);
        stateManager.setCurrentState(NxStateManager.STATE_PROCESSING_INITIALIZE);

        Bundle metaData = getMetaData(context);
        NxInternalStage internalStage = NxInternalStage.getInstance();
        internalStage.setInternalStageOn(metaData.getBoolean(NxInternalStage.META_KEY_INTERNAL_STAGE_ON, false));
        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        systemInfo.setSystemsnapshotOn(metaData.getBoolean(NxSystemInfo.META_KEY_SYSTEMSNAPSHOT_ON, false));
        NxDisplayEventInfo.getInstance().setTouchEventOn(metaData.getBoolean(NxDisplayEventInfo.META_KEY_TOUCH_EVENT_ON, false));
        NxSensorInfo.getInstance().setSensorCollectionOn(metaData.getBoolean(NxSensorInfo.META_KEY_SENSOR_EVENT_ON, false));

        NxNetwork.getInstance().initialize();

        // the region's host is where this start begins: the servers' answers move the log server from there
        String regionDomain = gameClientInfo.getRegionDomain();
        NxLogSendWorker.priorityLevel = 0;
        NxLogSendWorker.setDomain(regionDomain, NxLogSendWorker.priorityLevel);
        NxConfigurationWorker.setRegionDomain(regionDomain);

        NxLogInfo logInfo = NxLogInfo.getInstance();
        logInfo.setLogServer(regionDomain);
        logInfo.setServiceId(gameClientInfo.serviceId);
        logInfo.setToyVersion(gameClientInfo.toyVersion);
        logInfo.setInitUpTime(SystemClock.elapsedRealtime());
        logInfo.setBaseTime(System.currentTimeMillis());
        logInfo.setTimeSync(false);
        logInfo.setEnterGameScreen(false);
        internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_START_INITIALIZE, NxInternalStage.INTERNAL_STAGE_COMMENT_START_INITIALIZE);

        systemInfo.setAppLocale(gameClientInfo.appLocale);
        systemInfo.setCountryName(gameClientInfo.countryName);
        systemInfo.initialize(context);
        logInfo.initialize(context, gameClientInfo.info());
        logInfo.loadSystemInfo();
        internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED, NxInternalStage.INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED);

        try {
            NxDatabase database = NxDatabase.getInstance(context);
            database.connect();
            database.insertBaseTimeAndCreateLogKey(logInfo.getBaseTime());
            logInfo.setCurrentLogKey(database.getLatestLogKey());
        } catch (NxDatabaseException e) {
            internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_FAIL_DB_OPEN,
                    String.format(NxInternalStage.INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN, e.getCause()));
            new NxExceptionManager().writeException(e);
            stateManager.setCurrentState(NxStateManager.STATE_STOP);
            return false;
        }
        internalStage.sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN, NxInternalStage.INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN);

        NxMsgHandlerThread handlerThread = NxMsgHandlerThread.getInstance();
        if (handlerThread.getNxMsgHandler() == null) {
            handlerThread.startAndWait();
        }
        if (this.application != application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(activityLifecycleCallback);
            }
            application.registerActivityLifecycleCallbacks(activityLifecycleCallback);
            this.application = application;
        }
        stateManager.setCurrentState(NxStateManager.STATE_INITIALIZED);

        NxInitializeLog initializeLog = new NxInitializeLog();
        initializeLog.createInitializeBody(context);
        handlerThread.onHandledLog(NxMsgHandlerThread.REQUEST_INITIALIZE, initializeLog);
        NxLogcat.i("NexonAnalytics initialized. serviceId : " + gameClientInfo.serviceId + ", log server : " + NxLogSendWorker.getDomain());
        return true;
    }

    /**
     * The user's fields of every following log. A new user's periodic Info_User data starts empty.
     */
    public synchronized boolean setUserInfo(NxUserInfo userInfo) {
        if (userInfo == null || !NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        Map<String, Object> info = userInfo.info();
        NxLogInfo logInfo = NxLogInfo.getInstance();
        Object npsn = info.get(NxLogInfo.KEY_NPSN);
        if (!logInfo.isEqualUserInfo(NxLogInfo.KEY_NPSN, npsn)) {
            NxInfoUser.getInstance().clearPeriodicInfoUser();
        }
        logInfo.setUserInfo(info);
        if (npsn != null && !loggedInOnce) {
            loggedInOnce = true;
            NxInternalStage.getInstance().sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_LOG_IN_FIRSTLY, NxInternalStage.INTERNAL_STAGE_COMMENT_LOG_IN_FIRSTLY);
        }
        return true;
    }

    public boolean enqueueNxLog(INxLog nxLog) {
        return nxLog != null && enqueue(new NxCustomLog(nxLog.getTypeName(), NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED, nxLog.getNxLogBody()));
    }

    public boolean enqueueLog(String type, Map<String, Object> body) {
        return enqueue(new NxCustomLog(type, NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED, body));
    }

    /**
     * Queues the log only the first time the name is given in this process.
     */
    public boolean enqueueLogOnlyOnce(String name, Map<String, Object> body) {
        NxCustomLog log = new NxCustomLog(name, NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED, body);
        if (body == null || body.isEmpty() || !NxStateManager.getInstance().isValidModule()
                || !log.checkAndSetOnlyOnceType(NxLogInfo.ONLYONCE_PRE_TAG + name)) {
            return false;
        }
        return enqueue(log);
    }

    public boolean enqueueFunnelLog(String name, Map<String, Object> info) {
        NxFunnelLog log = new NxFunnelLog(NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED);
        log.createMobileFunnelBody(name, info);
        return enqueue(log);
    }

    public boolean enqueueStageLog(int stage, String description) {
        NxStabilityLog log = new NxStabilityLog(NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED);
        log.createStageBody(stage, description);
        return enqueue(log);
    }

    public boolean enqueueErrorLog(int errorCode, String description) {
        NxStabilityLog log = new NxStabilityLog(NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED);
        log.createErrorBody(errorCode, description);
        return enqueue(log);
    }

    /**
     * Queues a developer's log if its level reaches the level set (none does until one is set).
     */
    public boolean enqueueDevLog(int level, String message) {
        if (level < NxLogInfo.getInstance().getDevLogLevel()) {
            NxLogcat.d("DevLog level " + level + " is under " + NxLogInfo.getInstance().getDevLogLevel());
            return false;
        }
        NxDevLog log = new NxDevLog(NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED);
        log.createDevLogBody(level, message);
        return enqueue(log);
    }

    public boolean setDevLogLevel(int level) {
        if (!NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        NxLogInfo.getInstance().setDevLogLevel(level);
        return true;
    }

    /**
     * Adds a field to the user's fields; there must be a user (setUserInfo).
     */
    public boolean setUserExtraInfo(String key, String value) {
        return NxStateManager.getInstance().isValidModule() && NxLogInfo.getInstance().setExtraUserInfo(key, value);
    }

    /**
     * Queues a system snapshot with the game's extras (a JSON string, or any object).
     */
    public boolean enqueueSystemInfoLog(Object extras) {
        NxSystemSnapshotLog log = new NxSystemSnapshotLog();
        log.setExtras(extras);
        return request(NxMsgHandlerThread.REQUEST_SYSTEM_LOG, log);
    }

    /**
     * Adds a field to the user's Info_User log, which is sent periodically from now on.
     */
    public boolean assignInfoUser(String key, Object value) {
        if (key == null || value == null) {
            return false;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return request(NxMsgHandlerThread.REQUEST_PERIODIC_INFO_USER_LOG, new NxRequestLog(data));
    }

    /**
     * Sends the stored logs at this period from now on.
     */
    public boolean restartLogSender(long period, TimeUnit timeUnit) {
        if (period <= 0 || timeUnit == null) {
            return false;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(NxLogInfo.KEY_EXTERNAL_PERIOD, period);
        data.put(NxLogInfo.KEY_EXTERNAL_TIMEUNIT, timeUnit);
        return request(NxMsgHandlerThread.REQUEST_SET_PERIOD, new NxRequestLog(data));
    }

    /**
     * A field that every log carries (the game client's, the user's, the device's and the app's), or null.
     */
    public String getCommonField(String key) {
        if (key == null || !NxStateManager.getInstance().isValidModule()) {
            return null;
        }
        NxLogInfo logInfo = NxLogInfo.getInstance();
        Map<String, Object> fields = new HashMap<>();
        fields.put(NxLogInfo.KEY_ADID, logInfo.getAdid());
        fields.put(NxLogInfo.KEY_UUID2, logInfo.getUuid2());
        fields.put(NxLogInfo.KEY_CLIENT_IP_ADDRESS, logInfo.getClientIPAddress());
        fields.put(NxLogInfo.KEY_APPID, logInfo.getAppId());
        fields.put(NxLogInfo.KEY_APPVERSION, logInfo.getAppVersion());
        fields.put(NxLogInfo.KEY_APPVERSIONCODE, logInfo.getAppVersionCode());
        fields.put(NxLogInfo.KEY_OSNAME, logInfo.getOsName());
        fields.put(NxLogInfo.KEY_DEVICENAME, logInfo.getDeviceName());
        fields.put(NxLogInfo.KEY_CARRIERNAME, logInfo.getCarrierName());
        if (logInfo.getGameClientInfo() != null) {
            fields.putAll(logInfo.getGameClientInfo());
        }
        if (logInfo.getUserInfo() != null) {
            fields.putAll(logInfo.getUserInfo());
        }
        Object value = fields.get(key);
        return value == null ? null : String.valueOf(value);
    }

    private boolean enqueue(NxLog log) {
        Map body = log.getNxLogBody();
        if (body == null || body.isEmpty()) {
            NxLogcat.w("The log has no body. type : " + log.getTypeName());
            return false;
        }
        return request(NxMsgHandlerThread.REQUEST_LOG, log);
    }

    private boolean request(int requestCode, NxLog log) {
        if (!NxStateManager.getInstance().isValidModule()) {
            return false;
        }
        NxMsgHandlerThread.getInstance().onHandledLog(requestCode, log);
        return true;
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                return applicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            NxLogcat.e("getMetaData : " + e.getMessage());
        }
        return new Bundle();
    }
}
