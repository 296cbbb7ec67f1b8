package com.facebook;

/** Stand-in for the Facebook SDK's LoggingBehavior: what the SDK logs in debug. */
public enum LoggingBehavior {
    APP_EVENTS
}
