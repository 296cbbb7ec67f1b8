/*
 * Wraps a caller-supplied body and type name as a log whose type flag is true. It also offers a
 * null-checked gate on NxLogInfo's once-per-type check.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.Map;

/**
 * Custom log.
 */
public class NxCustomLog extends NxLog {
    /**
     * Logs a warning and returns false for a null type; otherwise the answer comes from
     * NxLogInfo.checkAndSetOnlyOnceType.
     */
    public boolean checkAndSetOnlyOnceType(String type) {

        if (type == null) {
            NxLogcat.w("Log Type is null");
            return false;
        }

        return NxLogInfo.checkAndSetOnlyOnceType(type);
    }

    public NxCustomLog(String typeName, int summaryType, Map nxLogBody) {
        super(true, typeName, summaryType, nxLogBody);
    }
}
