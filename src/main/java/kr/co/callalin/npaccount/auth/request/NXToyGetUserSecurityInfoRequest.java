/*
 * Builds a POST request for a user's security information. The body holds the member type and user
 * id, uses COMMON encryption both ways, and is parsed into NXToyGetUserSecurityInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

public class NXToyGetUserSecurityInfoRequest extends NXToyBoltRequest {

    public NXToyGetUserSecurityInfoRequest(int memType, String userId)   {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getUserSecurityInfo.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("memType", memType);
        // The wire key is "userID" with a capital ID, not the parameter's spelling, and the server
        // side reads that exact key.
        map.put("userID", userId);
        super.setMessageBody(map);

        super.setResultClass(NXToyGetUserSecurityInfoResult.class);
    }
}
