/*
 * Builds the account-recovery POST request that identifies the user by gcId instead of an id and
 * password. Besides gcId, the body carries the stored UUID, the member type, the terms API version
 * and an "optional" device sub-map. It uses COMMON encryption both ways, and the reply is parsed
 * into NXToyLoginResult, the same type as password-based recovery.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public class NXToyRecoverUserWithGcidRequest extends NXToyBoltRequest {

    public NXToyRecoverUserWithGcidRequest(String gcId, int memType, NXToySignInRequestOptionalBody optionalBody) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/recoverUserWithGcid.nx");

        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        HashMap<String, Object> map = new HashMap<>();
        map.put("gcId", gcId);

        // UUID and terms version are read from shared preferences on each construction, not passed
        // by the caller.
        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();

        map.put("uuid", controller.getUUID());
        map.put("memType", memType);

        map.put("termsApiVer",controller.getTermsApiVer());

        // Same six optional keys as the sign-in and recover requests; each optionalBody getter is
        // called, so optionalBody must be non-null.
        HashMap<String, Object> optional = new HashMap<>();
        optional.put("device",optionalBody.getDeviceModelName());
        optional.put("name",optionalBody.getDeviceName());
        optional.put("email",optionalBody.getEmailId());
        optional.put("fbBizToken", optionalBody.getFbBizToken());
        optional.put("carrierName", optionalBody.getCarrierName());
        optional.put("encryptedMemberSN", optionalBody.getEncryptedMemberSN());
        map.put("optional",optional);

        super.setMessageBody(map);
        super.setResultClass(NXToyLoginResult.class);
    }
}
