package kr.co.callalin.npaccount.push.request.v1;

import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;

/**
 * Turns the user's push on for the device's push key, on the Bolt API (push version 1).
 */
public class NXToyOnPushRequest extends NXToyRegisterPushRequest {

    public NXToyOnPushRequest(String pushKey) {
        super("/sdk/onPush.nx", NXToyOnPushResult.class, pushKey);
    }
}
