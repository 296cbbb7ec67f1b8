/*
 * Static helpers shared by the SDK, covering time formatting and parsing, JSON map conversion with
 * one shared Gson instance, log placeholder filling, quiet closing, and identifiers such as UUIDs,
 * the local IPv4 address and the device's ANDROID_ID. The formatters and Gson are static fields
 * that every caller uses.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

class NxUtils {

    private static final String NX_LOG_TIME_DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String NX_LOG_TIME_RFC3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * The RFC 3339 formatter uses Locale.US and is set to UTC in the static block. The
     * default-pattern formatter keeps the device's default locale and time zone.
     */
    private static SimpleDateFormat dateRFC3339Format = new SimpleDateFormat(NX_LOG_TIME_RFC3339_PATTERN, Locale.US);
    private static SimpleDateFormat dateDefaultFormat = new SimpleDateFormat(NX_LOG_TIME_DEFAULT_PATTERN);
    public static Gson gson = new Gson();

    static {
        dateRFC3339Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * A null argument is ignored. A close failure is logged, not rethrown.
     */
    public static void close(Closeable obj) {
        if(obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                NxLogcat.e("close : " +e.getMessage());
            }
        }
    }

    // fills the time and sync-flag placeholders of a log entry starting at startIndex
    public static StringBuilder completeLog(StringBuilder strBuilder, int startIndex, long time, int isSynced) {
        // The formatted UTC time has the same 24 characters as its placeholder, so text after it
        // keeps its offsets and the second search from `startIndex` still finds "XXXXX". An
        // `isSynced` of 1 gives "true", and any other value gives "false".
        int replaceIndex = strBuilder.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", startIndex);
        strBuilder.replace(replaceIndex, replaceIndex + "YYYY-MM-DDTHH:MM:SS.SSSZ".length(), NxUtils.convertToStringTime(time));

        replaceIndex = strBuilder.indexOf("XXXXX", startIndex);
        strBuilder.replace(replaceIndex, replaceIndex + "XXXXX".length(), isSynced == 1 ? "true" : "false");
        return strBuilder;
    }

    /**
     * Synchronized on the class around the shared Gson instance.
     */
    public static synchronized String convertMapToString(Map<String, Object> map) {
        return gson.toJson(map);
    }

    public static long convertToLongSyncTime(String time) {
        Date date = null;
        try {
            // Parses "yyyy-MM-dd HH:mm:ss.SSS" in the device's default time zone and returns epoch
            // milliseconds.
            date = dateDefaultFormat.parse(time);
        } catch (ParseException e) {
            NxLogcat.e("convertToLongSyncTime : " +e.getMessage());
        }
        return date.getTime();
    }

    public static String convertToStringTime(long time) {
        return dateRFC3339Format.format(time);
    }

    public static Map<String, Object> fromJson(String json) {
        // Gson returns a raw Map here, in which JSON numbers come back as Double.
        return gson.fromJson(json, Map.class);
    }

    public static String generateUUID() {
        // Gives a random 36-character UUID in upper case.
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static String loadLocalIpV4Address() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(nif.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String addresss = inetAddress.getHostAddress();
                        // A colon marks an IPv6 literal, so the first non-loopback address without
                        // one is returned. Null is returned when there is no such address or
                        // interface listing fails.
                        boolean isIPv4 = addresss.indexOf(':') < 0;
                        if (isIPv4) {
                            return addresss;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            NxLogcat.e("loadLocalIpV4Address : " +e.getMessage());
        }
        return null;
    }

    public static String loadMachineId(Context context) {
        // Reads the device's ANDROID_ID and upper-cases it.
        String machineId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return machineId.toUpperCase();
    }
}
