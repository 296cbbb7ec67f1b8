package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/**
 * Registers the logged-in user's birth month (yyyyMM) under the funds settlement policy, with the carrier's network codes (policy API version 2).
 */
public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {

    public NXToyPutFundsSettlementPolicyRequest(int mnc, int mcc, String birthDate) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/policy/putFundsSettlement.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        body.put("mnc", mnc);
        body.put("mcc", mcc);
        body.put("birthDate", birthDate);
        super.setMessageBody(body);

        super.setResultClass(NXToyFundsSettlementPolicyResult.class);
    }
}
