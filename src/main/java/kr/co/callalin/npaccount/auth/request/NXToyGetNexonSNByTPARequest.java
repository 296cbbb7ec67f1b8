package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The Nexon SN of the Nexon.com account that signed in on the TPA login page: its token and the page's state.
 */
public class NXToyGetNexonSNByTPARequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByTPARequest(String token, String state) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByTPA.nx");
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setResultClass(NXToyNexonSNResult.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("state", state);
        super.setMessageBody(map);
    }
}
