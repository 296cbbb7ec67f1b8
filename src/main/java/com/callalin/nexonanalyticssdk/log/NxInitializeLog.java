/*
 * Builds the initialize log with its type flag set to false, from the app context and SDK
 * singletons. The body records the app name and version, the Android release and one 0/1 flag for
 * each of four collection features. It also records the toy version and log server when NxLogInfo
 * has them. The status and optional keys are public constants so other code can name them.
 */
package com.callalin.nexonanalyticssdk.log;

import android.content.Context;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialize payload creation.
 */

public class NxInitializeLog extends NxLog {
    /**
     * Held only through its getter and setter; nothing in this class reads it when building the
     * body.
     */
    private Map testConfig;

    public static final String KEY_MODULE_VERSION = "moduleVersion";
    public static final String KEY_TOY_VERSION = "toyVersion";
    public static final String KEY_LOG_SERVER = "logServer";
    public static final String KEY_SNAPSHOT_STATUS = "snapshot_status";
    public static final String KEY_TOUCHEVENT_STATUS = "touchevent_status";
    public static final String KEY_DEVICESENSOR_STATUS = "devicesensor_status";
    public static final String KEY_INTERNALSTAGE_STATUS = "internalstage_status";

    /*
     * Test Config
     */
    public Map getTestConfig() {
        return testConfig;
    }

    public void setTestConfig(Map testConfig) {
        this.testConfig = testConfig;
    }

    /*
     * Initialize log body
     */
    public boolean createInitializeBody(Context context) {

        // createInitializeBody always returns true; the context is used only for the app name and
        // version lookups.
        Map<String, Object> body = new HashMap<>();

        body.put(KEY_MODULE_VERSION, "2.3.4.1");
        body.put("app_name", NxSystemInfo.getApplicationName(context));
        body.put("app_version", NxSystemInfo.getAppVersionName(context));
        body.put("os_name", "Android " + Build.VERSION.RELEASE);

        // Each feature flag is stored as 1 when on and 0 when off. For example, snapshot on and
        // sensors off give snapshot_status 1 and devicesensor_status 0.
        body.put(KEY_SNAPSHOT_STATUS, NxSystemInfo.getInstance().isSystemsnapshotOn() ? 1 : 0);
        body.put(KEY_TOUCHEVENT_STATUS, NxDisplayEventInfo.getInstance().isTouchEventOn() ? 1 : 0);
        body.put(KEY_DEVICESENSOR_STATUS, NxSensorInfo.getInstance().isSensorCollectionOn() ? 1 : 0);
        body.put(KEY_INTERNALSTAGE_STATUS, NxInternalStage.getInstance().isInternalStageOn() ? 1 : 0);

        // Toy version and log server are added only when non-null, so receivers must allow those
        // keys to be absent.
        if (NxLogInfo.getInstance().getToyVersion() != null) {
            body.put(KEY_TOY_VERSION, NxLogInfo.getInstance().getToyVersion());
        }

        if (NxLogInfo.getInstance().getLogServer() != null) {
            body.put(KEY_LOG_SERVER, NxLogInfo.getInstance().getLogServer());
        }

        super.setLogBody(body);

        return true;
    }

    public NxInitializeLog() {
        super(false, "initialize", 0);
    }
}
