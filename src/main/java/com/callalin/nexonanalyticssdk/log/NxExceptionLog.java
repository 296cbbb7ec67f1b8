/*
 * Builds the NXLog_Exception log with its type flag set to false, from exceptions read back
 * through NxExceptionManager and placed as a list under crashdumps.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NXLog_Exception payload creation.
 */

public class NxExceptionLog extends NxLog {

    public static final String TYPE_SDK_EXCEPTION = "NXLog_Exception";

    /**
     * Returns false and leaves the body unset when readException gives null; an empty list still
     * yields a one-key body that createLog accepts.
     */
    public boolean createLogBody() {

        NxExceptionManager manager = new NxExceptionManager();
        List<Map<String, Object>> exceptionList = manager.readException();
        if (exceptionList == null) {
            return false;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("crashdumps", exceptionList);

        super.setLogBody(body);

        return true;
    }

    public NxExceptionLog() {
        super(false, TYPE_SDK_EXCEPTION, 0);
    }
}
