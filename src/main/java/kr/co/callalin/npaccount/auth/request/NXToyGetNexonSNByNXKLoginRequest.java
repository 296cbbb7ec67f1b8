package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.toylog.ToyLog;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * The Nexon SN of a Nexon.com account, by its id and password (an e-mail id's password goes as its HMAC, as at sign-in).
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {

    private static final String NXCOM_CRYPTO_KEY = "NexonUser";

    public NXToyGetNexonSNByNXKLoginRequest(String id, char[] password) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/getNexonSNByNXKLogin.nx");
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();
        super.setResultClass(NXToyNexonSNResult.class);

        HashMap<String, Object> map = new HashMap<>();
        map.put("userID", id);
        String passwd = new String(password == null ? new char[0] : password);
        if (NXStringUtil.isValidEmail(id)) {
            try {
                passwd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY, NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
            } catch (Exception e) {
                ToyLog.e("encodeHmacSha256ToHexString failed :" + e);
            }
        }
        map.put("passwd", passwd);
        super.setMessageBody(map);
    }
}
