package kr.co.callalin.toy.android.ui.secondpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyRegisterSecondPasswordRequest;
import kr.co.callalin.npaccount.auth.request.NXToyVerifySecondPasswordRequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;
import kr.co.callalin.toy.android.ui.secondpassword.view.NXPSecondPasswordVerifyView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The second password screen and the presenter of its view. Setup asks for six digits twice and registers them;
 * verify checks them on the server, a wrong password shown on the screen to try again; from verify the user may
 * change the password (the current one, then the new one twice). The listener hears the end of the flow: success,
 * the server's error, or the cancel of the flow.
 */
public class NXPSecondPasswordDialog extends NPDialogBase implements NXPSecondPasswordVerifyContract.Presenter {
    public static final String TAG = "NXPSecondPasswordDialog";
    public static final int MODE_SETUP = 0;
    public static final int MODE_VERIFY = 1;
    private static final String KEY_MODE = "mode";

    private static final int STEP_VERIFY = 0;
    private static final int STEP_CURRENT = 1;
    private static final int STEP_NEW = 2;
    private static final int STEP_CONFIRM = 3;

    private NXPSecondPasswordVerifyContract.View verifyView;
    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    private int step;
    private boolean changing;
    private String currentPassword;
    private String newPassword;
    private boolean answered;

    public static NXPSecondPasswordDialog newInstance(Activity activity, int mode) {
        NXPSecondPasswordDialog dialog = new NXPSecondPasswordDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putInt(KEY_MODE, mode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View createView() {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        verifyView = (NXPSecondPasswordVerifyView) NXPSecondPasswordVerifyView.createView(getActivity());
        verifyView.setPresenter(this);
        verifyView.setFragment(this);
        verifyView.setDefaultDisplayUI(getResources().getConfiguration().orientation, 0);
        showStep(getArguments().getInt(KEY_MODE, MODE_VERIFY) == MODE_SETUP ? STEP_NEW : STEP_VERIFY);
        return verifyView.getView();
    }

    private void showStep(int step) {
        this.step = step;
        int titleId;
        switch (step) {
            case STEP_CURRENT:
                titleId = R.string.npres_second_password_current_title;
                break;
            case STEP_NEW:
                titleId = R.string.npres_second_password_new_title;
                break;
            case STEP_CONFIRM:
                titleId = R.string.npres_second_password_confirm_title;
                break;
            default:
                titleId = R.string.npres_second_password_verify_title;
                break;
        }
        verifyView.setTitle(localeManager.getString(titleId));
        verifyView.setChangePasswordButtonText(step == STEP_VERIFY ? localeManager.getString(R.string.npres_second_password_change_btn) : "");
        verifyView.resetInputPassword();
        verifyView.setSubDescriptionText(localeManager.getString(R.string.npres_second_password_description));
    }

    @Override
    public void onVerifySecondPassword(final String password) {
        ToyLog.d("onVerifySecondPassword(). step:" + step);
        switch (step) {
            case STEP_NEW:
                newPassword = password;
                showStep(STEP_CONFIRM);
                break;
            case STEP_CONFIRM:
                if (!password.equals(newPassword)) {
                    showStep(STEP_NEW);
                    verifyView.setErrorText(localeManager.getString(R.string.npres_second_password_mismatch));
                    return;
                }
                post(new NXToyRegisterSecondPasswordRequest(password, currentPassword), new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        answer(result);
                    }
                });
                break;
            default:
                post(new NXToyVerifySecondPasswordRequest(password), new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (result.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVALID_PASSWORD.getCode()) {
                            verifyView.resetInputPassword();
                            verifyView.setErrorText(result.errorText);
                        } else if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && step == STEP_CURRENT) {
                            currentPassword = password;
                            showStep(STEP_NEW);
                        } else {
                            answer(result);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void showChangePasswordView() {
        if (step == STEP_VERIFY) {
            changing = true;
            showStep(STEP_CURRENT);
        }
    }

    @Override
    public void onCancel() {
        NXToyErrorCode code;
        if (changing) {
            code = NXToyErrorCode.SECOND_PASSWORD_VERIFY_SET_CANCELLED;
        } else if (getArguments().getInt(KEY_MODE, MODE_VERIFY) == MODE_SETUP) {
            code = NXToyErrorCode.SECOND_PASSWORD_VERIFY_REGISTER_CANCELLLED;
        } else {
            code = NXToyErrorCode.SECOND_PASSWORD_VERIFY_CANCELLED;
        }
        String cancel = localeManager.getString(R.string.npres_cancel);
        answer(new NXToyResult(code.getCode(), cancel, cancel));
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        onCancel();
    }

    private void post(NXToyRequest request, final NXToyRequestListener listener) {
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();
                listener.onComplete(result);
            }
        });
    }

    /** Ends the flow: the listener hears the result once, and the screen closes. */
    private void answer(NXToyResult result) {
        if (answered) {
            return;
        }
        answered = true;
        result.requestTag = NXToyRequestTag.SecondPassword.getValue();
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        verifyView.hideSoftKeyboard();
        verifyView.onDismiss();
    }
}
