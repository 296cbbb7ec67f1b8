/*
 * Shows the push or advertising consent dialog for a logged-in user, and reports an auth error to
 * the listener instead when there is no session. The title and labels come from the option, or
 * only a localized title is used when the option is null. The stored policy API version picks
 * which of the two dialogs is shown, and both receive the same listener.
 */
package kr.co.callalin.npaccount.push.v1;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.toy.android.ui.baseplate.NXPAdInformationDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushMenuImplV1 implements NXPPushMenu {


    /** 푸시 설정 메뉴를 노출합니다.
     * v1 연동 시에는 권한 설정 메뉴（NPPushSettingDialog）가，v2 연동 시에는 광고성메시지 수신 동의 메뉴（NPAdInformationDialog）가 노출됩니다.
     *
     * @param activity activity
     * @param option {@link NXPPushMenuOption}
     * @param listener {@link NPListener}
     */
    @Override
    public void showMenu(Activity activity, NXPPushSetting nxPushSetting, NXPPushMenuOption option, final NPListener listener) {

        // 세션 타입 -1 : 로그인되지 않은 상태
        if (NXToySessionManager.getInstance().getSession().getType() == -1) {
            // The error result carries TOYSERVER_AUTH_NOT_VALID and the ShowPushNSMSSetting tag;
            // no dialog is shown on this path.
            NXToyResult result = new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Not loggined user.",
                    "", NXToyRequestTag.ShowPushNSMSSetting.getValue());

            if (listener != null) {
                listener.onResult(result);
            }

            return;
        }

        // Defaults are empty strings, so with a null option every label stays empty and only the
        // title is filled.
        String title = "";
        String pushLabel = "";
        String smsLabel = "";
        String emailLabel = "";
        if (option != null) {
            title = option.getTitle();
            pushLabel = option.getPushLabelName();
            smsLabel = option.getSmsLabelName();
            emailLabel = option.getEmailLabelName();
        } else {
            title = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_advertisement_receiption_setting_title);
        }

        // Policy API version 1 shows the permission dialog; any other value, not just 2, shows the
        // advertising dialog.
        if (NXToyCommonPreferenceController.getInstance().getPolicyApiVer() == 1) {
            final NXPPushSettingDialog dialog = NXPPushSettingDialog.newInstance(activity, new NXPPushMenuOption(title, pushLabel, smsLabel));
            dialog.setResultListener(listener);
            dialog.showDialog(activity, "NPPushSettingDialog");
        } else {
            final NXPAdInformationDialog dialog = NXPAdInformationDialog.newInstance(activity, new NXPPushMenuOption(title, pushLabel, smsLabel));
            dialog.setResultListener(listener);
            dialog.showDialog(activity, "NPAdInformationDialog");
        }

    }
}
