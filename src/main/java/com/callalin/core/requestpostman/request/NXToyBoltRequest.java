/*
 * Builds requests for the Bolt server, with an optionally encrypted JSON body and a header set
 * that describes the session and device. The constructor points the base URL at the Bolt server
 * and sets both crypto types to NONE. setMessageBody turns a map into JSON and encrypts it under
 * cryptoKey, or under the session npsn when no key is set. setRequestHeader puts the npsn in the
 * clear, encrypts a JSON map of app and device details into hex, and hashes the advertising id.
 * Both methods read encryptType when they are called, so setEncryptType and setCryptoKey must come
 * first.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {

    /**
     * Body encryption key. Any value below 1, including the default 0, makes setMessageBody use
     * the current session npsn instead.
     */
    protected long cryptoKey;
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    /**
     * HMAC key used to hash the advertising id into the gaid header.
     */
    private static final String GAID_ENCODING_KEY = "NexonUser";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";

    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    /**
     * Header that carries the encrypted params map as a hex string.
     */
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private final static String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private final static String OS_TYPE_HEADER_FIELD_NAME = "os";
    private final static String APP_ID_HEADER_FIELD_NAME = "appId";
    private final static String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private final static String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private final static String APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber";
    private final static String CHARSET_HEADER_FIELD_VALUE = "utf-8";

    private final static String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private final static String MNC_HEADER_FIELD_NAME = "mnc";
    private final static String MCC_HEADER_FIELD_NAME = "mcc";
    private final static String MODEL_HEADER_FIELD_NAME = "model";
    private final static String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";

    /**
     * encryptType applies to both the body and the npparams header. decryptType is only stored
     * here and handed back by getDecryptType.
     */
    protected NXToyCryptoType encryptType;
    protected NXToyCryptoType decryptType;

    public NXToyBoltRequest() {
        super();
        // Only the server base is set here; endpoint paths are appended afterwards with
        // addPathToHttpURL.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt));
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;
    }

    /**
     * Takes the key, the JSON encoding and the crypto type from this object's state at call time,
     * then stores the resulting bytes through the parent's byte-array setter.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        long encryptionKey = this.cryptoKey;

        // Example: cryptoKey 0 or -5 means the session npsn, say 12345, is used as the key;
        // cryptoKey 7 is used as it is.
        if (this.cryptoKey < 1) {
            encryptionKey = NXToySessionManager.getInstance().getSession().getNpsn();
        }

        // There is no try/catch here, unlike in setRequestHeader, so any runtime exception from
        // encryption reaches the caller and no body is set.
        byte[] encryptBody = new NXCrypto().encrypt(NXJsonUtil.toJsonString(bodyArguments).getBytes(), this.encryptType, encryptionKey);

        super.setMessageBody(encryptBody);
    }

    public NXToyCryptoType getDecryptType() {
        return this.decryptType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * A null session means the current one from NXToySessionManager is used for npsn, nptoken and
     * the npparams key.
     */
    public void setRequestHeader(NXToySession session) {
        if(session == null) {
            session = NXToySessionManager.getInstance().getSession();
        }

        Map<String, String> headerInfo = new HashMap<>();
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        // The npsn goes out as a plain decimal string, and the same value also serves as the key
        // that encrypts npparams.
        headerInfo.put(NPSN_HEADER_FIELD_NAME, Long.toString(session.getNpsn()));

        Map<String, Object> params = new HashMap<>();
        params.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.41");
        params.put(OS_TYPE_HEADER_FIELD_NAME, preferenceController.getOs());
        // svcID always comes from the manager's current session, even when the caller passes a
        // different session.
        params.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        params.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
        params.put(APP_VERSION_CODE_HEADER_FILED_NAME, preferenceController.getAppVersionCode());
        params.put(APP_ID_HEADER_FIELD_NAME, preferenceController.getAppId());
        params.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        params.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, preferenceController.getAdvertisingId());
        params.put(MNC_HEADER_FIELD_NAME, preferenceController.getMNC());
        params.put(MCC_HEADER_FIELD_NAME, preferenceController.getMCC());
        params.put(MODEL_HEADER_FIELD_NAME, preferenceController.getDeviceModel());
        params.put(CARRIER_NAME_HEADER_FIELD_NAME, preferenceController.getCarrierName());

        // The params map is a HashMap, so the order of the JSON keys is not fixed.
        String encryptParams = NXJsonUtil.toJsonString(params);
        try {
            // The key is the session npsn, not cryptoKey, so npparams and the body can be
            // encrypted under different keys.
            byte[] encryptBytes = new NXCrypto().encrypt(encryptParams.getBytes(), encryptType, session.getNpsn());
            headerInfo.put(NPPARAMS_HEADER_FIELD_NAME, NXByteUtil.bytesToHexString(encryptBytes));
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }
        
        headerInfo.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, preferenceController.getLocale());
        headerInfo.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, preferenceController.getCountry());
        headerInfo.put(UUID_HEADER_FIELD_NAME, preferenceController.getUUID());
        headerInfo.put(UUID2_HEADER_FIELD_NAME, preferenceController.getUUID2());
        headerInfo.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);

        String advertisingId = preferenceController.getAdvertisingId();
        // An empty advertising id goes out as an empty string. A non-empty id becomes a hex
        // HMAC-SHA256 digest, while the raw id travels only inside the encrypted params as adid.
        if (!advertisingId.isEmpty()) {
            try {
                advertisingId = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, advertisingId);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        headerInfo.put(GAID_HEADER_FIELD_NAME, advertisingId);

        // The entries are merged into the parent's header map, so calling this a second time
        // overwrites these same keys with fresh values.
        super.putMessageHeader(headerInfo);
    }

    /**
     * Same as passing null, so the current session supplies every session value.
     */
    protected void setRequestHeader() {
        this.setRequestHeader(null);
    }

    public long getCryptoKey() {
        return cryptoKey;
    }

    /**
     * This must be set before setMessageBody, which reads the key only when it is called.
     */
    public void setCryptoKey(long cryptoKey) {
        this.cryptoKey = cryptoKey;
    }
}
