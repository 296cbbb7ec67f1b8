package com.callalin.core.toylog;

import android.content.pm.PackageManager;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.toylog.constant.NXToyLogLevel;

/**
 * The SDK's log. Each call hands the message and its key/value pairs to {@link NXToyLogManager}.
 * Every public method calls {@link #log} directly: the manager reads the caller from a fixed stack depth.
 */
public final class ToyLog {

    private ToyLog() {
    }

    public static void setupLogcatLogger(PackageManager packageManager) {
        NXToyLogManager.getInstance().setupLogcatLogger(packageManager);
    }

    public static void v(String message) {
        log(NXToyLogLevel.VERBOSE, null, message);
    }

    public static void dd(String message) {
        log(NXToyLogLevel.DEVELOP, null, message);
    }

    public static void d(String message) {
        log(NXToyLogLevel.DEBUG, null, message);
    }

    public static void d(String message, Object... keyAndValues) {
        log(NXToyLogLevel.DEBUG, null, message, keyAndValues);
    }

    public static void i(String message) {
        log(NXToyLogLevel.INFO, null, message);
    }

    public static void i(String message, Object... keyAndValues) {
        log(NXToyLogLevel.INFO, null, message, keyAndValues);
    }

    public static void e(String message) {
        log(NXToyLogLevel.ERROR, null, message);
    }

    public static void e(String message, Object... keyAndValues) {
        log(NXToyLogLevel.ERROR, null, message, keyAndValues);
    }

    public static void it(NXToyIntegrationTestCode integrationTestCode, String message, Object... keyAndValues) {
        log(NXToyLogLevel.INFO, integrationTestCode.name(), message, keyAndValues);
    }

    private static void log(NXToyLogLevel logLevel, String integrationTestCode, String message, Object... keyAndValues) {
        NXToyLogManager.getInstance().log(logLevel, integrationTestCode, message, keyAndValues);
    }
}
