/*
 * Builds the sign-in POST request. The NPSN goes in a message header, and the body is
 * COMMON-encrypted and parsed into NXToyLoginResult. The private constructor fills bodyArguments
 * but never sets the body; the public one adds the password and then sets it. For an NXCom member
 * with a non-email id, the password is only spliced into the JSON as bytes inside the overridden
 * setMessageBody. The buffers used there are zeroed after encryption.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

/**
 * NPSN 계정이면서 ID 기반 toyRequest 처리.
 */
public class NXToySignInRequest extends NXToyBoltRequest {

    /**
     * HMAC key for NXCom email logins, the same literal NXToyRecoverUserRequest uses.
     */
    private static final String NXCOM_CRYPTO_KEY = "NexonUser";
    /**
     * Placeholder written into the map in place of the password; setMessageBody swaps its bytes
     * for passwd after JSON serialization.
     */
    private static final String DEFAULT_PASSWD_BODY_ARGS_VALUE = "PASSWORD";

    private HashMap<String, Object> bodyArguments = new HashMap<>();
    /**
     * Set only on the NXCom non-email path, holding the escaped password bytes.
     */
    private byte[] passwd;

    private static final String PASSWD_BODY_ARGS_FIELD_NAME = "passwd";

    private NXToySignInRequest(String npsn, String userId, String advertisingId, String taskingKey, int memType, NXToySignInRequestOptionalBody optionalBody) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/signIn.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();

        // set message header :  NPSN
        HashMap<String, String> map = new HashMap<>();
        // The NPSN is sent as a header, not in the body.
        map.put("npsn", npsn);
        super.putMessageHeader(map);

        // login try for NPSN based id
        if( memType == NXToyLoginType.LoginTypeGuest.getValue() ){
            //userId 제외
        }else{
            bodyArguments.put("userID", userId);
        }

        NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
        // The "uuid" key carries the advertising id passed in, not the stored preference UUID used
        // by the recover requests.
        bodyArguments.put("uuid", advertisingId);
        bodyArguments.put("uuid2", taskingKey);

        bodyArguments.put("memType", memType);

        bodyArguments.put("termsApiVer",controller.getTermsApiVer());

        HashMap<String, Object> optional = new HashMap<>();
        optional.put("device",optionalBody.getDeviceModelName());
        optional.put("name",optionalBody.getDeviceName());
        optional.put("email",optionalBody.getEmailId());
        optional.put("fbBizToken", optionalBody.getFbBizToken());
        optional.put("carrierName", optionalBody.getCarrierName());
        optional.put("encryptedMemberSN", optionalBody.getEncryptedMemberSN());
        bodyArguments.put("optional",optional);

        super.setResultClass(NXToyLoginResult.class);
    }

    public NXToySignInRequest(String npsn, String userId, char[] password, String advertisingId, String taskingKey, int memType, NXToySignInRequestOptionalBody requestOptionalBody) {
        this(npsn, userId, advertisingId, taskingKey, memType, requestOptionalBody);

        // A null password becomes an empty array, so the branches below can read password.length
        // and build strings.
        if(password == null) {
            password = new char[0];
        }

        if(memType != NXToyLoginType.LoginTypeNXCom.getValue()) {
            // super.setMessageBody skips the override below, so plain passwords go through the
            // base class's own serialization.
            bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, new String(password));
            super.setMessageBody(bodyArguments);
        } else {
            if(NXStringUtil.isValidEmail(userId)) {
                try{
                    // If hashing throws, no passwd key is added and the body is still sent without
                    // it.
                    String encPasswd = NXCrypto.encodeHmacSha256ToHexString(NXCOM_CRYPTO_KEY,
                        NXByteUtil.charArrayToBytes(Arrays.copyOf(password, password.length)));
                    bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, encPasswd);
                } catch (Exception e) {
                    ToyLog.e("encodeHmacSha256ToHexString failed :"+ e);
                }
                super.setMessageBody(bodyArguments);
            }else {
                // The password is kept only as bytes, never as a String. The map gets the
                // placeholder, and this.setMessageBody sends it through the override.
                passwd = NXByteUtil.charArrayToBytes(NXCharUtil.escape(password));
                bodyArguments.put(PASSWD_BODY_ARGS_FIELD_NAME, DEFAULT_PASSWD_BODY_ARGS_VALUE);
                this.setMessageBody(bodyArguments);
            }
        }
    }

    @Override
    protected void setMessageBody(Map<String, Object> map) {
        // Uses the base cryptoKey when positive and falls back to the session NPSN otherwise; for
        // example, a cryptoKey of 0 encrypts with the current session's NPSN.
        long key = cryptoKey;
        if(key < 1) {
            key = NXToySessionManager.getInstance().getSession().getNpsn();
        }

        byte[] before = DEFAULT_PASSWD_BODY_ARGS_VALUE.getBytes();
        byte[] target = NXJsonUtil.toJsonString(map).getBytes();
        // Serializes the map with the placeholder and replaces the placeholder bytes with passwd,
        // so the real password appears only in this byte buffer before encryption.
        byte[] after = NXByteUtil.replace(target, before, passwd);

        byte[] encryptedBytes = new NXCrypto().encrypt(after, encryptType, key);

        // 암호화 전 평문 버퍼를 지운다.
        Arrays.fill(before, (byte)0x00);
        // target and after both held the serialized body, and after held the real password, so
        // both are wiped once encryptedBytes exists.
        Arrays.fill(target, (byte)0x00);
        Arrays.fill(after, (byte)0x00);

        // The already-encrypted bytes go to the base byte[] overload rather than being encrypted
        // again.
        super.setMessageBody(encryptedBytes);
    }
}
