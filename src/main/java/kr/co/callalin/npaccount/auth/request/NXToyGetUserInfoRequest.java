package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;

import java.util.HashMap;

/**
 * The logged-in user's information (npsn, membership type and id).
 */
public class NXToyGetUserInfoRequest extends NXToyBoltRequest {

    public NXToyGetUserInfoRequest() {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getUserInfo.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setMessageBody(new HashMap<String, Object>());

        super.setResultClass(NXToyUserInfoResult.class);
    }
}
