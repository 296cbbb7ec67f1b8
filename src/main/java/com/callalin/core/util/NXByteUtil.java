package com.callalin.core.util;

import android.text.GetChars;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class NXByteUtil {
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return null;
        }
        for (int index = 0; index < bytes.length; index++) {
            sb.append(String.format(Locale.ENGLISH, "%02X", bytes[index]));
        }
        return sb.toString();
    }
    public static byte[] HexStringToBytes(String hexStr) {
        int strLen = hexStr.length();
        byte[] bytes = new byte[strLen / 2];
        int stepCounter = 0;
        for (int index = 0; index < hexStr.length(); index = index + 2) {
            bytes[stepCounter] = (byte) (Character.digit(hexStr.charAt(index), 16) << 4);
            bytes[stepCounter] += (byte) Character.digit(hexStr.charAt(index + 1), 16);
            stepCounter++;
        }
        return bytes;
    }
    public static byte[] charArrayToBytes(char[] chars) {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        final byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
        Arrays.fill(charBuffer.array(), '\u0000'); // clear sensitive data
        Arrays.fill(byteBuffer.array(), (byte) 0); // clear sensitive data
        return bytes;
    }
    public static byte[] replace(byte[] inputBytes, byte[] matchBytes, byte[] replaceBytes) {
        if(isEmptyBytes(inputBytes) || isEmptyBytes(matchBytes) || isEmptyBytes(replaceBytes)) {
            return new byte[]{};
        }
        int i = 0;
        byte[] outByteAray = new byte[inputBytes.length + replaceBytes.length - matchBytes.length];
        for (i = 0; i < inputBytes.length; i++) {
            int j = i + matchBytes.length;
            if (inputBytes[i] == matchBytes[0] && j <= inputBytes.length) {
                byte[] tmp = Arrays.copyOfRange(inputBytes, i, i + matchBytes.length);
                if (Arrays.toString(matchBytes).equals(Arrays.toString(tmp))) {
                    System.arraycopy(inputBytes, 0, outByteAray, 0, i);
                    System.arraycopy(replaceBytes, 0, outByteAray, i, replaceBytes.length);
                    System.arraycopy(inputBytes, j, outByteAray, i + replaceBytes.length, inputBytes.length - j);
                    Arrays.fill(tmp, (byte) 0); // clear sensitive data
                    break;
                }
            }
        }
        return i < inputBytes.length ? outByteAray : inputBytes.clone();
    }
    public static boolean isEmptyBytes(byte[] inputBytes) {
        if(inputBytes == null || inputBytes.length == 0) {
            return true;
        }
        return false;
    }
    public static byte[] toBytes(char[] arg, boolean passwordEscaping) {
        byte[] out = null;
        if (!passwordEscaping) {
            out = charArrayToBytes(arg);
        } else {
            out = charArrayToBytes(NXCharUtil.escape(arg));
        }
        return out;
    }
    public static byte[] toBytes(GetChars NXGetChar, boolean passwordEscaping) {
        char[] arg = new char[NXGetChar.length()];
        NXGetChar.getChars(0, NXGetChar.length(), arg, 0);
        return toBytes(arg, passwordEscaping);
    }
    public static byte[] base64Decode(String pubKey) {
        return base64Decode(pubKey, Base64.DEFAULT);
    }

    public static byte[] base64Decode(String pubKey, int flag) {
        return Base64.decode(pubKey, flag);
    }
}
