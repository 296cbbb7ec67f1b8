package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Withdraws the logged-in user from the service (recoverable until it expires).
 */
public class NXToyUnregisterSvcRequest extends NXToyBoltRequest {

    public NXToyUnregisterSvcRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/unregisterSvc.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());

        super.setResultClass(NXToyResult.class);
    }
}
