/*
 * Connects the app's own events to the analytics SDK through one lazily created instance. Static
 * initializers register an application onCreate callback and a process lifecycle observer. The
 * callback caches the advertising ID, builds client info from config and preferences, initializes
 * the SDK and logs a creation event, and the observer logs moves to foreground and background.
 * Nearly every public method checks isInitialized first and returns false, null or nothing until
 * initialize has completed. Most enqueue methods call restartLogSenderIfNeeded, which restarts the
 * SDK sender once restartLogSender has requested it, and JSON string payloads are parsed into maps
 * with Gson before they are handed over.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;

/**
 * Toy 의 각종 observable 한 동작에 대한 기록이 필요할 시 사용하는 클래스입니다.
 */
public class NXLog {

    /**
     * Period and unit passed to the SDK when the log sender is restarted, giving 3 seconds.
     */
    private final long LOG_SENDER_PERIOD = 3;
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * One shared record that setUserInfo and clearUserInfo overwrite field by field; the same
     * object is handed to the SDK each time.
     */
    private final NxUserInfo userInfo = new NxUserInfo();
    /**
     * Set only when initialize reaches its end; every guarded method below reads it.
     */
    private boolean isInitialized = false;
    private static final String KEY_OS_TYPE = "ostype";
    private static final String KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype";
    private static final String KEY_NXLOG_APP_LIFECYCLE = "Mobile_ApplicationFlow";

    /**
     * Static fields and static blocks run in source order, so this callback is assigned before the
     * block below registers it when NXLog is first loaded.
     */
    private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            ToyLog.dd("onCreate(Application) in NXLog. application:" + application);

            // Starts caching the advertising ID, with no callback, before the logger exists.
            NXAdsUtil.getAdvertisingIdAfterCaching(application.getApplicationContext(), null);

            // Uses the singleton, so this path and later public calls share the same isInitialized
            // flag and user record.
            NXLog nxLog = NXLog.getInstance();
            nxLog.initialize(application);
            // If initialize bailed out, this event is dropped, because sendNXLog checks
            // isInitialized.
            nxLog.reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE);
        }
    };

    static {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    private static LifecycleObserver processLifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            // Only start and stop are forwarded; creation is reported by the application callback
            // above, and other events are ignored.
            switch (event) {
                case ON_START:
                case ON_STOP:
                    NXLog nxLog = NXLog.getInstance();
                    nxLog.reportProcessLifecycleLog(event);
                    break;
            }
        }
    };

    static {
        // Registered when the class loads, so foreground and background events are logged only
        // after something has first touched NXLog.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
    }



    /**
     * getAndSet lets only the first caller perform the restart, and it is cleared again if the SDK
     * restart fails, so a later call can retry.
     */
    private AtomicBoolean restartedLogSender = new AtomicBoolean(false);
    /**
     * Latched true by the first forced restart and never cleared; until then
     * restartLogSenderIfNeeded(false) does nothing.
     */
    private boolean needToRestartLogSender = false;

    /**
     * 로거를 초기화 합니다.
     *
     * @param application 어플리케이션 객체
     */
    public void initialize(Application application) {
        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();

        String analyticsServiceId = configManager.getAnalyticsServiceID();
        String toyServiceId = configManager.getServiceId();
        // Identifiers are zeroed before the checks, so even an initialize that fails resets them.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;
        // On failure isInitialized is left unchanged, so all guarded methods keep returning early.
        if (application == null || NXStringUtil.isNull(analyticsServiceId) || NXStringUtil.isNull(toyServiceId)) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
            return;
        }
        NxGameClientInfo nxClientInfo = new NxGameClientInfo();
        nxClientInfo.serviceId = analyticsServiceId;
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        // preference 가 없으면 mid 는 빈 문자열로 둡니다.
        nxClientInfo.mid = preferenceController.getPreference() == null ? "" : preferenceController.getUUID();
        String analyticsRegionHost = configManager.getAnalyticsRegionHost();
        // The region host is only overridden when one is configured; otherwise the client info
        // keeps its own default.
        if (NXStringUtil.isNotEmpty(analyticsRegionHost)) {
            nxClientInfo.regionDomain = analyticsRegionHost;
        }
        nxClientInfo.appLocale = preferenceController.getLocale();
        nxClientInfo.countryName = preferenceController.getCountry();

        nxClientInfo.toyVersion = "1.5.41";

        NexonAnalytics.getInstance().initialize(application, nxClientInfo);
        ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceId + ", analyticsServiceId :" + analyticsServiceId);
        isInitialized = true;
    }

    /**
     * Maps process events onto the labels the log expects: ON_START is reported as onResume and
     * ON_STOP as onPause. Any other event leaves only the ostype key. Example: ON_STOP produces
     * {applicationflowtype: onPause, ostype: A}, which is sent under Mobile_ApplicationFlow.
     */
    private void reportProcessLifecycleLog(Lifecycle.Event event) {
        Map<String, String> processLifecycle = new HashMap<>();
        switch (event) {
            case ON_CREATE:
                processLifecycle.put(KEY_PROCESS_LIFECYCLE_EVENT, "onCreate");
                break;
            case ON_START:
                processLifecycle.put(KEY_PROCESS_LIFECYCLE_EVENT, "onResume");
                break;
            case ON_STOP:
                processLifecycle.put(KEY_PROCESS_LIFECYCLE_EVENT, "onPause");
                break;
        }

        processLifecycle.put(KEY_OS_TYPE, "A");

        // Serialized to JSON here and parsed back into a map by the body callback in sendNXLog.
        sendNXLog(
                KEY_NXLOG_APP_LIFECYCLE,
                NXJsonUtil.toJsonString(processLifecycle)
        );
    }

    /**
     * 퍼널 로그를 전송합니다.
     *
     * @param funnelType 퍼널 타입
     * @param logData    JSON 형식의 로그 데이터
     */
    public boolean sendFunnel(String funnelType, String logData) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        // Runs before the payload is checked, so a pending restart is attempted even when the
        // payload is then rejected.
        restartLogSenderIfNeeded(false);
        // A null payload is enqueued with a null body rather than rejected, while text that fails
        // to parse returns false without enqueueing.
        if (NXStringUtil.isNull(logData)) {
            return NexonAnalytics.getInstance().enqueueFunnelLog(funnelType, null);
        }
        Map<String, Object> logDataMap = convertLogDataToMap(logData);
        if (logDataMap == null) {
            return false;
        }
        ToyLog.d("NXLog : enqueueLog " + logData);
        return NexonAnalytics.getInstance().enqueueFunnelLog(funnelType, logDataMap);

    }

    /**
     * Unlike the other enqueue methods, the body is not parsed here. The anonymous INxLog parses
     * logData each time the SDK asks for it, so invalid JSON is not caught at enqueue time and
     * only yields a null body.
     */
    public boolean sendNXLog(String nxLogType, String logData) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        restartLogSenderIfNeeded(false);
        ToyLog.d("NXLog : enqueueLog " + logData);
        return NexonAnalytics.getInstance().enqueueNxLog(new INxLog() {
            @Override
            public String getTypeName() {
                return nxLogType;
            }

            @Override
            public Map getNxLogBody() {
                return convertLogDataToMap(logData);
            }
        });
    }

    /**
     * 유저 정보를 설정하고 현재 세션 정보와 함께 NexonAnalytics 에 전달합니다.
     *
     * @param accountNo 사용자의 accountNo 등록
     * @param sessionId Custom id 성격의 sessionId 가 있다면 세팅
     */
    public void setUserInfo(String accountNo, String sessionId) {
        // The session ID is masked in the log, and a null one is logged as null.
        ToyLog.d("NXLog : setUserInfo.", "accountNo", accountNo, "sessionId", sessionId == null ? null : "***");
        // These two fields are stored even before initialization and go out with the next
        // successful setUserInfo().
        userInfo.accountNo = accountNo;
        userInfo.sessionId = sessionId;
        setUserInfo();
    }

    /**
     * Copies the current session's identifiers into the shared record and pushes it to the SDK.
     * With no session it falls back to clearUserInfo, which also wipes the accountNo and sessionId
     * set by the two-argument overload.
     */
    public void setUserInfo() {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }
        NXToySession toySession = NXToySessionManager.getInstance().getSession();
        if (toySession == null) {
            clearUserInfo();
            return;
        }
        userInfo.npsn = toySession.getNpsn();
        userInfo.umk = toySession.getUMKey();
        userInfo.nexonSn = toySession.getNexonSn();
        userInfo.tpaType = toySession.getType();
        ToyLog.dd("NXLog : userInfo.npsn:" + userInfo.npsn + ", userInfo.umk:" + userInfo.umk + ", userInfo.nexonSn:" + userInfo.nexonSn + ", userInfo.tpaType:" + userInfo.tpaType);
        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    /**
     * Resets the record to a logged-out state, with tpaType marked as not logged in, and pushes it
     * so later logs carry no user identity.
     */
    public void clearUserInfo() {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return;
        }
        userInfo.accountNo = null;
        userInfo.sessionId = null;
        userInfo.npsn = 0L;
        userInfo.umk = null;
        userInfo.nexonSn = null;
        userInfo.tpaType = NXToyLoginType.LoginTypeNotLogined.getValue();
        NexonAnalytics.getInstance().setUserInfo(userInfo);
    }

    public boolean enqueueStageLog(int stage, String description) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue StageLog.", "stageCode", stage, "comment", description);
        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueStageLog(stage, description);
    }

    public boolean enqueueErrorLog(int errorCode, String description) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue ErrorLog.", "errorCode", errorCode, "comment", description);
        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueErrorLog(errorCode, description);
    }

    /**
     * A payload that fails to parse, or parses to null, returns false after the restart attempt
     * has already run.
     */
    public boolean enqueueLog(String nxLogType, String logData) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue Log.", "type", nxLogType, "logData", logData);
        restartLogSenderIfNeeded(false);

        Map<String, Object> logDataMap = convertLogDataToMap(logData);
        if (logDataMap == null) {
            return false;
        }
        return NexonAnalytics.getInstance().enqueueLog(nxLogType, logDataMap);
    }

    public boolean enqueueLogOnlyOnce(String logDataName, String logData) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        // Parses first, so the log sender is only touched when the payload is a valid map.
        Map<String, Object> logDataMap = convertLogDataToMap(logData);
        if (logDataMap != null) {
            ToyLog.d("NXLog enqueue Log only once.", "type", logDataName, "logData", logData);
            restartLogSenderIfNeeded(false);
            return NexonAnalytics.getInstance().enqueueLogOnlyOnce(logDataName, logDataMap);
        }
        return false;
    }

    /**
     * Sets the persistent restart flag even when not initialized, so a restart requested early is
     * carried out by the first enqueue after initialization. Returns false if the logger isn't
     * ready or the SDK restart fails.
     */
    public boolean restartLogSender() {
        return restartLogSenderIfNeeded(true);
    }

    /**
     * 필요한 경우 LogSender 를 한 번만 재시작합니다.
     *
     * @param isForced restart 를 강제하는 파라미터
     */
    private boolean restartLogSenderIfNeeded(boolean isForced) {
        if (isForced) {
            needToRestartLogSender = true;
        }

        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        if (!needToRestartLogSender) {
            // no need to proceed
            return true;
        }

        // restart logSender only if it has not been restarted yet.
        if (!restartedLogSender.getAndSet(true)) {
            // Only the caller that flipped restartedLogSender from false to true gets here;
            // concurrent callers return true without waiting for the result.
            boolean ret = NexonAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT);
            if (!ret) {
                ToyLog.d("NXLog : failed to restartLogSender.");
                restartedLogSender.set(false); // set back to false to have chance to try again.
                return false;
            }
            ToyLog.d("NXLog : restartLogSender succeeded.");
        }
        // Once a restart has succeeded, later calls, forced or not, return true without restarting
        // again.
        return true;
    }


    /**
     * Holder idiom: the instance is created when getInstance first touches Singleton, and class
     * initialization ensures concurrent first calls still get a single instance.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    public static NXLog getInstance() {
        return Singleton.instance;
    }

    /**
     * Returns null instead of throwing when logData is not JSON that maps to an object. Gson
     * parses numbers in such a map as Double and nested objects as its own map type, so callers
     * receive those types rather than the original ones.
     */
    private Map<String, Object> convertLogDataToMap(String logData) {
        Map<String, Object> logDataHashMap = null;
        try {
            Gson gson = new Gson();
            logDataHashMap = gson.fromJson(logData, Map.class);
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap logdata is not Json String.", "logData", logData);
            logDataHashMap = null;
        }
        return logDataHashMap;
    }


    public boolean setUserExtraInfo(String key, String value) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue setUserExtraInfo.", "key", key, "value", value);
        // No log sender restart here, unlike the enqueue methods above.
        return NexonAnalytics.getInstance().setUserExtraInfo(key, value);
    }

    public boolean sendDevLog(int level, String message) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            return false;
        }
        ToyLog.d("NXLog enqueue sendDevLog.", "level", level, "message", message);
        // Level and message are forwarded unchanged, with no sender restart.
        return NexonAnalytics.getInstance().enqueueDevLog(level, message);
    }

    public boolean setNexonAnalyticsDevLogLevel(int level) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            return false;
        }
        return NexonAnalytics.getInstance().setDevLogLevel(level);
    }

    public boolean enqueueSystemInfoLog(Object extraInfo) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue SystemInfoLog.", "extraInfo", extraInfo);
        // extraInfo is handed over as an object, with no JSON parsing.
        return NexonAnalytics.getInstance().enqueueSystemInfoLog(extraInfo);
    }

    public boolean assignInfoUser(String key, Object value) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }
        ToyLog.d("NXLog enqueue assignInfoUser.", "key", key, "value", value);
        // The value is passed through unparsed, and no sender restart happens.
        return NexonAnalytics.getInstance().assignInfoUser(key, value);
    }

    public String getCommonField(String key) {
        // Returns null before initialization, which callers cannot tell apart from a null returned
        // by the SDK.
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return null;
        }
        ToyLog.d("NXLog enqueue getCommonField.", "key", key);
        return NexonAnalytics.getInstance().getCommonField(key);
    }



}
