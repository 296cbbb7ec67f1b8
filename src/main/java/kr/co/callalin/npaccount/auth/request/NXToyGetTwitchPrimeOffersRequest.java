/*
 * Builds a POST request to the offers endpoint whose body carries only the game id. It uses COMMON
 * encryption for both request and response, and the reply is parsed into
 * NXPToyTwitchPrimeOffersResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;

public class NXToyGetTwitchPrimeOffersRequest extends NXToyBoltRequest {

    public NXToyGetTwitchPrimeOffersRequest(String gameId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/twitch/prime/getOffers.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        // The id goes in as given; a null gameId becomes a null map value, not a missing key.
        map.put("gameId", gameId);
        super.setMessageBody(map);

        super.setResultClass(NXPToyTwitchPrimeOffersResult.class);
    }
}
