package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.Locale;
import java.util.UUID;

/**
 * Values the SDK keeps on the device (prefs "toy_pref"): device ids, locale and country, options.
 */
public class NXToyCommonPreferenceController {

    private static final String PREF_NAME = "toy_pref";
    private static final String KEY_USE_BAN_DIALOG = "useBanDialog";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_TERMS_API_VER = "termsApiVer";
    private static final String KEY_OPTION_USE_MEMBERSHIPS = "optionUseMemberships";
    private static final String KEY_GOOGLE_SIGN_IN_INSTEAD_OF_GCID_LOGIN = "googleSignInInsteadOfGcidLogin";
    private static final String KEY_USE_NGSM = "useNgsm";
    private static final String KEY_USE_NEXON_CI = "useNexonCI";
    private static final String KEY_KAKAO_OPTIONS = "kakaoOptions";
    private static final String KEY_SESSION_MESSAGE_IDS = "sessionMessageIds";
    private static final String KEY_POLICY_API_VER = "policyApiVer";
    private static final String KEY_GRB_RATING = "grbRating";
    private static final String KEY_PUSH_AGREE = "pushAgree";

    private static volatile NXToyCommonPreferenceController instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private SharedPreferences preference;
    private Context context;

    private NXToyCommonPreferenceController() {
    }

    public static NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            synchronized (NXToyCommonPreferenceController.class) {
                if (instance == null) {
                    instance = new NXToyCommonPreferenceController();
                }
            }
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        this.preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (preference.getString(KEY_UUID, null) == null) {
            preference.edit().putString(KEY_UUID, UUID.randomUUID().toString()).apply();
        }
        if (preference.getString(KEY_UUID2, null) == null) {
            preference.edit().putString(KEY_UUID2, UUID.randomUUID().toString()).apply();
        }
        ToyLog.d("NXToyCommonPreferenceController initialized. uuid:" + getUUID());
    }

    public SharedPreferences getPreference() {
        return preference;
    }

    private String getString(String key, String defaultValue) {
        return preference == null ? defaultValue : preference.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        if (preference != null) {
            preference.edit().putString(key, value).apply();
        }
    }

    public String getUUID() {
        return getString(KEY_UUID, "");
    }

    public String getUUID2() {
        return getString(KEY_UUID2, "");
    }

    /**
     * The locale code in use ("ko_KR"): the one set, else the device's.
     */
    public String getLocale() {
        Locale locale = Locale.getDefault();
        return getString(KEY_LOCALE, locale.getLanguage() + "_" + locale.getCountry());
    }

    /**
     * The country code in use ("KR"): the one set, else the device's.
     */
    public String getCountry() {
        return getString(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public void setLocale(String locale) {
        putString(KEY_LOCALE, locale);
    }

    public void setCountry(String country) {
        putString(KEY_COUNTRY, country);
    }

    public String getOs() {
        return "Android";
    }

    public String getAppId() {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The service's title that the SDK's screens show: the game's application name.
     */
    public String getServiceTitle() {
        return context == null ? "" : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public int getAppVersionCode() {
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            ToyLog.d("Failed to read the app version code. exception:" + e);
            return 0;
        }
    }

    /**
     * The terms API version of the service, as its service info gave it (1 until then).
     */
    public int getTermsApiVer() {
        return preference == null ? 1 : preference.getInt(KEY_TERMS_API_VER, 1);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    private TelephonyManager getTelephonyManager() {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getMCC() {
        TelephonyManager telephonyManager = getTelephonyManager();
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return (operator == null || operator.length() < 3) ? "" : operator.substring(0, 3);
    }

    public String getMNC() {
        TelephonyManager telephonyManager = getTelephonyManager();
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return (operator == null || operator.length() < 4) ? "" : operator.substring(3);
    }

    public String getCarrierName() {
        TelephonyManager telephonyManager = getTelephonyManager();
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    public String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, "");
    }

    public void setAdvertisingId(String advertisingId) {
        putString(KEY_ADVERTISING_ID, advertisingId);
    }

    /**
     * The login types of the options (NPOptionManager), a JSON list; null until they are set.
     */
    public String getOptionUseMemberships() {
        return getString(KEY_OPTION_USE_MEMBERSHIPS, null);
    }

    public void setOptionUseMemberships(String memberships) {
        putString(KEY_OPTION_USE_MEMBERSHIPS, memberships);
    }

    /**
     * The Kakao options (NXPKakaoSocialManager), as JSON; "" until they are set.
     */
    public String getKakaoOptions() {
        return getString(KEY_KAKAO_OPTIONS, "");
    }

    public void setKakaoOptions(String kakaoOptions) {
        putString(KEY_KAKAO_OPTIONS, kakaoOptions);
    }

    private int getInt(String key) {
        return preference == null ? -1 : preference.getInt(key, -1);
    }

    private void putInt(String key, int value) {
        if (preference != null) {
            preference.edit().putInt(key, value).apply();
        }
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return getInt(KEY_GOOGLE_SIGN_IN_INSTEAD_OF_GCID_LOGIN);
    }

    public void setGoogleSignInInsteadOfGcidLogin(int value) {
        putInt(KEY_GOOGLE_SIGN_IN_INSTEAD_OF_GCID_LOGIN, value);
    }

    public int getUseNgsm() {
        return getInt(KEY_USE_NGSM);
    }

    public void setUseNgsm(int value) {
        putInt(KEY_USE_NGSM, value);
    }

    public int getUseNexonCI() {
        return getInt(KEY_USE_NEXON_CI);
    }

    public void setUseNexonCI(int value) {
        putInt(KEY_USE_NEXON_CI, value);
    }

    /**
     * Whether the service offers Nexon.com's third-party logins (TPA); the service's setting, off until it is set.
     */
    public boolean useTPA() {
        return preference != null && preference.getBoolean("useTPA", false);
    }

    /**
     * Whether the service runs in the global build's Korean portal environment; the service's setting, off until it
     * is set.
     */
    public boolean isAvailableGbKrpcEnvironment() {
        return preference != null && preference.getBoolean("useGbKrpc", false);
    }

    /**
     * The access code of the service at Nexon.com's member pages (join, verification, withdrawal); the service's
     * setting, empty until it is set.
     */
    public String getNkMemberAccessCode() {
        return getString("nkMemberAccessCode", "");
    }

    /**
     * The verification level the service's Nexon.com sign-up asks for (2: verified), as its service info gave it.
     */
    public int getNxkATL() {
        return preference == null ? 0 : preference.getInt("nxkATL", 0);
    }

    public void setNxkATL(int nxkATL) {
        putInt("nxkATL", nxkATL);
    }

    /**
     * Whether the service runs in the global build's Arena environment: it has an Arena membership region.
     */
    public boolean isAvailableGbArenaEnvironment() {
        return getUserArenaRegion() != 0;
    }

    /**
     * Whether a banned user's login shows the SDK's ban popup (NXPBanUserHandler) before its result; on unless the
     * preference says otherwise.
     */
    public boolean useBanDialog() {
        return preference == null || preference.getBoolean(KEY_USE_BAN_DIALOG, true);
    }

    /**
     * The Arena membership region of the user (the service's setting; 0 until the service info sets it).
     */
    public int getUserArenaRegion() {
        return preference == null ? 0 : preference.getInt("userArenaRegion", 0);
    }

    /**
     * The ids of the last session socket messages (a JSON array), kept to drop a message the server sends again.
     */
    public String getCachedSessionMessage() {
        return getString(KEY_SESSION_MESSAGE_IDS, "[]");
    }

    public void cachingSessionMessage(String messageIds) {
        putString(KEY_SESSION_MESSAGE_IDS, messageIds);
    }

    /**
     * The policy API version of the service, as its service info gave it (1 until then).
     */
    public int getPolicyApiVer() {
        return preference == null ? 1 : preference.getInt(KEY_POLICY_API_VER, 1);
    }

    public void setPolicyApiVer(int policyApiVer) {
        putInt(KEY_POLICY_API_VER, policyApiVer);
    }

    /**
     * The game's rating by the game rating board ("0" all ages, "12", "15", "18", "99" not rated yet), as the
     * server's plate info last gave it.
     */
    public String getGRBRating() {
        return getString(KEY_GRB_RATING, "0");
    }

    public void setGRBRating(String grbRating) {
        putString(KEY_GRB_RATING, grbRating);
    }

    /**
     * Whether the user agreed to push (1) or not (0), as push version 1 last set it; -1 until it is set.
     */
    public int getPushAgree() {
        return getInt(KEY_PUSH_AGREE);
    }

    public void setPushAgree(int pushAgree) {
        putInt(KEY_PUSH_AGREE, pushAgree);
    }

    // ---- promotion, banners, today, ending banner ----

    /**
     * The service's client id: the second part of the service key of the application config.
     */
    public String getServiceClientId() {
        return NXPApplicationConfigManager.getInstance().getClientId();
    }

    /**
     * The day (yyyyMMdd) the user asked not to see the banner again on; "" when none.
     */
    public String getNotShowDateForBanner(int bannerSn) {
        return getString("notShowDateForBanner_" + bannerSn, "");
    }

    public void setNotShowDateForBanner(int bannerSn, String date) {
        putString("notShowDateForBanner_" + bannerSn, date);
    }

    /**
     * The day (yyyyMMdd) the user asked not to see the today page of the group again on; "" when none.
     */
    public String getNotShowDateForShowToday(int groupCode) {
        return getString("notShowDateForShowToday_" + groupCode, "");
    }

    public void setNotShowDateForShowToday(int groupCode, String date) {
        putString("notShowDateForShowToday_" + groupCode, date);
    }

    /**
     * The ending banner of the service (JSON of NXToyBanner), as entering the service gave it.
     */
    public String getEndingBanner() {
        return getString("endingBanner", "");
    }

    public void setEndingBanner(String endingBannerJson) {
        putString("endingBanner", endingBannerJson);
    }

    /**
     * The service's offerwall (its id and title), as entering the service gave it; "" when it has none.
     */
    public String getOfferwallId() {
        return getString("offerwallId", "");
    }

    public String getOfferwallTitle() {
        return getString("offerwallTitle", "");
    }

    public void setOfferwall(String offerwallId, String offerwallTitle) {
        putString("offerwallId", offerwallId);
        putString("offerwallTitle", offerwallTitle);
    }
}
