package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMapResult;

/**
 * The country the server locates the caller in, from the address it sees (result: country).
 */
public class NXToyGetLocatedCountryRequest extends NXToyBoltRequest {

    public NXToyGetLocatedCountryRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getLocatedCountry.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());

        super.setResultClass(NXToyMapResult.class);
    }
}
