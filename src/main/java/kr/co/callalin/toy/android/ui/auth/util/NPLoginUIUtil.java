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
}
