package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * Registers the logged-in user's phone number under the phone number policy (policy API version 2).
 */
public class NXToyPutPhoneNumberPolicyRequest extends NXToyBoltRequest {

    public NXToyPutPhoneNumberPolicyRequest(String phoneNumber) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/policy/putPhoneNumber.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phoneNumber);
        super.setMessageBody(body);

        super.setResultClass(NXToyPhoneNumberPolicyResult.class);
    }
}
