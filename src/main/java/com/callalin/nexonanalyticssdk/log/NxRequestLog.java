package com.callalin.nexonanalyticssdk.log;

import java.util.Map;

/**
 * A request to the log manager that is no log of its own (the Info_User data, the log sender's period): it carries
 * the request's data to the handler thread.
 */
public class NxRequestLog extends NxLog {
    private final Map<String, Object> requestData;

    public NxRequestLog(Map<String, Object> requestData) {
        super(false, "request", 0);
        this.requestData = requestData;
    }

    public Map<String, Object> getRequestData() {
        return requestData;
    }
}
