/*
 * Runs the email verification step of arena account sign-up: the user types the code that was sent
 * to an email address, and the dialog either verifies it or asks for a new one. The email id is
 * stored in the fragment arguments by newInstance. Each button click reads it back and trims it
 * before posting a request through the shared request postman. A progress dialog is shown before
 * each request and dismissed in its callback, and back and close presses are ignored while it
 * shows. The outcome reaches the listener at most once through invokeResult.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxarena.api.request.NXPResendVerificationCodeForArenaAccountSignUpRequest;
import kr.co.callalin.android.sns.nxarena.api.request.NXPVerifyArenaAccountForSignUpRequest;
import kr.co.callalin.android.sns.nxarena.ui.view.NXPArenaVerificationCodeView;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaVerificationCodeDialog extends NPDialogBase {

    public static final String TAG = "NXPArenaVerificationCodeDialog";

    /**
     * Argument key for the email id. The success result bundle reuses it as the key for the
     * verified email.
     */
    private static final String KEY_EMAIL_ID = "KEY_EMAIL_ID";

    /**
     * Set through setResultListener. invokeResult clears it after the first delivery, so any later
     * results are dropped.
     */
    private NPAuthListener resultListener;

    private NXPArenaVerificationCodeView verifyCodeView;

    /**
     * Stores the default dialog theme and the email id as arguments, which the click listeners
     * read back later.
     */
    public static NXPArenaVerificationCodeDialog newInstance(Activity context, String emailId) {
        NXPArenaVerificationCodeDialog dialog = new NXPArenaVerificationCodeDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(context));
        arguments.putString(KEY_EMAIL_ID, emailId);
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public View createView() {
        // Inflated with applicationContext and no parent, so the layout's root view must be an
        // NXPArenaVerificationCodeView for this cast to succeed.
        verifyCodeView = (NXPArenaVerificationCodeView) View.inflate(applicationContext, R.layout.nxp_nexon_arena_verify_code_view, null);

        verifyCodeView.setBackButtonListener(
                new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        onBackPressed();
                    }
                }
        );

        verifyCodeView.setCloseButtonListener(
                new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        onClosePressed();
                    }
                }
        );

        verifyCodeView.setVerifyCodeButtonListener(
                new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // An empty code shows a localized inline error and sends no request.
                        if(NXStringUtil.isNull(verifyCodeView.getVerificationCodeText())) {
                            verifyCodeView.setCodeErrorMessage(
                                    NXLocalizedString.getText(getActivity()
                                        , NXToyCommonPreferenceController.getInstance().getLocale()
                                        , R.string.npres_auth_arena_need_verification_code));
                            return;
                        }

                        // The default "" means a missing argument gives an empty email instead of
                        // null, so trim() still works.
                        String emailId = getArguments().getString(KEY_EMAIL_ID, "");

                        onVerifyCode(verifyCodeView.getVerificationCodeText(), emailId.trim());
                    }
                }
        );

        verifyCodeView.setResendButtonListener(
                new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View view) {
                        String emailId = getArguments().getString(KEY_EMAIL_ID, "");

                        resendVerificationCode(emailId.trim());
                    }
                }
        );

        verifyCodeView.setVerifyButtonEnabled(false);

        verifyCodeView.setCancelButtonListener(
                new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        onBackPressed();
                    }
                }
        );

        return verifyCodeView;
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight, back is swallowed so no cancel result is sent ahead of the
        // pending response.
        if(progressDialog.isShowing()) {
            return;
        }
        // 90204 marks a user cancel; onClosePressed reports 90203 for a close.
        invokeResult(90204, "user cancel", new Bundle());
        super.onBackPressed();
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Uses the same in-flight guard as back, but calls dismiss() directly rather than the base
     * back handling.
     */
    private void onClosePressed() {
        if(isShowingProgressDialog()) {
            return;
        }

        invokeResult(90203, "user close", new Bundle());
        dismiss();
    }

    private void onVerifyCode(String verificationCode, String emailId) {
        showProgressDialog();

        final NXPVerifyArenaAccountForSignUpRequest request
                = new NXPVerifyArenaAccountForSignUpRequest(verificationCode, emailId);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult nxToyResult) {
                dismissProgressDialog();

                // The entered code is cleared on every response, including a wrong code, so the
                // user must type it again.
                verifyCodeView.clearCode();

                int resultCode = nxToyResult.errorCode;
                // A wrong or invalid code is shown inline and the dialog stays open for another
                // try. Any other non-success code shows an alert, and only success reaches the
                // listener.
                if(resultCode == NXToyErrorCode.ARENA_AUTH_WRONG_VERIFICATION_CODE.getCode()
                    || resultCode == NXToyErrorCode.ARENA_AUTH_INVALID_VERIFICATION_CODE.getCode()) {
                    verifyCodeView.setCodeErrorMessage(nxToyResult.errorText);
                    return;
                }

                if(resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPArenaUtil.showErrorAlert(getActivity(), nxToyResult.errorText, resultCode);
                    return;
                }

                // The trimmed email goes back to the caller under KEY_EMAIL_ID.
                Bundle resultBundle = new Bundle();
                resultBundle.putString(KEY_EMAIL_ID, emailId);

                // On success the result message is the server's errorDetail, not errorText.
                invokeResult(resultCode, nxToyResult.errorDetail, resultBundle);
                dismiss();
            }
        });
    }

    private void resendVerificationCode(String emailId) {
        showProgressDialog();

        // The current locale is sent together with the resend request.
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        NXPResendVerificationCodeForArenaAccountSignUpRequest request
                = new NXPResendVerificationCodeForArenaAccountSignUpRequest(emailId, locale);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                dismissProgressDialog();

                String message = nxToyResult.errorText;

                // On success the server text is replaced by a localized confirmation. Either way
                // the message is shown through showErrorAlert with the result code, and the dialog
                // stays open.
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    message = NXLocalizedString.getText(getActivity()
                            , NXToyCommonPreferenceController.getInstance().getLocale()
                            , R.string.npres_auth_arena_send_verification_code_success);
                }

                verifyCodeView.clearCode();
                NXPArenaUtil.showErrorAlert(getActivity(), message, nxToyResult.errorCode);
            }
        });
    }

    /**
     * Delivers to the listener and then nulls it, so later calls, such as a close after success,
     * do nothing.
     */
    private void invokeResult(int resultCode, String resultMessage, Bundle resultBundle){
        if(resultListener != null)
        {
            resultListener.onResult(resultCode, resultMessage, resultBundle);
            resultListener = null;
        }
    }
}
