package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;

import java.util.HashMap;

/**
 * Issues a new npToken for the session's user, whose token expired (error 5002).
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {

    public NXToyCreateNPTokenRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/createNPToken.nx");
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());
        super.setResultClass(NXToyCreateTokenResult.class);
    }
}
