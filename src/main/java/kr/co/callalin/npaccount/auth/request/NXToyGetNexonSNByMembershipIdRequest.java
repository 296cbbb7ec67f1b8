package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;

/**
 * The Nexon SN of the Nexon account linked to a membership id (Facebook, Google, Naver, Apple...); Naver sends its token as the password.
 */
public class NXToyGetNexonSNByMembershipIdRequest extends NXToyBoltRequest {

    public NXToyGetNexonSNByMembershipIdRequest(int memType, String memId, String fbBizToken, String password) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByMembershipId.nx");
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setResultClass(NXToyGetNexonSNByMembershipIdResult.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("memType", memType);
        map.put("memID", memId);
        if (fbBizToken != null) {
            map.put("fbBizToken", fbBizToken);
        }
        if (password != null) {
            map.put("passwd", password);
        }
        super.setMessageBody(map);
    }
}
