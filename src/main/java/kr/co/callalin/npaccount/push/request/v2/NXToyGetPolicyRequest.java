package kr.co.callalin.npaccount.push.request.v2;

import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;

/**
 * Reads the user's push policies from the push server.
 */
public class NXToyGetPolicyRequest extends NXToyPushRequest {

    public NXToyGetPolicyRequest() {
        super();

        setMethod(NXToyRequestMethod.GET);
        addPathToHttpURL("/sdk/push/policy?svcId=" + Uri.encode(NXToySessionManager.getInstance().getSession().getServiceId())
                + "&npsn=" + NXToySessionManager.getInstance().getSession().getNpsn());

        setResultClass(NXToyGetPolicyResult.class);
    }
}
