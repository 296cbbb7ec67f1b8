package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

public class NXToyLinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public NXToyLinkMemIDtoNPSNRequest(String memId, int memType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/linkMemIDtoNPSN.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("memType", memType);
        map.put("memID", memId);
        super.setMessageBody(map);

        super.setResultClass(NXToyResult.class);
    }
}
