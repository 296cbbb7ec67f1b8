/*
 * Holder that pairs a log entry with the byte-array request carrying it and a sent flag; the flag
 * starts false and changes only through setSentLog.
 */
package com.callalin.core.toylog.model;

import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;

public class NXToyLogRequest {
    private boolean sentLog;
    private NXToyByteArrayRequest byteArrayRequest;
    private NXToyLog toyLog;

    /**
     * The request and the log stay null until their setters are called.
     */
    public NXToyLogRequest() {
        this.sentLog = false;

    }

    public NXToyByteArrayRequest getVolleyByteArrayRequest() {
        return byteArrayRequest;
    }

    public NXToyLog getToyLog() {
        return toyLog;
    }

    public boolean isSentLog() {
        return sentLog;
    }

    public void setVolleyByteArrayRequest(NXToyByteArrayRequest request) {
        byteArrayRequest = request;
    }

    public void setSentLog(boolean completed) {
        sentLog = completed;
    }

    public void setToyLog(NXToyLog log) {
        toyLog = log;
    }
}
