/*
 * Reports stability "stage" logs that mark SDK startup milestones and first-time events, each as a
 * numeric code plus a comment, and posts them straight to the network asynchronously. When
 * switched off, sendInternalStageLog only logs an error. createCompleteLog builds the full log
 * map. If NxLogInfo is initialized, it takes the map from NxStabilityLog; otherwise it assembles
 * device, package, locale and sequence fields itself, so stages reported before that
 * initialization still carry context. Both paths then set createdate and timesync.
 */
package com.callalin.nexonanalyticssdk.feature.stage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.log.NxStabilityLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NxInternalStage {
    public static final String META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn";
    public static final int INTERNAL_STAGE_CODE_START_INITIALIZE = 1;
    public static final String INTERNAL_STAGE_COMMENT_START_INITIALIZE = "Start Nexon Analytics initialize.";
    public static final int INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED = 2;
    public static final String INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED = "System information has been initialized.";
    public static final int INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN = 3;
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN = "The Database has been opened.";
    public static final int INTERNAL_STAGE_CODE_FAIL_DB_OPEN = 4;
    /**
     * This comment and the time-sync failure comment contain placeholders (%s, or %d and %s) that
     * are not filled in this class; sendInternalStageLog sends whatever comment string it is
     * given.
     */
    public static final String INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN = "Failed to open database:(%s)";
    public static final int INTERNAL_STAGE_CODE_ENTERED_GAME_SCREEN = 5;
    public static final String INTERNAL_STAGE_COMMENT_ENTERED_GAME_SCREEN = "It has been enter game screen for the first time.";
    public static final int INTERNAL_STAGE_CODE_ENQUEUED_LOG_FIRSTLY = 6;
    public static final String INTERNAL_STAGE_COMMENT_ENQUEUED_LOG_FIRSTLY = "The NXLog enqueued for the first time.";
    public static final int INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC = 7;
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC = "synchronization operation is complete.";
    public static final int INTERNAL_STAGE_CODE_FAIL_TIME_SYNC = 8;
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC = "synchronization operation is error. status code:%d, error:%s";
    public static final int INTERNAL_STAGE_CODE_SEND_LOG_FIRSTLY = 9;
    public static final String INTERNAL_STAGE_COMMENT_SEND_LOG_FIRSTLY = "Succeeded to send NXLog for the first time.";
    public static final int INTERNAL_STAGE_CODE_LOG_IN_FIRSTLY = 10;
    public static final String INTERNAL_STAGE_COMMENT_LOG_IN_FIRSTLY = "Account Login for the first time.";
    public static final int INTERNAL_STAGE_CODE_DB_DOWNGRADE = 31;
    public static final String INTERNAL_STAGE_COMMENT_DB_DOWNGRADE = "The Database Downgrade is completed.";

    private static NxInternalStage instance;

    public static NxInternalStage getInstance() {
        if (instance == null) {
            instance = new NxInternalStage();
        }
        return instance;
    }

    private NxInternalStage() {
    }

    /**
     * Network singleton, captured once when this singleton is constructed.
     */
    private NxNetwork network = NxNetwork.getInstance();
    private NxLogInfo logInfo = NxLogInfo.getInstance();
    private boolean internalStageOn;

    public void setInternalStageOn(boolean flag) {
        this.internalStageOn = flag;
    }

    public boolean isInternalStageOn() {
        return internalStageOn;
    }

    /**
     * Each call builds and posts one log. Nothing is queued or stored locally, so a stage reported
     * while internalStageOn is false is dropped.
     */
    public void sendInternalStageLog(int stageCode, String comment) {
        if (internalStageOn) {
            NxStabilityLog nxStabilityLog = new NxStabilityLog(0);
            nxStabilityLog.createStageBody(stageCode, comment);
            Map<String, Object> nxLogMap = createCompleteLog(nxStabilityLog);
            // The map is serialized to a string and posted asynchronously to the same domain the
            // log send worker uses.
            network.postNxLogToAsync(NxUtils.convertMapToString(nxLogMap), NxLogSendWorker.getDomain());
            NxLogcat.d("Send Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
        } else {
            NxLogcat.e("Internal Stage Log OFF.");
        }
    }

    public Map createCompleteLog(NxStabilityLog nxStabilityLog) {
        Map<String, Object> nxLogMap;
        // When the shared log info is ready, the stability log produces its own complete map.
        // Otherwise the fallback builds a minimal map by hand.
        if (NxLogInfo.getInstance().isInitLogInfo()) {
            nxStabilityLog.createLog(NxLogInfo.getInstance());
            nxLogMap = nxStabilityLog.getLog();
        } else {
            nxLogMap = new HashMap<>();
            nxLogMap.put("type", "stability");
            // The stage body from createStageBody goes under the "stability" key, which matches
            // the "type" value.
            nxLogMap.put("stability", nxStabilityLog.getNxLogBody());
            Context context = NxContextManager.getInstance().getContext();
            nxLogMap.put("osname", "Android " + Build.VERSION.RELEASE);
            nxLogMap.put("uuid2", NxUtils.loadMachineId(context));
            // When package info is null, appversion and appversioncode are left out of the map.
            PackageInfo packageInfo = NxSystemInfo.getPackageInfo(context);
            if (packageInfo != null) {
                nxLogMap.put("appversion", packageInfo.versionName);
                nxLogMap.put("appversioncode", packageInfo.versionCode);
            }
            nxLogMap.put("devicename", Build.MODEL);
            nxLogMap.put("appid", context.getApplicationContext().getPackageName());
            nxLogMap.put("countryname", Locale.getDefault().getCountry());
            nxLogMap.put("applocale", NxSystemInfo.getInstance().getAppLocale());
            // Sequence number and service id are read from NxLogInfo as they currently stand, even
            // on this uninitialized path.
            nxLogMap.put("sequenceno", NxLogInfo.getInstance().getSequenceNo());
            nxLogMap.put("serviceid", NxLogInfo.getInstance().getServiceId());
        }
        // Both keys are set on either path, replacing any same keys from createLog. The date comes
        // from the device clock, and "false" marks it as unsynchronized.
        nxLogMap.put("createdate", NxUtils.convertToTimeString(System.currentTimeMillis()));
        nxLogMap.put("timesync", "false");
        return nxLogMap;
    }
}
