package com.callalin.platform.store.internal;

import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utility {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String base64EncodeStr(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String base64DecodeStr(String s) {
        if (s == null) {
            return null;
        }
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** @return the object the string holds, or null if it holds none */
    public static JSONObject toJSONObject(String s) {
        if (isNullOrEmpty(s)) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            ToyLog.e("In toJSONObject, not a json object:" + s);
            return null;
        }
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The request layer's network and parse errors as store errors; a server's own codes pass through. */
    public static int wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        if (toyErrorCode == NXToyErrorCode.INVALID_NETWORK.getCode()
                || toyErrorCode == NXToyErrorCode.NETWORK_CANCELED.getCode()
                || toyErrorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode()
                || toyErrorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()
                || toyErrorCode == NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()) {
            return Constants.ErrorCode.NetworkError.getValue();
        }
        if (toyErrorCode == NXToyErrorCode.PARSE_ERR1.getCode()) {
            return Constants.ErrorCode.InternalParseError.getValue();
        }
        if (toyErrorCode == NXToyErrorCode.UNKNOWN_ERROR.getCode()) {
            return Constants.ErrorCode.UnknownError.getValue();
        }
        return toyErrorCode;
    }
}
