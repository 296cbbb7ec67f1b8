package com.callalin.core.util;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NXStringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

    /** No text: null or empty (callers check values that default to "" with it, as the session socket's npToken). */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static boolean isNullOrBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isNullOrBlank(str);
    }

    public static boolean isNumeric(String str) {
        return isNotEmpty(str) && str.matches("-?\\d+");
    }

    public static boolean isValidEmail(String str) {
        return isNotEmpty(str) && EMAIL_PATTERN.matcher(str).matches();
    }

    public static boolean containsEmail(String str) {
        return isNotEmpty(str) && EMAIL_PATTERN.matcher(str).find();
    }

    /**
     * Masks the local part of every e-mail address in the text but its first two characters: "abcdef@x.com" → "ab****@x.com".
     */
    public static String getMaskedEmail(String str) {
        if (isNullOrEmpty(str)) {
            return str;
        }
        Matcher matcher = EMAIL_PATTERN.matcher(str);
        StringBuffer masked = new StringBuffer();
        while (matcher.find()) {
            String email = matcher.group();
            int at = email.indexOf('@');
            String local = email.substring(0, at);
            int shown = Math.min(2, local.length());
            matcher.appendReplacement(masked, Matcher.quoteReplacement(local.substring(0, shown) + "*".repeat(local.length() - shown) + email.substring(at)));
        }
        matcher.appendTail(masked);
        return masked.toString();
    }

    /**
     * Keeps the last four digits of a phone number and masks the others.
     */
    public static String getMaskedPhoneNumber(String str) {
        if (isNullOrEmpty(str)) {
            return str;
        }
        int shown = Math.min(4, str.length());
        return "*".repeat(str.length() - shown) + str.substring(str.length() - shown);
    }

    /**
     * The query parameters of a URI (or of a bare "a=1&b=2" string), decoded.
     */
    public static Map<String, Object> parseQueryString(String str) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (isNullOrEmpty(str)) {
            return map;
        }
        String query = str.contains("?") ? str.substring(str.indexOf('?') + 1) : str;
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
            }
        }
        return map;
    }

    /**
     * The UTF-8 text of base64 data; flags as android.util.Base64 takes them.
     */
    public static String base64DecodeStr(String str, int flags) {
        return new String(Base64.decode(str, flags), StandardCharsets.UTF_8);
    }

    /**
     * The base64 of a text's UTF-8 bytes; flags as android.util.Base64 takes them.
     */
    public static String base64EncodeStr(String str, int flags) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), flags);
    }
}
