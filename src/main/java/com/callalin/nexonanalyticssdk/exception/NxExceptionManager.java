package com.callalin.nexonanalyticssdk.exception;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.storage.NxSharedPreference;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the SDK's own failures where the log database isn't needed (the SDK's preferences), so that the next start
 * sends them as an NXLog_Exception log.
 */
public class NxExceptionManager {
    private static final String KEY_EXCEPTIONS = "exceptions";

    private final NxSharedPreference preference = new NxSharedPreference();

    public NxDatabaseException createNxDatabaseException(Exception e) {
        return new NxDatabaseException(e);
    }

    public synchronized void writeException(Exception e) {
        Context context = NxContextManager.getInstance().getContext();
        if (context == null || e == null) {
            return;
        }
        Throwable cause = e.getCause() == null ? e : e.getCause();

        Map<String, Object> crashdump = new HashMap<>();
        crashdump.put("exception", cause.getClass().getName());
        crashdump.put("message", String.valueOf(cause.getMessage()));
        crashdump.put(NxLogInfo.KEY_CREATE_DATE, NxUtils.convertToTimeString(System.currentTimeMillis()));

        List<Map<String, Object>> crashdumps = read(context);
        crashdumps.add(crashdump);
        preference.setDataInNxPreference(context, KEY_EXCEPTIONS, NxUtils.gson.toJson(crashdumps));
        NxLogcat.e("writeException : " + crashdump);
    }

    /**
     * The failures kept since the last call, or null if there are none. They are removed from the preferences.
     */
    public synchronized List<Map<String, Object>> readException() {
        Context context = NxContextManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        List<Map<String, Object>> crashdumps = read(context);
        if (crashdumps.isEmpty()) {
            return null;
        }
        preference.setDataInNxPreference(context, KEY_EXCEPTIONS, null);
        return crashdumps;
    }

    private List<Map<String, Object>> read(Context context) {
        List<Map<String, Object>> crashdumps = new ArrayList<>();
        String stored = preference.getDataInNxPreference(context, KEY_EXCEPTIONS, null);
        if (!NxUtils.isNullOrEmpty(stored)) {
            for (Object crashdump : NxUtils.parseToList(stored)) {
                crashdumps.add((Map<String, Object>) crashdump);
            }
        }
        return crashdumps;
    }
}
