package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;

public class NXToyGetNPSNsRequest extends NXToyBoltRequest {

    public NXToyGetNPSNsRequest(int memType, List<String> memIds) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNPSNs.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("memType", memType);
        map.put("memIDs", memIds);
        super.setMessageBody(map);

        super.setResultClass(NXToyNPSNsResult.class);
    }
}
