/*
 * Keeps characters in a char array that clear() can zero, instead of an immutable String, while
 * still acting as a CharSequence. The char[] constructor copies its input. getchars returns the
 * internal array itself, so writes through it, and clear, show up in this object.
 */
package com.callalin.core.lang;

import android.text.GetChars;

import com.callalin.core.toylog.ToyLog;

import java.util.Arrays;

public class NXPSecurityString implements CharSequence {
    private char[] value;

    private NXPSecurityString() {}

    public NXPSecurityString(final char[] value) {
        this.value = Arrays.copyOf(value, value.length);
    }

    public NXPSecurityString(final GetChars chars) {
        this.value = new char[chars.length()];
        chars.getChars(0, chars.length(), this.value, 0);
    }

    @Override
    public int length() {
        return value.length;
    }

    @Override
    public char charAt(int index) {
        // Only the upper bound is checked here; a negative index reaches the array access and
        // throws ArrayIndexOutOfBoundsException, itself an IndexOutOfBoundsException.
        if (index >= value.length) {
            throw new IndexOutOfBoundsException("values.length:" + value.length + ", index:" + index);
        }
        return value[index];
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        StringBuilder newText = new StringBuilder();
        // Returns a StringBuilder copy, not an NXPSecurityString, so clear() does not wipe it; for
        // example start 2 and end 5 appends the 3 chars at indexes 2 to 4.
        return newText.append(value, start, end - start);
    }

    public void clear() {
        // Length is unchanged after clearing, so two cleared instances of equal length compare
        // equal.
        Arrays.fill(value, (char)0);
    }

    public char[] getchars() {
        return value;
    }

    @Override
    public String toString() {
        // Logged as an error because the returned String is an immutable copy that clear() cannot
        // erase.
        ToyLog.e("NXPSecurityString.toString() method use!!!!!");
        return new String(value);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NXPSecurityString)) {
            return false;
        }

        NXPSecurityString other = (NXPSecurityString) obj;

        return Arrays.equals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        // value can only be null through the private no-argument constructor, which none of the
        // shown code calls.
        return value == null ? 0 : Arrays.hashCode(value);
    }
}
