/*
 * Builds the account-recovery POST request. The body holds the user id, the stored UUID, the
 * member type, the terms API version and an "optional" sub-map of device details, and the reply is
 * parsed into NXToyLoginResult. How the password is written depends on the member type and on
 * whether the user id is a valid email address.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserRequest extends NXToyBoltRequest {

    public NXToyRecoverUserRequest(String userId, char[] password, int memType, NXToySignInRequestOptionalBody optionalBody) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/recoverUser.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        super.setResultClass(NXToyLoginResult.class);

        HashMap<String, Object> map = new HashMap<>();

        // 계정회복 - 사용자 닉네임 OR 이메일 추가
        map.put("userID", userId);
        // The UUID and terms version come from shared preferences, not from the caller, so they
        // reflect what is stored on the device.
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();

        map.put("uuid", controller.getUUID());
        map.put("memType", memType);
        map.put("termsApiVer",controller.getTermsApiVer());

        // Every getter of optionalBody is read, so optionalBody must be non-null.
        HashMap<String, Object> optional = new HashMap<>();
        optional.put("device",optionalBody.getDeviceModelName());
        optional.put("name",optionalBody.getDeviceName());
        optional.put("email",optionalBody.getEmailId());
        optional.put("fbBizToken", optionalBody.getFbBizToken());
        optional.put("carrierName", optionalBody.getCarrierName());
        optional.put("encryptedMemberSN", optionalBody.getEncryptedMemberSN());
        map.put("optional",optional);

        // password must be non-null on both branches: new String and password.length both
        // dereference it.
        if(memType != NXToyLoginType.LoginTypeNXCom.getValue()) {
            map.put("passwd", new String(password));
            super.setMessageBody(map);
        } else {
            // Starts empty, so if the HMAC call throws, the body still carries "passwd" but with
            // an empty string.
            String encPasswd = "";
            // For the NXCom type, an email-format id sends an HMAC-SHA256 hex digest keyed by a
            // fixed string over a copy of the password's bytes. Any other id sends the password as
            // plain text.
            if(NXStringUtil.isValidEmail(userId)) {
                try{
                    encPasswd = NXCrypto.encodeHmacSha256ToHexString("NexonUser", NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                } catch (Exception e) {
                    ToyLog.e("encodeHmacSha256ToHexString failed :"+ e);
                }
            }else {
                encPasswd = new String(password);
            }
            map.put("passwd", encPasswd);

            super.setMessageBody(map);
        }
    }
}
