/*
 * Builds a POST request that unlinks a member type from the current NPSN under NPSN encryption
 * both ways, with the reply parsed into NXToyUnlinkMemIDtoNPSNResult. The one-argument constructor
 * passes a null member key, which the two-argument constructor leaves out of the body.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyUnlinkMemIDtoNPSNResult;

public class NXToyUnlinkMemIDtoNPSNRequest extends NXToyBoltRequest {

    public NXToyUnlinkMemIDtoNPSNRequest(int memType) {
        this(memType, null);
    }

    public NXToyUnlinkMemIDtoNPSNRequest(int memType, String memberKey) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/unlinkMemIDtoNPSN.nx");

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("memType", memType);
        // memberKey is added only when NXStringUtil.isNotEmpty accepts it, so null, as from the
        // one-argument constructor, yields a body with memType alone.
        if (NXStringUtil.isNotEmpty(memberKey)) {
            map.put("memberKey", memberKey);
        }
        super.setMessageBody(map);

        super.setResultClass(NXToyUnlinkMemIDtoNPSNResult.class);
    }
}
