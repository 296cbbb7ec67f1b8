package com.callalin.nexonanalyticssdk.feature.config;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.callback.NxTimeSyncCallback;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryWorker;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.network.NxResponse;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.net.HttpURLConnection;

/**
 * Asks the region's analytics host for the time sync of the service (whether it logs, its log server, the server's
 * time) and hands the answer to the scheduler. The summary's begin time starts here.
 */
public class NxTimeSyncWorker implements Runnable {
    private static final String TIME_SYNC_URL_FORMAT = "%s://%s/v2/configurations/na_time_sync?key-path=%s";

    private final NxTimeSyncCallback timeSyncCallback;

    public NxTimeSyncWorker(NxTimeSyncCallback timeSyncCallback) {
        this.timeSyncCallback = timeSyncCallback;
    }

    @Override
    public void run() {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        long requestUpTime = SystemClock.elapsedRealtime();
        NxResponse response = NxNetwork.getInstance().getInfo(NxConfigurationWorker.getRegionUrl(TIME_SYNC_URL_FORMAT),
                NxConfigurationWorker.API_KEY_NAME, NxConfigurationWorker.API_KEY_VALUE);

        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && !NxUtils.isNullOrEmpty(response.getBody())) {
            // the request's round trip moves the SDK's start time
            logInfo.setInitUpTime(logInfo.getInitUpTime() + (SystemClock.elapsedRealtime() - requestUpTime));
            timeSyncCallback.setUpTimeSyncInfo(response.getBody());
            NxInternalStage.getInstance().sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC,
                    NxInternalStage.INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC);
        } else {
            NxInternalStage.getInstance().sendInternalStageLog(NxInternalStage.INTERNAL_STAGE_CODE_FAIL_TIME_SYNC,
                    String.format(NxInternalStage.INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC,
                            response == null ? -1 : response.getStatusCode(), response == null ? null : response.getBody()));
        }

        NxLogSummaryWorker.initalizeSummaryBeginTime();
    }
}
