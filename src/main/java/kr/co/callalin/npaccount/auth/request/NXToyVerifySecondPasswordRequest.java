package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the logged-in user's second password (wrong ones in a row lock it).
 */
public class NXToyVerifySecondPasswordRequest extends NXToyBoltRequest {

    public NXToyVerifySecondPasswordRequest(String password) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/secondPassword/verify.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("password", password);
        super.setMessageBody(body);

        super.setResultClass(NXToyResult.class);
    }
}
