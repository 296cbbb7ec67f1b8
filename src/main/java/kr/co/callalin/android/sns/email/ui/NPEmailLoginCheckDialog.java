/*
 * Dialog that collects an email address, checks it locally and then asks the server whether an
 * account exists for it. The owner creates it with newInstance, which stores the theme and a
 * session JSON string in the arguments, then sets a result listener and an optional prefill before
 * showing it. createView parses the session and builds the view. Both the Continue button and the
 * keyboard's done action lead to onContinue. A server success reports isRegistered and the address
 * to the listener and closes the dialog, a server error shows a toast and keeps it open, and
 * closing or going back reports 90201.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginCheckView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyIsRegisteredNPAARequest;
import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailLoginCheckDialog extends NPDialogBase implements TextView.OnEditorActionListener {

    public static final String TAG = "NPEmailLoginCheckDialog";
    private NPLocalizedStringWrapper stringWrapper;
    public static final String KEY_SESSION	= "session";

    private NXToySession session;
    private NXPEmailLoginCheckListener resultListener;
    private NXPEmailLoginCheckView emailLoginCheckView;
    private String emailId;


    /**
     * <pre>
     * 이메일 확인 Dialog 생성. theme 정보와 session 을 담아서 dialog 를 생성한다.
     * </pre>
     *
     * @param context
     * @param session
     * @return
     * 		theme 가 적용된 NPEmailLoginCheckDialog
     */
    public static NPEmailLoginCheckDialog newInstance(Activity context, String session) {
        NPEmailLoginCheckDialog dialog = new NPEmailLoginCheckDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
        // The session is kept as a string in the arguments and parsed only when the view is
        // created.
        args.putString(KEY_SESSION, session);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {

        // The layout root is cast to NXPEmailLoginCheckView, so the layout must have that view as
        // its root.
        emailLoginCheckView = (NXPEmailLoginCheckView)View.inflate(applicationContext, R.layout.nxp_email_login_check_view, null);
        // A missing session argument leaves an empty NXToySession rather than null.
        setSession(getArguments().getString(KEY_SESSION));
        stringWrapper = new NPLocalizedStringWrapper(applicationContext);

        emailLoginCheckView.setBackButtonInvisible();
        String title = stringWrapper.getString(R.string.nplogin_type_email_btn);
        emailLoginCheckView.setTitle(title);
        emailLoginCheckView.setEditListener(new NXInputEditView.NPTextChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Continue follows the field: any text enables it, and emptying the field disables
                // it and clears an earlier format warning.
                if(s.length() > 0) {
                    emailLoginCheckView.setContinueButtonEnabled(true);
                } else {
                    emailLoginCheckView.setErrorMessage("");
                    emailLoginCheckView.setContinueButtonEnabled(false);
                }
            }

        });
        emailLoginCheckView.setEditorActionListener(this);
        emailLoginCheckView.setEditHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
        emailLoginCheckView.setContinueButtonEnabled(false);

        // emailId comes from setEmailId before the dialog is shown; a non-empty value prefills the
        // field and enables Continue at once.
        if(NXStringUtil.isNotNull(emailId)) {
            emailLoginCheckView.setIdText(emailId);
            emailLoginCheckView.setContinueButtonEnabled(true);
        }


        String btnContinue = stringWrapper.getString(R.string.np_btn_continue);
        emailLoginCheckView.setContinueButton(btnContinue, new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onContinue();
            }
        });

        emailLoginCheckView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        return emailLoginCheckView;
    }

    /**
     * 닫기버튼 클릭
     * - dismiss dialog
     */
    public void onCloseBtnClick(View v) {
        // The close button goes through onBackPressed, so closing and going back report the same
        // cancel.
        onBackPressed();
    }



    @Override
    public void onBackPressed() {
        // The listener hears code 90201 with isRegistered false and an empty email, and the dialog
        // then closes through the base class.
        if(resultListener != null) {

            Bundle bundle = new Bundle();
            bundle.putString("toyresult", NXJsonUtil.toJsonString(new NXToyResult(90201, "user canceled", "")));
            resultListener.onComplete(90201, "user cancel", false, "");
        }

        super.onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits; returning false for other actions leaves them to the
        // default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            onContinue();
            return true;
        }
        return false;
    }

    public void setResultListener(NXPEmailLoginCheckListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }


    public interface NXPEmailLoginCheckListener {
        public void onComplete(final int errorCode, final String errorMessage, final boolean isRegistered, final String emailId);
    }

    private void onContinue() {
        final String emailId = emailLoginCheckView.getPasswordText();

        boolean validateResult = true;
        // Addresses over 50 characters fail without a format check. For example, a 51-character
        // address shows the format warning and sends no request, while one of exactly 50 still
        // goes to isValidEmail.
        if(emailId.length() > 50) {
            validateResult = false;
        } else {
            validateResult = NXStringUtil.isValidEmail(emailId);
        }

        if(validateResult) {
            // The progress dialog stays up until the server answers, on success or on error.
            progressDialog.show();

            NXToyIsRegisteredNPAARequest request = new NXToyIsRegisteredNPAARequest(emailId);
            NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult nxToyResult) {


                    progressDialog.dismiss();
                    if(nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        NXToyCheckEmailAccountRegisteredResult result = (NXToyCheckEmailAccountRegisteredResult)nxToyResult;

                        // A flag of 1 means an existing account; any other value counts as
                        // unregistered and leads the owner to sign-up.
                        boolean isRegistered = result.result.isRegistered == 1 ? true : false;
                        resultListener.onComplete(result.errorCode, result.errorText, isRegistered, emailId);
                        dismiss();
                    } else {
                        // On a server error the dialog stays open and the server's text is shown
                        // as a toast, so the user can edit the address and retry.
                        showToastMessage(nxToyResult.errorText);
                    }
                }
            });

        } else {
            emailLoginCheckView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_check_email_format_warning_msg));
        }
    }

    private void showToastMessage(final String message) {
        // toast 를 띄우기 위해서 UI 스레드에서 아래의 runnable 을 실행하도록 한다.
        Activity activity = getActivity();
        // If the dialog is no longer attached to an activity, the message is dropped.
        if (activity == null) {
            return;
        }
        // Posted to the UI thread because this is reached from the request callback.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_LONG);
            }
        });
    }

    private void setSession(String json){
        // Empty or absent JSON gives a fresh NXToySession, so session is non-null once createView
        // has run.
        if(NXStringUtil.isNotNull(json)){
            this.session =  NXJsonUtil.fromObject(json,NXToySession.class);
        }else{
            this.session = new NXToySession();
        }
    }
}
