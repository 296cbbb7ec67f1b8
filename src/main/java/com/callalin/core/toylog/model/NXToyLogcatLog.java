package com.callalin.core.toylog.model;

import com.callalin.core.toylog.constant.NXToyLogLevel;

public class NXToyLogcatLog extends NXToyLog {
    private final String tag;

    public NXToyLogcatLog(NXToyLogLevel logLevel, String log, String tag) {
        super(logLevel, log);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
