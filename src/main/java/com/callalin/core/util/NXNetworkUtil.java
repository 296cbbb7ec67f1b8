package com.callalin.core.util;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

public class NXNetworkUtil {

    /**
     * An error result of the request's own result class, so that the caller can cast it as it casts a success.
     */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result = null;
        if (resultClass != null) {
            try {
                result = resultClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                ToyLog.d("Failed to create " + resultClass.getName() + ". exception:" + e);
            }
        }
        if (result == null) {
            result = new NXToyResult();
        }
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Replaces the text of a network error, which the user reads, with the message of the SDK's locale.
     * The detail keeps the developer's text.
     */
    public static void convertLocalizedText(String localeCode, NXToyResult result) {
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        if (result == null || context == null) {
            return;
        }
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
            case NETWORK_TIMEOUT:
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
            case INVALID_NETWORK:
                result.errorText = NXLocalizedString.getText(context, localeCode, R.string.npres_check_network);
                break;
            default:
                break;
        }
    }
}
