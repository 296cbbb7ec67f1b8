package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;

/**
 * The encrypted e-mail and nickname the Nexon.com join page is opened with.
 */
public class NXToyEncryptForJoinNXKWithGPlusRequest extends NXToyBoltRequest {

    public NXToyEncryptForJoinNXKWithGPlusRequest(String email, String nickName) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/encryptForJoinNXKWithGPlus.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        super.setResultClass(NXToyNXKEncryptResult.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("nickName", nickName);
        super.setMessageBody(map);
    }
}
