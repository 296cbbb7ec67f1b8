package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Asks the platform to mail a password reset to an e-mail account (NPAA).
 */
public class NXToyRequestResetPasswordNPAARequest extends NXToyBoltRequest {

    public NXToyRequestResetPasswordNPAARequest(String email) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/requestResetPasswordNPAA.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        super.setResultClass(NXToyResult.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        super.setMessageBody(map);
    }
}
