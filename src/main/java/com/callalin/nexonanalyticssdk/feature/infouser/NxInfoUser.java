package com.callalin.nexonanalyticssdk.feature.infouser;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lazily created singleton. Its data map is null until setPeriodicInfoUserData supplies one.
 */
public class NxInfoUser {
    // Holds the user information sent periodically in the Info_User log.
    private static NxInfoUser instance;
    private Map<String, Object> periodicInfoUserData;
    private boolean scheduledInfoUserFlag;

    // 여기에 지정된 키는 초기화 시에도 값이 유지된다.
    private String[] listOfClearExceptions = {"toyserviceid"};
    private Map<String, Object> exceptionValues = new HashMap<>();

    public static NxInfoUser getInstance(){
        if(instance == null) {
            instance = new NxInfoUser();
        }
        return instance;
    }

    public boolean isScheduledInfoUserFlag() {
        return scheduledInfoUserFlag;
    }

    public void setScheduledInfoUserFlag(boolean scheduledInfoUserFlag) {
        this.scheduledInfoUserFlag = scheduledInfoUserFlag;
    }

    /**
     * Returns the live map, so changes made by callers reach later logs.
     */
    public Map<String, Object> getPeriodicInfoUserData() {
        return periodicInfoUserData;
    }

    public void setPeriodicInfoUserData(Map<String, Object> periodicInfoUserData) {
        this.periodicInfoUserData = periodicInfoUserData;
    }

    // Adds all given entries to the periodic InfoUser data.
    public void putAllInfoUser(Map<String,Object> data) {
        // Throws NullPointerException until setPeriodicInfoUserData has supplied a map.
        this.periodicInfoUserData.putAll(data);
    }

    // if you want to clear Periodic InfoUser Data, Use this method.
    // default : clear All of InfoUser Data
    // Additionally, You can except some Configure values.
    public void clearPeriodicInfoUser() {
        // if periodicData is null, return.
        if(periodicInfoUserData == null) {
            return;
        }
        // Cleared first so that values saved by an earlier call are not restored again.
        exceptionValues.clear();

        // Add except values.
        Set<String> keySet = periodicInfoUserData.keySet();
        for (String exceptionValueKey : listOfClearExceptions) {
            if (keySet.contains(exceptionValueKey)) { // containsKey()
                Object data = periodicInfoUserData.get(exceptionValueKey); // get data
                // The value is kept even when it is null, because only the presence of the key is
                // checked.
                exceptionValues.put(exceptionValueKey, data); // add new data
            }
        }
        // Clear All Data
        periodicInfoUserData.clear();

        // Add except Data
        periodicInfoUserData.putAll(exceptionValues);

        NxLogcat.i("Clear Info User Data!");
    }
}
