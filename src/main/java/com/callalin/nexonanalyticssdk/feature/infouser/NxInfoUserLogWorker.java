/*
 * Builds one "Info_User" log from the shared NxInfoUser data and hands it to the inner-log queue
 * of NxMsgHandlerThread. The period and time unit default to 5 minutes and are only stored here,
 * for whatever schedules this worker to read.
 */
package com.callalin.nexonanalyticssdk.feature.infouser;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NxInfoUserLogWorker implements Runnable {
    private int infoUserPeriod = 5;
    private TimeUnit infoUserTimeType = TimeUnit.MINUTES; // 시간을 몇분 주기로 설정할지에 대한 세부적인 정보

    public int getInfoUserPeriod() {
        return infoUserPeriod;
    }

    public void setInfoUserPeriod(int infoUserPeriod) {
        this.infoUserPeriod = infoUserPeriod;
    }

    public TimeUnit getInfoUserTimeType() {
        return infoUserTimeType;
    }

    public void setInfoUserTimeType(TimeUnit infoUserTimeType) {
        this.infoUserTimeType = infoUserTimeType;
    }

    @Override
    public void run() { // 별도의 스레드에서 Handler 동작
        // Get Body
        Map<String,Object> infoUserBody = new HashMap<>(NxInfoUser.getInstance().getPeriodicInfoUserData());
        // The body is a copy of the shared map, so later puts or clears there do not alter a log
        // that is already queued. An empty map sends nothing.
        if(infoUserBody.isEmpty()) {
            NxLogcat.d("Info User Body is empty. Unable to create Info_User Log.");
            return;
        }

        // Create Log Message
        NxLog log = new NxLog(true,"Info_User",0, infoUserBody);
        // Send message
        NxMsgHandlerThread.getInstance().enqueueInnerLog(log);
        NxLogcat.d("NxInfoUserLogWorker is Running! current thread : "+Thread.currentThread().getName());
    }
}
