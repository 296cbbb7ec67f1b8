package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * The logged-in user's agreement (isAgree 1) or not (2) to each of the terms.
 */
public class NXToyAgreeTermsRequest extends NXToyBoltRequest {

    public NXToyAgreeTermsRequest(List<NXToyTerm> terms) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/agreeTerms.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        Map<String, Object> body = new HashMap<>();
        List<Map<String, Object>> agreements = new ArrayList<>();
        for (NXToyTerm term : terms) {
            Map<String, Object> agreement = new HashMap<>();
            agreement.put("termID", term.termID);
            agreement.put("isAgree", term.isAgree);
            agreements.add(agreement);
        }
        body.put("terms", agreements);
        super.setMessageBody(body);

        super.setResultClass(NXToyAgreeTermResult.class);
    }
}
