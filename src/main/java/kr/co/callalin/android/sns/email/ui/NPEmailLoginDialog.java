/*
 * Shows a password prompt for an email address that is already known, and signs the user in by
 * posting a sign-in request to the shared request postman. createView restores the session JSON
 * from the arguments. A successful login writes the returned npSN, token and key into that
 * session, which is sent back serialized under "toysession" through the NPEmailListener given to
 * setResultListener. Login, close and back each report to that listener, and most reports carry a
 * bundle whose "toyresult" entry is the result JSON. The reset button hands control to
 * NPEmailResetPasswordDialog, which reopens a new login dialog if the user backs out of it.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPEmailLoginDialog extends NPDialogBase {

    /**
     * Read from the arguments in createView and then fixed for the dialog's life; both sign-in and
     * password reset use it.
     */
    private String emailId;

    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    public static final String TAG = "NPEmailLoginDialog";
    private NPEmailListener resultListener;
    private NPLocalizedStringWrapper stringWrapper;

    /**
     * Restored from the KEY_SESSION argument. A successful login changes it in place, and it is
     * then serialized again for the listener or for the reset dialog.
     */
    private NXToySession session;

    /**
     * State goes into the fragment arguments rather than into fields. createView reads it back
     * through KEY_EMAIL_ID and KEY_SESSION.
     */
    public static NPEmailLoginDialog newInstance(Activity activity, String emailId,
            String strSession) {
        NPEmailLoginDialog dialog = new NPEmailLoginDialog();
        Bundle data = new Bundle();
        int theme = getToyDefaultTheme(activity);
        data.putInt("android:theme", theme);
        data.putString(KEY_EMAIL_ID, emailId);
        data.putString(KEY_SESSION, strSession);

        dialog.setArguments(data);

        return dialog;
    }

    /**
     * Left empty because all state arrives through the arguments set in newInstance.
     */
    public NPEmailLoginDialog() {

    }

    private NXPEmailLoginView emailLoginView;


    @Override
    public View createView() {
        emailLoginView = (NXPEmailLoginView) View
                .inflate(applicationContext, R.layout.nxp_email_login_view, null);

        String strSession = getArguments().getString(KEY_SESSION);
        // Must run before any login or reset path, because both of them read session.
        setSession(strSession);

        emailId = getArguments().getString(KEY_EMAIL_ID);
        stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        emailLoginView.setTitle(stringWrapper.getString(R.string.np_email_login_title));
        emailLoginView.setIdText(emailId);
        // The button starts disabled, and the text listener below enables it once the password
        // field holds at least one character.
        emailLoginView.setLoginButtonEnabled(false);
        emailLoginView.setEditHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));

        emailLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears an earlier wrong-password message, so the message only describes
                // the last attempt.
                emailLoginView.setErrorMessage("");
                if (s.length() > 0) {
                    emailLoginView.setLoginButtonEnabled(true);
                } else {
                    emailLoginView.setLoginButtonEnabled(false);
                }
            }
        });
        emailLoginView.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action submits. Other actions return false, so the view's default
                // handling still applies to them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // With no network the password stays in the field and no request is sent, and
                    // returning true consumes the key action.
                    if (NXDeviceUtil.isAvailableNetwork(applicationContext) == false) {
                        NXToastUtil.show(applicationContext,
                                stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                        return true;
                    }
                    Editable passwdEditable = emailLoginView.getPasswordTextEditable();
                    if (passwdEditable == null) {
                        ToyLog.e("EditText is null.");
                        return true;
                    }

                    // The text is copied into a char array and the field is cleared at once. After
                    // that the array is the copy that onLogin overwrites with '\0' once the
                    // response arrives.
                    char[] passwd = NXCharUtil.getChars(passwdEditable);
                    emailLoginView.setPasswordText("");
                    onClickLoginButton(emailId, passwd);
                    handled = true;
                }
                return handled;
            }
        });
        emailLoginView
                .setForgotButton(stringWrapper.getString(R.string.np_btn_reset_password),
                        new NXClickListener() {
                            @Override
                            public void onSwallowClick(View v) {
                                // The reset dialog is opened from the UI thread, because
                                // onResetPassword shows a new dialog and dismisses this one.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onResetPassword(emailId);
                                    }
                                });
                            }
                        });

        emailLoginView
                .setLoginButton(stringWrapper.getString(R.string.np_btn_login), new NXClickListener() {
                    @Override
                    public void onSwallowClick(View v) {
                        // Mirrors the Done-key path above, and both paths lead into
                        // onClickLoginButton.
                        if (NXDeviceUtil.isAvailableNetwork(applicationContext) == false) {
                            NXToastUtil.show(applicationContext,
                                    stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                            return;
                        }

                        Editable passwdEditable = emailLoginView.getPasswordTextEditable();
                        if (passwdEditable == null) {
                            ToyLog.e("EditText is null.");
                            return;
                        }

                        char[] passwd = NXCharUtil.getChars(passwdEditable);
                        emailLoginView.setPasswordText("");
                        onClickLoginButton(emailId, passwd);
                    }
                });

        emailLoginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        emailLoginView.setOnBackButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });
        return emailLoginView;
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    /**
     * Close reports code 90201 with a "toyresult" bundle tagged as an email login and then
     * dismisses. Unlike back, it is not blocked while a request is running.
     */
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
        // Back is ignored while the sign-in progress dialog is showing, so the user cannot cancel
        // while a response is still pending.
        if (isShowingProgressDialog()) {
            return;
        }
        if (resultListener != null) {
            // Back reports 90204 with null data. onResetPassword relies on this exact code to tell
            // "return to login" apart from other results.
            resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
        }
        super.onBackPressed();
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * onLogin goes through runOnUiThread, so the progress dialog is shown from the UI thread
     * whatever thread the click came from.
     */
    private void onClickLoginButton(final String emailId, final char[] password) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLogin(emailId, password);
            }
        });
    }

    private void onLogin(final String emailId, final char[] password) {

        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        String uuid = preference.getUUID();
        String uuid2 = preference.getUUID2();

        // Both device identifiers are required. If either one is missing, a toast is shown and no
        // request is sent.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            showToastMessage("UUID is null");
            return;
        }

        // a guest session passes its npsn so the account can be linked
        String npsn = "0";
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            npsn = String.valueOf(session.getNpsn());
        }

        showProgressDialog();

        // The request is built with the password array itself. The array is only overwritten after
        // the response, so it must stay intact until then.
        NXToySignInRequest request = new NXToySignInRequest(npsn, emailId, password, uuid, uuid2,
                NXToyLoginType.LoginTypeEmail.getValue(),
                new NXToySignInRequestOptionalBody(applicationContext, emailId, null, null));

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {

                // The progress dialog is dismissed before branching, so every outcome below,
                // including the ones that keep the dialog open, leaves the user able to act again.
                dismissProgressDialog();

                // The cast relies on the postman returning an NXToyLoginResult for a sign-in
                // request.
                NXToyLoginResult loginResult = (NXToyLoginResult) nxToyResult;

                // The session is updated only on success. The two pending codes below keep the old
                // npSN and token but still send the session to the listener.
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyLoginResult.ResultSet resultSet = loginResult.result;
                    session.setNpsn(resultSet.npSN);
                    session.setNPToken(resultSet.npToken);
                    session.setUMKey(resultSet.umKey);
                    session.setType(NXToyLoginType.LoginTypeEmail.getValue());
                    session.setEmailId(emailId);
                }

                // Both switches below branch on this enum rather than on the raw integer.
                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(nxToyResult.errorCode);
                switch (errorCode) {
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                        // keep the credentials so the pending case can be resolved later
                        NXPProviderAuthenticationInfo info =
                                new NXPProviderAuthenticationInfo(
                                        NXToyLoginType.LoginTypeEmail.getValue(), emailId, password, emailId);
                        // Stores the credentials on the session, so they travel inside the
                        // "toysession" JSON that the next switch sends for these two codes.
                        session.setPendingAuthInfo(info);
                }

                Bundle resultParam = new Bundle();

                resultParam.putString("toyresult", NXJsonUtil.toJsonString(nxToyResult));
                // wipe the password from memory
                Arrays.fill(password, '\0');

                // Success and the two pending codes return the session and close the dialog.
                // USING_NPSN_USER returns only the result and closes. A wrong password keeps the
                // dialog open with an inline message. A ban shows an alert or a toast, and any
                // other code shows a toast while the dialog stays open.
                switch (errorCode) {
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE:
                    case SUCCESS:
                        Gson gson = new Gson();
                        // Serialized after the update above, so on success the listener receives
                        // the new npSN, token, umKey, type and email.
                        String sessionJson = gson.toJson(session, NXToySession.class);
                        resultParam.putString("toysession", sessionJson);
                        if (resultListener != null) {
                            resultListener
                                    .onComplete(nxToyResult.errorCode, nxToyResult.errorText,
                                            resultParam);
                        }
                        dismiss();
                        break;
                    case USING_NPSN_USER:
                        if (resultListener != null) {
                            resultListener
                                    .onComplete(nxToyResult.errorCode, nxToyResult.errorText,
                                            resultParam);
                        }
                        dismiss();
                        break;
                    case EMAIL_LOGIN_PASSWORD_INVALID:
                        // Posted to the UI thread because it changes the view. The password field
                        // is already empty, so the user has to type the password again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emailLoginView.setErrorMessage(stringWrapper.getString(R.string
                                        .np_email_login_check_password_msg));

                            }
                        });
                        break;

                    case AUTH_BANNED_USER: {

                        // The alert is shown only when the preference enables ban dialogs and the
                        // activity is still running; otherwise a toast shows the same text.
                        if (NXToyCommonPreferenceController.getInstance().useBanDialog() &&
                                isRunningActivity()) {
                            String title = stringWrapper.getString(R.string.confirm);
                            // The message is formatted as errorText(errorCode); for example, the
                            // text "banned" with code 5 becomes "banned(5)".
                            StringBuilder message = new StringBuilder();
                            message.append(nxToyResult.errorText);
                            message.append("(");
                            message.append(nxToyResult.errorCode);
                            message.append(")");

                            NXPAlertDialog.Builder builder =
                                    new NXPAlertDialog.Builder(getActivity());
                            // The positive button has a null listener, so it only closes the
                            // alert.
                            builder.setMessage(message.toString()).setPositiveButton(title, null);
                            builder.show();
                        } else {
                            showToastMessage(nxToyResult.errorText);
                        }
                    }

                    break;
                    default:
                        showToastMessage(nxToyResult.errorText);
                        break;
                }
            }
        });
    }

    /**
     * The session JSON and the activity are captured before this dialog is dismissed, because the
     * reset dialog's callback runs after this instance is gone and needs both.
     */
    private void onResetPassword(final String emailId) {
        Gson gson = new Gson();
        final String strSession = gson.toJson(session);
        final Activity activity = getActivity();
        final NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(getActivity(),
                emailId, strSession);
        dialog.setResultListener(new NPEmailListener() {
            @Override
            public void onComplete(int errorCode, String errorMsg, Bundle data) {
                // back from the reset screen returns to a fresh login dialog
                if (errorCode == 90204) {
                    // The new login dialog gets the same listener, so the caller keeps receiving
                    // results after the user has gone to the reset screen and back.
                    NPEmailLoginDialog dialog = NPEmailLoginDialog.newInstance(
                            activity, emailId, strSession);
                    dialog.setResultListener(resultListener);
                    dialog.showDialog(activity, TAG);
                } else {
                    // A result with null data gets a "toyresult" bundle built from the code and
                    // message, so the listener here always receives a bundle.
                    if(data == null)
                    {
                        NXToyResult toyResult = new NXToyResult(errorCode, errorMsg, errorMsg, NXToyLoginType.LoginTypeEmail.getValue());
                        Bundle resultParam = new Bundle();

                        resultParam.putString("toyresult", NXJsonUtil.toJsonString(toyResult));

                        data = resultParam;
                    }

                    if (resultListener != null) {
                        resultListener.onComplete(errorCode, errorMsg, data);
                    }
                }
            }
        });
        dialog.showDialog(activity, NPEmailResetPasswordDialog.TAG);
        // Dismissed only after the reset dialog has been shown, so the activity is never left
        // without a dialog in between.
        dismiss();
    }

    /**
     * Toasts are posted to the UI thread because this is called from request callbacks.
     */
    private void showToastMessage(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NXToastUtil.show(applicationContext, msg, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Without session JSON, a new empty NXToySession is used, so later reads of session never meet
     * a null field.
     */
    private void setSession(String strSession) {
        if (NXStringUtil.isNotNull(strSession)) {
            session = NXJsonUtil.fromObject(strSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
