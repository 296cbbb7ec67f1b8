package kr.co.callalin.npaccount.push;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

/**
 * Errors of the push settings that the SDK finds itself.
 */
public enum NXPPushErrorCode {
    PushSettingNightPushViolation(NXToyErrorCode.CODE_PUSH_SETTING_NIGHT_PUSH_VIOLATION.getCode(),
            "The night ad push can't be agreed to without the ad push.");

    private final int value;
    private final String message;

    NXPPushErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
