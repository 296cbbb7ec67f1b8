package com.adjust.sdk;

/**
 * Stand-in for Adjust's log levels (see {@link Adjust}): the one the SDK sets in debug mode.
 */
public enum LogLevel {
    VERBOSE
}
