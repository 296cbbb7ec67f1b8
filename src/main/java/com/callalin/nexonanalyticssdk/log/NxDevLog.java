/*
 * Builds an NXLog_DevLog log with its type flag set to true, whose body holds a level and a
 * message.
 */
package com.callalin.nexonanalyticssdk.log;

import java.util.HashMap;
import java.util.Map;

/**
 * DevLog payload creation.
 */

public class NxDevLog extends NxLog {
    /**
     * Always returns true; a null msg is stored as is.
     */
    public boolean createDevLogBody(int level, String msg) {

        Map<String,Object> body = new HashMap<>();
        body.put("level", level);
        body.put("message", msg);

        super.setLogBody(body);

        return true;
    }

    public NxDevLog(int summaryType) {
        super(true, "NXLog_DevLog", summaryType);
    }
}
