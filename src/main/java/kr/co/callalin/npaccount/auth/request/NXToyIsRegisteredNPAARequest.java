package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;

/**
 * Whether an e-mail account (NPAA) exists: result.isRegistered 1 or 0.
 */
public class NXToyIsRegisteredNPAARequest extends NXToyBoltRequest {

    public NXToyIsRegisteredNPAARequest(String email) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/isRegisteredNPAA.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        super.setResultClass(NXToyCheckEmailAccountRegisteredResult.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        super.setMessageBody(map);
    }
}
