package kr.co.callalin.npaccount.push.request.v1;

import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;

/**
 * Turns the user's push off for the device's push key, on the Bolt API (push version 1).
 */
public class NXToyOffPushRequest extends NXToyRegisterPushRequest {

    public NXToyOffPushRequest(String pushKey) {
        super("/sdk/offPush.nx", NXToyOffPushResult.class, pushKey);
    }
}
