/*
 * Takes one accelerometer reading and one magnetic-field reading, turns them into an orientation
 * sample (azimuth, pitch, roll) and queues it on the shared NxSensorInfo queue. run() passes the
 * NxSensorInfo singleton to collectOrientationSensor, which registers a single listener for both
 * sensors with the message handler thread's Handler, so callbacks are delivered on that handler's
 * looper thread. Each callback copies its sensor's values and unregisters that sensor, so one call
 * yields at most one reading per sensor. When both readings have arrived, the listener computes
 * the rotation matrix and orientation, clears the collection flags and offers a value object to
 * the queue. The period and time unit fields are only stored and returned in this class.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSensorCollectionWorker implements Runnable {
  /**
   * Latest raw x, y, z values of each sensor, overwritten by each callback and read together to
   * build the rotation matrix.
   */
  private final float[] accelerometerReading = new float[3];
  private final float[] magnetometerReading = new float[3];
  /**
   * 3x3 rotation matrix filled by getRotationMatrix; getOrientation then writes azimuth, pitch and
   * roll in radians into orientationAngles.
   */
  private final float[] rotationMatrix = new float[9];
  private final float[] orientationAngles = new float[3];
  /**
   * Collection flags mean a fresh reading of that sensor has arrived since the last sample; both
   * must be true before a sample is built, and both are cleared after it.
   */
  private boolean accelerCollectionFlag = false;
  private boolean magneticCollectionFlag = false;
  /**
   * Register flags mean a listener for that sensor is currently registered; they are set on
   * registration and cleared when that sensor's first callback unregisters it.
   */
  private boolean accelerRegisterFlag = false;
  private boolean magneticRegisterFlag = false;
  /**
   * Defaults to 5 minutes.
   */
  private int sensorCollectionPeriod = 5;
  private TimeUnit sensorCollectionTimeType = TimeUnit.MINUTES;

  public int getSensorCollectionPeriod() {
    return sensorCollectionPeriod;
  }

  public void setSensorCollectionPeriod(int period) {
    sensorCollectionPeriod = period;
  }

  public TimeUnit getSensorCollectionTimeType() {
    return sensorCollectionTimeType;
  }

  public void setSensorCollectionTimeType(TimeUnit sensorCollectionTimeType) {
    this.sensorCollectionTimeType = sensorCollectionTimeType;
  }

  @Override
  public void run() {
    NxLogcat.i("Sensor event Collection Worker is Running and collecting!");
    collectOrientationSensor(NxSensorInfo.getInstance());
  }


  /**
   * Returns false without registering anything while both sensors are still pending from an
   * earlier call. Otherwise it registers only the sensors whose flag is clear and returns true.
   * For example, if the accelerometer answered but the magnetometer did not, only the
   * accelerometer is registered again, with a new listener.
   */
  public boolean collectOrientationSensor(final NxSensorInfo sensorInfo) {
    if (accelerRegisterFlag && magneticRegisterFlag) {
      NxLogcat.w("Acceleration sensor and Magnetic sensor are already registered!");
      return false;
    }
    Context context = NxContextManager.getInstance().getContext();
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    final Sensor accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    final Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    // One listener serves both sensors and tells them apart by sensor type.
    SensorEventListener sensorEventListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent sensorEvent) {
        NxLogcat.i(
            "Sensor callback, onSensorChanged!, Thread : "
                + Thread.currentThread().getName()
                + ", sensorEvent : "
                + sensorEvent.sensor.getName()
                + ", timestamp : "
                + sensorEvent.timestamp
                + ", accuracy : "
                + sensorEvent.accuracy
                + ", sensor Type : "
                + ((sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                    ? "Accelerator"
                    : "Magnetic_field"));

        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          // Copying the first three values keeps the reading after the callback returns.
          // Unregistering right away limits each registration to one reading.
          System.arraycopy(
              sensorEvent.values, 0, accelerometerReading, 0, accelerometerReading.length);
          NxLogcat.i("UnRegister Accelerator Sensor Listener!");
          accelerCollectionFlag = true;
          sensorManager.unregisterListener(this, accelerSensor);
          accelerRegisterFlag = false;

        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
          System.arraycopy(
              sensorEvent.values, 0, magnetometerReading, 0, magnetometerReading.length);
          NxLogcat.i("UnRegister Magnetic Sensor Listener!");
          magneticCollectionFlag = true;
          sensorManager.unregisterListener(this, magneticSensor);
          magneticRegisterFlag = false;
        }

        // The null argument skips the inclination matrix. Clearing both flags means the next
        // sample needs two fresh readings.
        if (accelerCollectionFlag && magneticCollectionFlag) {
          SensorManager.getRotationMatrix(
              rotationMatrix, null, accelerometerReading, magnetometerReading);

          SensorManager.getOrientation(rotationMatrix, orientationAngles);
          accelerCollectionFlag = false;
          magneticCollectionFlag = false;
          float[] rotationAngles = orientationAngles.clone();

          NxOrientationSensorEventVo eventVo = new NxOrientationSensorEventVo();
          eventVo.setEventTime(NxLogInfo.getInstance().getCurrentTime());
          // getOrientation fills index 0 with azimuth, 1 with pitch and 2 with roll, all in
          // radians.
          eventVo.setAzimuth(rotationAngles[0]);
          eventVo.setPitch(rotationAngles[1]);
          eventVo.setRoll(rotationAngles[2]);
          // Records "f" if an activity is visible when the sample is built, and "b" otherwise.
          eventVo.setAppstate(
              NxStateManager.getInstance().isActivityVisible()
                  ? NxSensorInfo.VALUE_ORIENTATION_SENSOR_APPSTATE_FOREGROUND
                  : NxSensorInfo.VALUE_ORIENTATION_SENSOR_APPSTATE_BACKGROUND);
          // The queue is unbounded, so samples accumulate until something drains it;
          // NxSensorLogWorker hands this same singleton to NxSensorLog.
          sensorInfo.getOrientationSensorQueue().offer(eventVo);
          NxLogcat.i("Collecting sensor event..." + eventVo.getValueToString());
        }
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };
    // Passing this handler makes the sensor callbacks run on its looper thread rather than on the
    // thread calling this method.
    Handler handler = NxMsgHandlerThread.getInstance().getNxMsgHandler();
    if (!accelerRegisterFlag) {
      // SENSOR_DELAY_FASTEST asks for the highest rate so the first reading comes quickly; only
      // that first reading is kept.
      boolean onRegister =
          sensorManager.registerListener(
              sensorEventListener, accelerSensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
      accelerRegisterFlag = true;
      NxLogcat.i(
          "Register Acceler Sensor Listener! On : "
              + onRegister
              + ", Thread : "
              + Thread.currentThread().getName());
    }
    if (!magneticRegisterFlag) {
      boolean onRegister =
          sensorManager.registerListener(
              sensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
      magneticRegisterFlag = true;
      NxLogcat.i(
          "Register Magnetic Sensor Listener! On : "
              + onRegister
              + ", Thread : "
              + Thread.currentThread().getName());
    }
    return true;
  }
}
