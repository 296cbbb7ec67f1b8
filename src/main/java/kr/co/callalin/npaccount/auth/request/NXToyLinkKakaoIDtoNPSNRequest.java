/*
 * Builds a POST request that links a member id to the current NPSN. It sends memType, memID and
 * memberKey with NPSN encryption both ways. The reply uses the plain NXToyResult, so callers get
 * only its base fields.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

public class NXToyLinkKakaoIDtoNPSNRequest extends NXToyBoltRequest {

    public NXToyLinkKakaoIDtoNPSNRequest(int memType, String memId, String memberKey) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/linkKakaoIDtoNPSN.nx");

        // NPSN rather than COMMON is set here, before setMessageBody is called, as in the unlink
        // request.
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("memType", memType);
        map.put("memID", memId);
        map.put("memberKey", memberKey);
        super.setMessageBody(map);

        super.setResultClass(NXToyResult.class);
    }
}
