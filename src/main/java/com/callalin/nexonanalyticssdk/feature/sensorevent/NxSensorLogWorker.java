/*
 * Periodic job that packs the queued orientation samples into an NxSensorLog and hands it to the
 * message handler thread's inner log queue. If the body cannot be created, run logs a warning and
 * enqueues nothing. The period fields default to 5 minutes and are only stored here.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxSensorLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSensorLogWorker implements Runnable {
  private int sensorPeriod = 5;
  private TimeUnit sensorTimeType = TimeUnit.MINUTES;

  public int getSensorPeriod() {
    return sensorPeriod;
  }

  public void setSensorPeriod(int sensorPeriod) {
    this.sensorPeriod = sensorPeriod;
  }

  public TimeUnit getSensorTimeType() {
    return sensorTimeType;
  }

  public void setSensorTimeType(TimeUnit sensorTimeType) {
    this.sensorTimeType = sensorTimeType;
  }

  @Override
  public void run() {
    NxLogcat.d(
        "SensorLog Worker is Running and Enqueueing! Current Thread : "
            + Thread.currentThread().getName());
    NxSensorLog nxSensorLog = new NxSensorLog();
    if (!nxSensorLog.createSensorEventsBody(NxSensorInfo.getInstance())) {
      NxLogcat.w("Sensor event log body is not created.");
      return;
    }

    NxMsgHandlerThread.getInstance().enqueueInnerLog(nxSensorLog);
  }
}
