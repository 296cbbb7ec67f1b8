package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;

public class NXToyVerifyTwitchPrimeMembershipRequest extends NXToyBoltRequest {

    public NXToyVerifyTwitchPrimeMembershipRequest(String token, String amazonClientId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/twitch/prime/verifyMembership.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("clientId", amazonClientId);
        super.setMessageBody(map);

        super.setResultClass(NXPToyTwitchPrimeMembershipResult.class);
    }
}
