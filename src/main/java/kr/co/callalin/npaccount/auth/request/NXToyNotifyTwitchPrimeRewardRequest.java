/*
 * Builds a POST notify request carrying a token and an offer id under NPSN encryption both ways.
 * The reply is read as a plain NXToyResult with no extra payload type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

public class NXToyNotifyTwitchPrimeRewardRequest extends NXToyBoltRequest {

    public NXToyNotifyTwitchPrimeRewardRequest(String token, String offerId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/twitch/prime/notify.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        // Both values go in as given; null arguments become null map values, not missing keys.
        map.put("token", token);
        map.put("offerId", offerId);
        super.setMessageBody(map);

        super.setResultClass(NXToyResult.class);
    }
}
