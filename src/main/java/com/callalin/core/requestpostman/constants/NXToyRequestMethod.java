package com.callalin.core.requestpostman.constants;

import com.android.volley.Request;

public enum NXToyRequestMethod {
    GET(Request.Method.GET),
    POST(Request.Method.POST);

    private final int value;

    NXToyRequestMethod(int value) {
        this.value = value;
    }

    /**
     * @return Volley's method code
     */
    public int getValue() {
        return value;
    }
}
