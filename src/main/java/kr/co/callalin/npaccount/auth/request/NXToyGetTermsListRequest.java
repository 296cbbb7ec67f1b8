package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermResult;

/**
 * The service's terms of a type ("app"), with the agreements of the user the session names (none before login).
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {

    public NXToyGetTermsListRequest(String type) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getTermsList.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        super.setMessageBody(body);

        super.setResultClass(NXToyTermResult.class);
    }
}
