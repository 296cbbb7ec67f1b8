package kr.co.callalin.android.sns.nxarena.api.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An Arena account request to the Bolt API (/sdk/arena/...): its answer is the error code and text only.
 * Passwords travel as Arena's login sends them, SHA-512 of the password.
 */
abstract class NXPArenaRequest extends NXToyBoltRequest {

    /**
     * @param keysAndValues the body: a key, its value, the next key...
     */
    NXPArenaRequest(String path, Object... keysAndValues) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/arena/" + path);
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();
        super.setResultClass(NXToyResult.class);
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        super.setMessageBody(body);
    }

    static String hash(char[] password) {
        byte[] bytes = NXByteUtil.charArrayToBytes(password);
        String hashed = NXCrypto.sha512(bytes);
        Arrays.fill(bytes, (byte) 0);
        return hashed;
    }
}
