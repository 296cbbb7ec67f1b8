package kr.co.callalin.npaccount.board.request;

import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * The community of the service in the country: its alias and its home (banners and threads).
 */
public class NXToyGetCommunityRequest extends NXToyCommunityRequest {

    public NXToyGetCommunityRequest(String serviceClientId, String countryCode) {
        super.setMethod(NXToyRequestMethod.GET);
        super.addPathToHttpURL(COMMUNITY_API_PATH + "?clientId=" + Uri.encode(serviceClientId) + "&country=" + Uri.encode(countryCode));
        super.setResultClass(NXToyGetCommunityResult.class);
    }
}
