package kr.co.callalin.npaccount.push.request.v1;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

/**
 * Registers the device's push key (an empty key: none) for the user, on the Bolt API (push version 1).
 */
public class NXToyRegisterPushRequest extends NXToyBoltRequest {

    public NXToyRegisterPushRequest(String pushKey) {
        this("/sdk/registerPush.nx", NXToyResult.class, pushKey);
    }

    /** A push key request of the Bolt API: the path, its result class, the key. */
    protected NXToyRegisterPushRequest(String path, Class<? extends NXToyResult> resultClass, String pushKey) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL(path);

        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("pushKey", pushKey == null ? "" : pushKey);
        super.setMessageBody(map);

        super.setResultClass(resultClass);
    }
}
