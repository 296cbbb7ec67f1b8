/*
 * Builds the NXLog_DeviceSensor log with its type flag set to false. It drains the orientation
 * event queue held by NxSensorInfo into a list of per-event strings and pairs that list with a
 * fixed column header.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.feature.sensorevent.NxOrientationSensorEventVo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * NXLog_DeviceSensor payload creation.
 */

public class NxSensorLog extends NxLog {

    public boolean createSensorEventsBody(NxSensorInfo sensorInfo) {

        Queue rawdataQueue = sensorInfo.getOrientationSensorQueue();
        // An empty queue logs a warning, returns false and leaves the body unset.
        if (rawdataQueue.isEmpty()) {
            NxLogcat.w("Orientation Sensor event is empty!");
            return false;
        }

        ArrayList rawdataArr = new ArrayList();

        // Polling removes each event, so the shared queue is consumed by this call. A null poll
        // ends the loop early and keeps what was gathered.
        while (!rawdataQueue.isEmpty()) {
            NxOrientationSensorEventVo v = (NxOrientationSensorEventVo) rawdataQueue.poll();
            if (v == null) {
                NxLogcat.w("Orientation Sensor Queue is empty!");
                break;
            }
            rawdataArr.add(v.getValueToString());
        }

        Map<String, Object> body = new HashMap<>();
        body.put("orientationeventheader", "time,yaw,pitch,roll,appstate");
        body.put("orientationeventarray", rawdataArr);

        super.setLogBody(body);
        return true;
    }

    public NxSensorLog() {
        super(false, "NXLog_DeviceSensor", 0);
    }
}
