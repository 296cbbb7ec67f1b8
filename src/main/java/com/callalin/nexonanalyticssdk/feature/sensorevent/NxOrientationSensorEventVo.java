package com.callalin.nexonanalyticssdk.feature.sensorevent;

/**
 * One orientation reading of the device: when, yaw (azimuth), pitch and roll in radians, and whether the app was in
 * the foreground ("f") or the background ("b").
 */
public class NxOrientationSensorEventVo {
    private long eventTime;
    private float azimuth;
    private float pitch;
    private float roll;
    private String appstate;

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setAppstate(String appstate) {
        this.appstate = appstate;
    }

    /**
     * The reading as a row of NxSensorInfo.VALUE_ORIENTATION_SENSOR_EVENT_HEADER: "time,yaw,pitch,roll,appstate".
     */
    public String getValueToString() {
        return eventTime + "," + azimuth + "," + pitch + "," + roll + "," + appstate;
    }
}
