/*
 * Sends a password-reset request for the email passed in the arguments through the shared request
 * postman. On success, it replaces itself with NPEmailResetPasswordSuccessDialog and passes along
 * the same session JSON and result listener. The session is only restored and serialized again
 * here; nothing in this dialog changes it. Close reports 90201 with a result bundle, and back
 * reports 90204 with null data, which the login dialog treats as a request to reopen itself. A
 * failed reset shows the server's error text in a toast and keeps the dialog open.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyRequestResetPasswordNPAARequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordDialog extends NPDialogBase {

    private String emailId;

    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    public static final String TAG = "NPEmailResetPasswordDialog";

    private NPEmailListener resultListener;
    private NPLocalizedStringWrapper stringWrapper;
    private NXToySession session;

    public static NPEmailResetPasswordDialog newInstance(Activity activity, String emailId,
            String strSession) {
        NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();
        Bundle data = new Bundle();
        int theme = getToyDefaultTheme(activity);
        data.putInt("android:theme", theme);
        data.putString(KEY_EMAIL_ID, emailId);
        data.putString(KEY_SESSION, strSession);

        dialog.setArguments(data);

        return dialog;
    }

    public NPEmailResetPasswordDialog() {

    }

    @Override
    public View createView() {
        NXPEmailLoginResetPasswordView emailResetPasswordView = (NXPEmailLoginResetPasswordView) View
                .inflate(applicationContext, R.layout.nxp_email_login_reset_passwd_view, null);

        String strSession = getArguments().getString(KEY_SESSION);
        setSession(strSession);

        emailId = getArguments().getString(KEY_EMAIL_ID);
        stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        emailResetPasswordView
                .setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));
        // The button starts disabled and is enabled only when an email came in with the arguments.
        // No input listener is attached here, so without an email the reset cannot be started.
        emailResetPasswordView.setResetPasswordButtonEnabled(false);

        if (NXStringUtil.isNotNull(emailId)) {
            emailResetPasswordView.setEmail(emailId);
            emailResetPasswordView.setResetPasswordButtonEnabled(true);
        }

        emailResetPasswordView
                .setResetPasswordButton(stringWrapper.getString(R.string.np_btn_reset_password),
                        new NXClickListener() {
                            @Override
                            public void onSwallowClick(View v) {
                                onResetPassword();
                            }
                        });
        emailResetPasswordView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        emailResetPasswordView.setOnBackButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });
        return emailResetPasswordView;
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    public void onCloseBtnClick(View v) {
        if (resultListener != null) {
            Bundle resultParam = new Bundle();
            NXToyResult result = new NXToyResult(90201, "user cancel", "user cancel");
            result.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
            resultParam.putString("toyresult", NXJsonUtil.toJsonString(result));
            resultListener.onComplete(result.errorCode, result.errorText, resultParam);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the reset request's progress dialog is showing.
        if (progressDialog.isShowing() == true) {
            return;
        }
        if (resultListener != null) {
            // Reports 90204 with null data. The login dialog's listener answers this code by
            // opening a new login dialog.
            resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
        }
        super.onBackPressed();
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onResetPassword() {
        // The progress dialog is shown before posting, and the callback dismisses it for both
        // success and failure.
        progressDialog.show();

        // Only the email goes into the request; the session is not sent.
        NXToyRequestResetPasswordNPAARequest request = new NXToyRequestResetPasswordNPAARequest(
                emailId);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {

                progressDialog.dismiss();

                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    moveToSuccessPage(emailId);
                } else {
                    showToastMessage(nxToyResult.errorText);
                }
            }
        });
    }

    /**
     * The session is serialized again and the listener is forwarded, so the success dialog reports
     * to the same caller. This dialog is dismissed only after the next one has been shown.
     */
    private void moveToSuccessPage(String emailId) {
        Gson gson = new Gson();
        String strSession = gson.toJson(session, NXToySession.class);
        NPEmailResetPasswordSuccessDialog dialog = NPEmailResetPasswordSuccessDialog
                .newInstance(getActivity(), emailId, strSession);
        dialog.setResultListener(resultListener);
        dialog.showDialog(getActivity(), "NPEmailResetPasswordSuccessDialog");
        dismiss();
    }

    private void showToastMessage(final String msg) {
        // The toast is skipped when the dialog is no longer attached to an activity, for example
        // if it was closed before the response arrived.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NXToastUtil.show(applicationContext, msg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Without session JSON, a new empty NXToySession is used, so moveToSuccessPage always has an
     * object to serialize.
     */
    private void setSession(String strSession) {
        if (NXStringUtil.isNotNull(strSession)) {
            session = NXJsonUtil.fromObject(strSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
