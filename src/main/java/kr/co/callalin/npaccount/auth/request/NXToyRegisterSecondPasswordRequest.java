package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the logged-in user's second password (six digits); changing one needs the current one.
 */
public class NXToyRegisterSecondPasswordRequest extends NXToyBoltRequest {

    public NXToyRegisterSecondPasswordRequest(String password, String currentPassword) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/secondPassword/register.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("password", password);
        if (currentPassword != null) {
            body.put("currentPassword", currentPassword);
        }
        super.setMessageBody(body);

        super.setResultClass(NXToyResult.class);
    }
}
