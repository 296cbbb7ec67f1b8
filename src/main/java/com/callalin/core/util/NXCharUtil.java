package com.callalin.core.util;

import android.text.GetChars;

import java.util.Arrays;

/**
 * Helpers for secrets kept in char arrays, so that they never become Strings.
 */
public class NXCharUtil {

    public static char[] getChars(GetChars text) {
        if (text == null) {
            return new char[0];
        }
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        return chars;
    }

    public static boolean equals(char[] a, char[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean isNullOrEmpty(char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isNotEmpty(char[] chars) {
        return !isNullOrEmpty(chars);
    }

    /**
     * Escapes the characters that can't stand as they are inside a JSON string: '\' and '"'.
     */
    public static char[] escape(char[] chars) {
        if (chars == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(chars.length);
        for (char c : chars) {
            if (c == '\\' || c == '"') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        char[] out = new char[escaped.length()];
        escaped.getChars(0, escaped.length(), out, 0);
        escaped.setLength(0);
        return out;
    }
}
