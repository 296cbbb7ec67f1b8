/*
 * Static JNI bridge: native init with an OS and version string, a per-domain report with a timeout
 * in seconds, and its string result.
 */
package com.callalin.platform.network.ping;

public class NXPingBridge {
    public static native void init(String os, String version);
    public static native boolean report(String domain, double timeoutSeconds);
    public static native String getResult();
}
