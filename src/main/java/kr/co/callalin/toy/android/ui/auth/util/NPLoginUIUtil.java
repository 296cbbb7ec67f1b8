package kr.co.callalin.toy.android.ui.auth.util;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * What the login screens show for a login type, and the orientation they lay their buttons out for.
 */
public class NPLoginUIUtil {

    /**
     * The orientation of the screen (Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE).
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * The text of the login type's button, in the SDK's locale; "" for a type without a button.
     */
    public static String getLoginTypeButtonDisplayText(int loginType) {
        int resId;
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest: resId = R.string.nplogin_type_guest_btn; break;
            case LoginTypeNXCom: resId = R.string.nplogin_type_nxcom_btn; break;
            case LoginTypeEmail: resId = R.string.nplogin_type_email_btn; break;
            case LoginTypeNXArena: resId = R.string.nplogin_type_nxarena_btn; break;
            case LoginTypeNXNet: resId = R.string.nplogin_type_nxnet_btn; break;
            case LoginTypeNXJapan: resId = R.string.nplogin_type_nxjapan_btn; break;
            case LoginTypeFaceBook: resId = R.string.nplogin_type_facebook_btn; break;
            case LoginTypeTwitter: resId = R.string.nplogin_type_twitter_btn; break;
            case LoginTypeGoogle: resId = R.string.nplogin_type_google_btn; break;
            case LoginTypeGameCenter: resId = R.string.nplogin_type_gamecenter_btn; break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel: resId = R.string.nplogin_type_naver_btn; break;
            case LoginTypeVKontakte: resId = R.string.nplogin_type_vkontakte_btn; break;
            case LoginTypeApple: resId = R.string.nplogin_type_apple_btn; break;
            case LoginTypeKakao: resId = R.string.nplogin_type_kakao_btn; break;
            case LoginTypeAmazon: resId = R.string.nplogin_type_amazon_btn; break;
            default: return "";
        }
        return NXToyLocaleManager.getInstance().getString(resId);
    }

    /**
     * The background of the login type's button on Nexon.com's login screen (its third-party logins), or -1 for a
     * type it has none for.
     */
    public static int getTPALoginSelectorResourceId(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook: return R.drawable.nxp_tpa_facebook_selector;
            case LoginTypeGoogle: return R.drawable.nxp_tpa_google_selector;
            case LoginTypeNaver:
            case LoginTypeNaverChannel: return R.drawable.nxp_tpa_naver_selector;
            default: return -1;
        }
    }

    /**
     * The icon of the login type (a drawable), or -1 for a type without one.
     */
    public static int loginIconType(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest: return R.drawable.icon_login_type_guest;
            case LoginTypeNXCom: return R.drawable.icon_login_type_nxcom;
            case LoginTypeEmail: return R.drawable.icon_login_type_email;
            case LoginTypeNXArena: return R.drawable.icon_login_type_nxarena;
            case LoginTypeNXNet: return R.drawable.icon_login_type_nxnet;
            case LoginTypeNXJapan: return R.drawable.icon_login_type_nxjapan;
            case LoginTypeFaceBook: return R.drawable.icon_login_type_facebook;
            case LoginTypeTwitter: return R.drawable.icon_login_type_twitter;
            case LoginTypeGoogle: return R.drawable.icon_login_type_google;
            case LoginTypeGameCenter: return R.drawable.icon_login_type_gamecenter;
            case LoginTypeNaver:
            case LoginTypeNaverChannel: return R.drawable.icon_login_type_naver;
            case LoginTypeVKontakte: return R.drawable.icon_login_type_vkontakte;
            case LoginTypeApple: return R.drawable.icon_login_type_apple;
            case LoginTypeKakao: return R.drawable.icon_login_type_kakao;
            case LoginTypeAmazon: return R.drawable.icon_login_type_amazon;
            default: return -1;
        }
    }

    /**
     * The name of the login type, in the SDK's locale; "" for an unknown type.
     */
    public static String getNameFromLoginType(int loginType) {
        int resId;
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest: resId = R.string.nplogin_name_guest; break;
            case LoginTypeNXCom: resId = R.string.nplogin_name_nxcom; break;
            case LoginTypeEmail: resId = R.string.nplogin_name_email; break;
            case LoginTypeNXArena: resId = R.string.nplogin_name_nxarena; break;
            case LoginTypeNXNet: resId = R.string.nplogin_name_nxnet; break;
            case LoginTypeNXJapan: resId = R.string.nplogin_name_nxjapan; break;
            case LoginTypeFaceBook: resId = R.string.nplogin_name_facebook; break;
            case LoginTypeTwitter: resId = R.string.nplogin_name_twitter; break;
            case LoginTypeGoogle: resId = R.string.nplogin_name_google; break;
            case LoginTypeGameCenter: resId = R.string.nplogin_name_gamecenter; break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel: resId = R.string.nplogin_name_naver; break;
            case LoginTypeVKontakte: resId = R.string.nplogin_name_vkontakte; break;
            case LoginTypeApple: resId = R.string.nplogin_name_apple; break;
            case LoginTypeKakao: resId = R.string.nplogin_name_kakao; break;
            case LoginTypeAmazon: resId = R.string.nplogin_name_amazon; break;
            default: return "";
        }
        return NXToyLocaleManager.getInstance().getString(resId);
    }
}
