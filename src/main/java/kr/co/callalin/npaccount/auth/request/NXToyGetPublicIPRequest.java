package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMapResult;

/**
 * The caller's public address as the server sees it (result: ip).
 */
public class NXToyGetPublicIPRequest extends NXToyBoltRequest {

    public NXToyGetPublicIPRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getPublicIP.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());

        super.setResultClass(NXToyMapResult.class);
    }
}
