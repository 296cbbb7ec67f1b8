package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuConfirmCodeView;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/**
 * The account menu's "link other device": the code the other device's data backup gave (4 x 4 letters and digits)
 * brings that device's user here, as a data restore does. A code the server doesn't know is shown on the screen.
 */
public class NXPAccountMenuLinkState implements NXPAccountMenuState {

    private NXPAccountMenuConfirmCodeView confirmCodeView;
    private NXPAccountMenuDialog accountMenuDialog;
    private NPLoadingDialog loadingDialog;

    @Override
    public View createView(final NXPAccountMenuDialog dialog) {
        Activity activity = dialog.getActivity();
        Context context = activity.getApplicationContext();
        this.accountMenuDialog = dialog;
        this.loadingDialog = new NPLoadingDialog(activity);

        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        confirmCodeView = (NXPAccountMenuConfirmCodeView) inflater.inflate(R.layout.nxp_account_menu_link, null);
        confirmCodeView.setRestorelinkOtherDeviceButtonEnable(false);
        confirmCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.backBtn) {
                    onBackPressed(dialog);
                } else if (v.getId() == R.id.account_menu_link_other_device_code_btn) {
                    linkOtherDevice(confirmCodeView.getLinkCode());
                }
            }
        });
        return confirmCodeView;
    }

    private void linkOtherDevice(final String code) {
        loadingDialog.show();
        NXToyRequestPostman.getInstance().postRequest(new NXToyValidateMGTokenRequest(code), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    loadingDialog.dismiss();
                    confirmCodeView.setErrorText(result.errorText);
                    return;
                }
                NXToyRequestPostman.getInstance().postRequest(new NXToyMigrationRequest(code), new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult migrationResult) {
                        loadingDialog.dismiss();
                        if (migrationResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            confirmCodeView.setErrorText(migrationResult.errorText);
                            return;
                        }
                        NXToyMigrationResult.ResultSet user = ((NXToyMigrationResult) migrationResult).result;
                        NXToySession session = NXToySessionManager.getInstance().getSession();
                        session.setNpsn(user.npsn);
                        session.setNPToken(user.npToken);
                        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
                        NXToySessionManager.getInstance().saveSession();

                        migrationResult.requestTag = NXToyRequestTag.ShowAccountMenu.getValue();
                        accountMenuDialog.getToyResultListener().onResult(migrationResult);
                        accountMenuDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        confirmCodeView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        dialog.changeState(new NXPAccountMenuInitialState());
    }
}
