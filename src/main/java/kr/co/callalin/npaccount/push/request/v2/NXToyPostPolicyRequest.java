package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * Sets the user's push policies on the push server: the platform's (toy: key to agreed) and the game's (game).
 */
public class NXToyPostPolicyRequest extends NXToyPushRequest {

    public NXToyPostPolicyRequest(Map<String, Object> toyPolicies, Map<String, Object> gamePolicies) {
        super();

        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/push/policy");

        Map<String, Object> map = NXToyTokenRequest.userBody();
        map.put("toy", toyPolicies);
        map.put("game", gamePolicies);

        setMessageBody(map);
        setResultClass(NXToyResult.class);
    }
}
