package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;

/**
 * A backup code for the logged-in guest user (BACKUP_NOT_GUEST_USER for a member).
 */
public class NXToyGetMGTokenRequest extends NXToyBoltRequest {

    public NXToyGetMGTokenRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getMGToken.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());

        super.setResultClass(NXToyMGTokenResult.class);
    }
}
