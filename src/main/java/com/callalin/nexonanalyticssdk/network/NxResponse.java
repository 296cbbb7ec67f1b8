package com.callalin.nexonanalyticssdk.network;

/**
 * A server's answer: the HTTP status code and the body's first line.
 */
public class NxResponse {
    private final int statusCode;
    private final String body;

    public NxResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
