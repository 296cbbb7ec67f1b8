/*
 * Shows a dialog where the user enters a current password, a new password and a confirmation, then
 * asks the server to change the password. The reset button checks the fields locally and posts a
 * request through NXToyRequestPostman. The completion callback clears the fields, wipes the
 * password arrays, and then either marks a field, shows an alert, or reports success and closes.
 * Back, cancel and close report a cancel or close code instead. Every outcome goes through
 * invokeResult, which delivers at most one result to each listener that is set.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPSendResetPasswordForSUserRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaChangePasswordView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaChangePasswordDialog extends NPDialogBase {

    public static final String TAG = "NXPArenaChangePasswordDialog";

    private static final String KEY_PROTECT_MODE = "mode";

    private NXPArenaChangePasswordView changePasswordView;
    private NPAuthListener resultListener;

    /**
     * The email id is stored under "KEY_EMAIL_ID", and the reset handler reads it back under that
     * exact key, so the two strings must match. The theme is read from the activity before the
     * dialog exists.
     */
    public static NXPArenaChangePasswordDialog newInstance(final Activity activity, final int protectMode, final String emailId) {

        NXPArenaChangePasswordDialog dialog = new NXPArenaChangePasswordDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putInt(KEY_PROTECT_MODE, protectMode);
        args.putString("KEY_EMAIL_ID", emailId);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        // The layout's root must be an NXPArenaChangePasswordView, or this cast throws.
        changePasswordView = (NXPArenaChangePasswordView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_change_password_view, null);

        changePasswordView.setBackButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        changePasswordView.setCloseButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onPressCloseButton();
            }
        });

        changePasswordView.setResetPasswordButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                Context context = view.getContext();
                String toyLocale = NXToyCommonPreferenceController.getInstance().getLocale();

                // The checks run in order, and the first one that fails sets its message and
                // returns. For example, an empty current password with a 5-character new password
                // shows only the first message. The 8-character minimum is checked separately on
                // the new password and on the confirmation.
                if(changePasswordView.getCurrentPasswordLength() <= 0) {
                    changePasswordView.setPasswordErrorMessage(NXLocalizedString.getText(context, toyLocale, R.string.npres_auth_arena_need_pw));
                    return;
                }

                if(changePasswordView.getPasswordLength() < 8) {
                    changePasswordView.setPasswordErrorMessage(NXLocalizedString.getText(context, toyLocale, R.string.npres_auth_arena_need_pw_length_less_than_eight));
                    return;
                }

                if(changePasswordView.getConfirmPasswordLength() < 8) {
                    changePasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(context, toyLocale, R.string.npres_auth_arena_need_pw_length_less_than_eight));
                    return;
                }

                Editable password = changePasswordView.getPasswordTextEditable();
                Editable confirmPasswordTextViewTextEditable = changePasswordView.getConfirmPasswordTextViewTextEditable();
                Editable currentPasswordTextEditable = changePasswordView.getCurrentPasswordTextEditable();

                // A null Editable only logs the problem and returns, so the user sees no message.
                if (password == null || confirmPasswordTextViewTextEditable == null || currentPasswordTextEditable == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                // Passwords are held as char arrays so they can be overwritten with '\0' after
                // use. On a mismatch both copies are wiped before returning.
                char[] passwordChars = NXCharUtil.getChars(password);
                char[] confirmPasswordChars = NXCharUtil.getChars(confirmPasswordTextViewTextEditable);

                if (!NXCharUtil.equals(passwordChars, confirmPasswordChars)) {
                    changePasswordView.setConfirmPasswordErrorMessage(NXLocalizedString.getText(context, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_passwords_do_not_match));

                    Arrays.fill(passwordChars, '\0');
                    Arrays.fill(confirmPasswordChars, '\0');

                    return;
                }

                // The confirmation copy is needed only for the comparison. The new-password array
                // is passed on and is wiped later in onComplete.
                Arrays.fill(confirmPasswordChars, '\0');

                char[] currentPasswordChars = NXCharUtil.getChars(currentPasswordTextEditable);

                // If the argument is missing, the email id becomes an empty string, which is then
                // sent to the server.
                String emailId = getArguments().getString("KEY_EMAIL_ID", "").trim();
                sendChangePasswordForUnprotectSMode(emailId, currentPasswordChars, passwordChars);
            }
        });

        changePasswordView.setCancelButtonListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        // The reset button starts out disabled each time the view is created.
        changePasswordView.setResetPasswordButtonEnabled(false);

        return changePasswordView;
    }

    @Override
    public void onBackPressed() {
        // While a request is in progress, back is ignored, so no cancel result can be reported
        // before the server answers.
        if (progressDialog.isShowing()) {
            return;
        }

        // Back and cancel report 90201, while the close button reports 90203, so a listener can
        // tell them apart.
        invokeResult(90201, "user cancel", new Bundle());

        super.onBackPressed();
    }

    public void setResultListener(final NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onPressCloseButton() {

        if (isShowingProgressDialog()) {
            return;
        }

        invokeResult(90203, "user close", new Bundle());
        dismiss();
    }

    private void sendChangePasswordForUnprotectSMode(final String emailId, final char[] curPassword, final char[] newPassword) {
        // The progress dialog blocks back and close until onComplete dismisses it.
        showProgressDialog();

        String toyLocale = NXToyCommonPreferenceController.getInstance().getLocale();

        NXPSendResetPasswordForSUserRequest request = new NXPSendResetPasswordForSUserRequest(emailId, curPassword, newPassword, toyLocale);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Every response clears all three fields and zeroes both arrays, whatever the
                // result, so a retry means typing the passwords again.
                dismissProgressDialog();

                changePasswordView.clearCurrentPasswordText();
                changePasswordView.clearPasswordText();
                changePasswordView.clearConfirmPasswordText();

                Arrays.fill(curPassword, '\0');
                Arrays.fill(newPassword, '\0');

                int errorCode = result.errorCode;
                // A wrong current password marks the current field, and a password already in use
                // marks the confirm field. Any other non-success code shows an alert. In each
                // error case the dialog stays open and the listener is not called.
                if (errorCode == NXToyErrorCode.ARENA_AUTH_WRONG_PASSWORD.getCode()) {
                    changePasswordView.setCurrentPasswordErrorMessage(result.errorText);
                    return;
                } else if (errorCode == NXToyErrorCode.ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE.getCode()) {
                    changePasswordView.setConfirmPasswordErrorMessage(result.errorText);
                    return;
                } else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), result.errorText, errorCode);
                    return;
                }

                // Only success reaches this point, so the listener gets the success code together
                // with the email id.
                Bundle bundle = new Bundle();
                bundle.putString("KEY_EMAIL_ID", emailId);
                invokeResult(result.errorCode, result.errorText, bundle);

                dismiss();
            }
        });
    }

    /**
     * The listener is cleared after its first call, so a later back, close or callback reports
     * nothing. If no listener is set, the result is dropped.
     */
    private void invokeResult(final int errorCode, final String errorText, final Bundle responseData) {
        if (resultListener != null) {
            resultListener.onResult(errorCode, errorText, responseData);
            resultListener = null;
        }
    }
}
