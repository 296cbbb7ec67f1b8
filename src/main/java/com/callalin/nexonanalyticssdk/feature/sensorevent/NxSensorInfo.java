/*
 * Process-wide holder for the sensor on/off setting and for the queue that carries orientation
 * samples from the collection worker to the log worker. The constants are keys and values for the
 * metadata switch and the log body; the header names the columns time, yaw, pitch, roll and
 * appstate.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import java.util.concurrent.ConcurrentLinkedQueue;

public class NxSensorInfo {
  public static final String META_KEY_SENSOR_EVENT_ON = "com.callalin.platform.AnalyticsDeviceSensorOn";

  public static final String KEY_DEVICE_SENSOR_TYPE = "NXLog_DeviceSensor";

  public static final String KEY_ORIENTATION_SENSOR_EVENT_HEADER = "orientationeventheader";
  public static final String KEY_ORIENTATION_SENSOR_EVENT_ARRAY = "orientationeventarray";
  public static final String VALUE_ORIENTATION_SENSOR_EVENT_HEADER = "time,yaw,pitch,roll,appstate";
  public static final String VALUE_ORIENTATION_SENSOR_APPSTATE_FOREGROUND = "f";
  public static final String VALUE_ORIENTATION_SENSOR_APPSTATE_BACKGROUND = "b";

  private static NxSensorInfo instance;
  private boolean sensorCollectionOn;

  /**
   * Created on first call. Both sensor workers fetch this instance, so they share one queue.
   */
  public static NxSensorInfo getInstance() {
    if (instance == null) instance = new NxSensorInfo();

    return instance;
  }

  private NxSensorInfo() {
    orientationSensorQueue = new ConcurrentLinkedQueue<>();
  }

  /**
   * A ConcurrentLinkedQueue lets the sensor callback thread offer samples while another thread
   * drains them without locking; it has no size bound.
   */
  private ConcurrentLinkedQueue<NxOrientationSensorEventVo> orientationSensorQueue;

  public ConcurrentLinkedQueue<NxOrientationSensorEventVo> getOrientationSensorQueue() {
    return orientationSensorQueue;
  }

  public boolean isSensorCollectionOn() {
    return sensorCollectionOn;
  }

  public void setSensorCollectionOn(boolean sensorCollectionOn) {
    this.sensorCollectionOn = sensorCollectionOn;
  }
}
