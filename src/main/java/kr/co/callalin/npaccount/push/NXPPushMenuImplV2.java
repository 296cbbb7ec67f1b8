/*
 * Shows the advertising/push settings dialog only when a session is logged in; a session type of
 * -1 stops at once and hands the listener an auth-not-valid result. A null option is replaced by a
 * default whose title is localized text. The stored policy API version picks the dialog: 1 opens
 * NXPPushSettingDialog, and any other value opens NXPAdInformationDialog.
 */
package kr.co.callalin.npaccount.push;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.toy.android.ui.baseplate.NXPAdInformationDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushMenuImplV2 implements NXPPushMenu {
    @Override
    public void showMenu(Activity activity, NXPPushSetting pushSetting, NXPPushMenuOption menuOption, NPListener listener) {

        // 세션 타입 -1 은 로그인되지 않은 상태
        if (NXToySessionManager.getInstance().getSession().getType() == -1) {
            // The result carries the ShowPushMenu tag, so a listener shared across calls can tell
            // which request was rejected.
            NXToyResult notValidAuth = new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Not loggined user.", "", NXToyRequestTag.ShowPushMenu.getValue());

            if (listener != null) {
                listener.onResult(notValidAuth);
            }
            return;
        }

        // Both dialogs are built from the option, so a null option must be replaced before either
        // is created.
        if (menuOption == null) {
            menuOption = new NXPPushMenuOption();
            menuOption.setTitle(NXToyLocaleManager.getInstance(activity).getString(R.string.npres_advertisement_receiption_setting_title));
        }

        int pushPolicyApiVer = NXToyCommonPreferenceController.getInstance().getPolicyApiVer();
        int VERSION1 = 1;

        // Only an exact 1 selects the older settings dialog; values such as 0 or 2 fall through to
        // the ad information dialog.
        if (pushPolicyApiVer == VERSION1) {
            NXPPushSettingDialog pushMenuDialog = NXPPushSettingDialog.newInstance(activity, menuOption);

            pushMenuDialog.setResultListener(listener);
            pushMenuDialog.showDialog(activity, "NXPPushSettingDialog");
        } else {
            NXPAdInformationDialog pushMenuDialog = NXPAdInformationDialog.newInstance(activity, menuOption);

            pushMenuDialog.setResultListener(listener);
            pushMenuDialog.showDialog(activity, "NXPAdInformationDialog");
        }
    }


}
