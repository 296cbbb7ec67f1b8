/*
 * Builds log data. extractStackTrace reports the short class name, method name and line number of
 * a frame a fixed depth up the stack. parseVarargs turns a message plus alternating key/value
 * arguments into an ordered map that starts with "message", running the pairs through
 * maskPersonalDataInMap. That method returns a copy with password and token values hidden, phone
 * numbers and email-bearing strings masked, and nested Bundles and Maps masked recursively.
 */
package com.callalin.core.toylog.util;

import android.os.Bundle;

import com.callalin.core.toylog.model.NXToyStackTraceInfo;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.util.NXStringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class NXToyLogUtil {
    public static NXToyStackTraceInfo extractStackTrace() {
        // Index 5 counts frames from the top of this thread's stack, so adding or removing a
        // wrapper method shifts which frame is reported, and a stack shallower than six frames
        // throws ArrayIndexOutOfBoundsException.
        final StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[5];
        final int lineOfCode = stackTraceElement.getLineNumber();
        final String className = stackTraceElement.getClassName();
        final String methodName = stackTraceElement.getMethodName();
        // With no dot, lastIndexOf gives -1 and the +1 keeps the whole name; "a.b.Foo" yields
        // "Foo".
        final String shortClassName = className.substring(className.lastIndexOf("." ) + 1);

        return new NXToyStackTraceInfo(shortClassName, methodName, lineOfCode + "");
    }

    /**
     * Returns a new LinkedHashMap in the source's iteration order. Branches are tested top to
     * bottom, so a matching key name wins over the value's type.
     */
    private static Map<String, Object> maskPersonalDataInMap(Map<String, Object> source) {
        Map<String, Object> maskedSource = new LinkedHashMap<>();
        for (String key : source.keySet()) {
            Object value = source.get(key);

            // Nulls are copied before any key check, so a null password stays null rather than
            // "hidden".
            if (value == null) {
                maskedSource.put(key, null);
            } else if (key.equalsIgnoreCase("pw") || key.equalsIgnoreCase("password") || key.equalsIgnoreCase("pass_word") || key.equalsIgnoreCase("passwd")) {
                maskedSource.put(key, "hidden");

            } else if (key.equalsIgnoreCase("token") || key.equalsIgnoreCase("accessToken") || key.equalsIgnoreCase("access_Token")) {
                maskedSource.put(key, "hidden");

            } else if (key.equalsIgnoreCase("key_accessToken") || key.equalsIgnoreCase("access_Token")) {
                maskedSource.put(key, "hidden");

            } else if (key.equalsIgnoreCase("PhoneNumber") || key.equalsIgnoreCase("Phone_Number")) {
                if (value instanceof String) {
                    maskedSource.put(key, NXStringUtil.getMaskedPhoneNumber((String) value));

                } else {
                    //can't handle this type
                    maskedSource.put(key, "hidden");

                }

            } else if (value.getClass().isPrimitive()) {
                maskedSource.put(key, value);

            } else if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Double || value instanceof Character || value instanceof Boolean || value instanceof Void) {
                maskedSource.put(key, value);

            } else if (value instanceof String) {
                String strValue = (String) value;
                // Only strings flagged by containsEmail are replaced; all other strings pass
                // through unchanged.
                if (NXStringUtil.containsEmail(strValue)) {
                    maskedSource.put(key, NXStringUtil.getMaskedEmail(strValue));

                } else {
                    maskedSource.put(key, value);

                }

            } else if (value instanceof NXClassInfo) {
                NXClassInfo classInfo = (NXClassInfo) value;
                maskedSource.put(key, new LinkedHashMap<>(classInfo.toMap()));

            } else if (value instanceof Bundle) {
                Bundle bundle = (Bundle) value;
                // Bundle entries are copied into a plain map so the same rules apply, and the
                // masked result is stored as its toString() text.
                Map<String, Object> bundleMap = new LinkedHashMap<>();
                for (String bundleKey : bundle.keySet()) {
                    bundleMap.put(bundleKey, bundle.get(bundleKey));

                }

                bundleMap = maskPersonalDataInMap(bundleMap);
                maskedSource.put(key, bundleMap.toString());

            } else if (value instanceof Map) {
                // Recursion masks nested maps at every depth, and each level is stored as a string
                // rather than a Map.
                Map<String, Object> map = (Map<String, Object>) value;
                map = maskPersonalDataInMap(map);
                maskedSource.put(key, map.toString());

            } else {
                maskedSource.put(key, value.toString());
            }
        }

        return maskedSource;
    }

    public static Map<String, Object> parseVarargs(String message, Object... keyAndValueArray) {
        Map<String, Object> map;
        // A null first element discards the whole list, so parseVarargs("m", null, "v") returns
        // only {message=m}.
        if (keyAndValueArray == null || keyAndValueArray.length == 0 || keyAndValueArray[0] == null) {
            map = new LinkedHashMap<>();
            map.put("message", message);

        } else {
            // pad to an even length so the last key gets a null value
            if (keyAndValueArray.length % 2 != 0) {
                // For ("pw", "x", "n") the padded array is ("pw", "x", "n", null), which yields
                // pw=hidden and n=null.
                Object[] paddedArray = new Object[keyAndValueArray.length + 1];
                System.arraycopy(keyAndValueArray, 0, paddedArray, 0, keyAndValueArray.length);
                paddedArray[paddedArray.length - 1] = null;
                keyAndValueArray = paddedArray;
            }

            map = new LinkedHashMap<>();
            map.put("message", message);

            Map<String, Object> mapValues = new LinkedHashMap<>();
            for(int i = 0; i < keyAndValueArray.length; i += 2) {
                Object keyString = keyAndValueArray[i];

                // Null keys are skipped along with their values, and other non-String keys use
                // toString(). A repeated key keeps its first position but takes the last value,
                // and a key named "message" replaces the message through putAll.
                if (keyString != null) {
                    if (keyString instanceof String) {
                        mapValues.put((String) keyString, keyAndValueArray[i+1]);

                    } else {
                        mapValues.put(keyString.toString(), keyAndValueArray[i+1]);
                    }
                }
            }

            mapValues = maskPersonalDataInMap(mapValues);

            map.putAll(mapValues);
        }


        return map;
    }
}
