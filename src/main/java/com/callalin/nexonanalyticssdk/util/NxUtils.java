/*
 * Static helpers that convert epoch milliseconds to and from UTC timestamp text, turn JSON text
 * into maps and lists through one shared Gson instance, test for null or empty values, and read
 * the device's Android ID and a local IPv4 address. The two date formats and the Gson instance are
 * class-level state that every caller shares. Failures are logged through NxLogcat and turned into
 * null, zero or the original input rather than thrown.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class NxUtils {
    /**
     * The quoted 'Z' is literal text, so the output reads as UTC only because convertToTimeString
     * sets the UTC zone before formatting.
     */
    private final static String NX_LOG_TIME_RFC3339_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private final static String NX_LOG_TIME_DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private static SimpleDateFormat dateRFC3339Format = new SimpleDateFormat(NX_LOG_TIME_RFC3339_PATTERN, Locale.US);
    /**
     * Built with the default locale and used only by convertToUnixTime for parsing.
     */
    private static SimpleDateFormat dateDefaultFormat = new SimpleDateFormat(NX_LOG_TIME_DEFAULT_PATTERN);

    public static Gson gson = new Gson();

    public static synchronized String convertMapToString(Map<String, Object> data){
        return gson.toJson(data);
    }

    /**
     * Formats epoch milliseconds in UTC, so 0 becomes "1970-01-01T00:00:00.000Z". It returns null
     * if the formatter throws IllegalArgumentException.
     */
    public static String convertToTimeString(long unixTime){
        String resultStr = null;

        try {
            // The zone is set again on every call because the formatter is shared and its zone
            // decides the digits printed before the literal 'Z'.
            dateRFC3339Format.setTimeZone(TimeZone.getTimeZone("UTC"));
            resultStr = dateRFC3339Format.format(unixTime);
        }catch( IllegalArgumentException e ){
            NxLogcat.e("convertToTimeString : " + e.getMessage());
        }

        return resultStr;
    }

    public static Map<String, Object> fromJson(String jsonString){
        // With Map as the target type, Gson turns JSON numbers into Double values, so {"n":1}
        // yields the value 1.0.
        return gson.fromJson(jsonString, Map.class);
    }

    /**
     * Reads text such as "1970-01-01 00:00:01.000" as UTC and returns 1000.
     */
    public static long convertToUnixTime(String timeString){
        Date date = null;

        try{
            dateDefaultFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateDefaultFormat.parse(timeString);
        }catch(ParseException e) {
            NxLogcat.e("convertToUnixTime : " + e.getMessage());
        }

        // Unparsable text also yields 0, so callers cannot tell it apart from the epoch itself.
        return date == null ? 0 : date.getTime();
    }

    /**
     * A null argument is ignored, and an IOException from close is logged and not rethrown.
     */
    public static void close(Closeable c) {
        if( c == null ){
            return;
        }

        try{
            c.close();
        }catch(IOException e ){
            NxLogcat.e("close : " + e.getMessage());
        }
    }

    public static String generateUUID(){
        return UUID.randomUUID().toString().toUpperCase();
    }


    public static String loadMachineId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId.toUpperCase();
    }

    /**
     * Goes through every interface and address in enumeration order and returns the first
     * non-loopback address. It returns null if none is found or any exception occurs.
     */
    public static String getLocalIpV4Address(){
        try{
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface intf : interfaces){
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for(InetAddress addr : addrs){
                    if(!addr.isLoopbackAddress()){
                        String host = addr.getHostAddress();
                        // Textual IPv6 addresses always contain a colon, so an address without one
                        // is treated as IPv4.
                        boolean isIPv4 = host.indexOf(':') < 0;
                        if(isIPv4){
                            return host;
                        }
                    }
                }
            }
        }catch(Exception e){
            NxLogcat.e("loadLocalIpV4Address : " + e.getMessage());
        }

        return null;
    }

    public static boolean isNullOrEmpty(String data){
        if(data == null){
            return true;
        }

        return data.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map){
        if(map == null){
            return true;
        }

        return map.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection){
        if( collection == null ){
            return true;
        }

        return collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] arr){
        if( arr == null ){
            return true;
        }
        boolean isEmpty = (arr.length == 0);
        return isEmpty;
    }

    public static boolean isNull(Object data){
        return (data == null);
    }

    public static Map parseToMap(String data){
        return gson.fromJson(data, Map.class);
    }

    public static List<?> parseToList(String data){
        return gson.fromJson(data, ArrayList.class);
    }

    /**
     * Picks the parser from the first character only: "[1,2]" becomes a list and "{}" a map. Any
     * other start, including leading whitespace, returns the string unchanged.
     */
    public static Object parseToMultiCollection(String data){
        Object result = data;
        try{
            switch(data.charAt(0)){
                case '[':
                    result = parseToList(data);
                    break;
                case '{':
                    result = parseToMap(data);
                    break;
            }
        }catch(JsonSyntaxException e){
            NxLogcat.e("Can't parse jsonStr : " + data + ", JsonSyntaxException : " + e.getMessage());
        }

        return result;
    }
}
