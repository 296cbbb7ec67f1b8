package com.callalin.core.toylog.constant;

public enum NXToyLogLevel {
    VERBOSE(0),
    DEVELOP(0),
    DEBUG(1),
    INFO(2),
    ERROR(3);

    private final int value;

    NXToyLogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
