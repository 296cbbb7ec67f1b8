package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;

/**
 * The plate of a code (the service's menu of buttons).
 */
public class NXToyGetPlateInfoRequest extends NXToyBoltRequest {

    public NXToyGetPlateInfoRequest(int plateCode) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getPlate.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("plateCode", plateCode);
        super.setMessageBody(body);

        super.setResultClass(NXToyPlateInfoResult.class);
    }
}
