/*
 * Presents an ID and password login form as a dialog, forwards login, sign-up and lookup actions
 * to an event handler set by the caller, and reports outcomes to a result listener. newInstance
 * packs an optional session JSON and a prefilled ID into the arguments, and createView rebuilds
 * the session from them and wires the view's buttons. A login reply arrives through the handler's
 * callback, is moved onto the UI thread and is sorted by error code: success and some
 * account-state codes close the dialog, a need-auth code offers a second authentication step, and
 * other failures show inline. Every action returns silently while no handler is set.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.view.NXPNexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPNXComLoginDialog extends NPDialogBase {

    public static final String TAG = "NPNXComLoginDialog";

    /**
     * Argument and result-bundle keys; KEY_TOY_RESULT carries the JSON of an NXToyResult, and
     * KEY_NEXON_ACCOUNT_ID is read as the prefilled ID argument and also added to the bundle
     * passed on after a successful login.
     */
    public static final String KEY_EXTRA_DATA = "extraData";
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";

    private NXPNexonLoginView nexonLoginView;
    /**
     * Session parsed from the extraData argument in createView; it is passed to the handler on
     * login, and its service ID is copied into the follow-up authentication session.
     */
    private NXToySession session;
    private NPAuthListener resultListener;
    private NPNexonComDialogEvent eventHandler;
    private NPGoogleSignIn googleSignIn;
    /**
     * Read once in createView and reused for every localized string the dialog shows afterwards,
     * including those built inside result callbacks.
     */
    private String localeCode;

    /**
     * Builds the dialog with its inputs stored as arguments so createView can read them back;
     * extraData is the session JSON and nexonId prefills the ID field, and either may be null or
     * empty.
     */
    public static NPNXComLoginDialog newInstance(Activity activity, String nexonId, String extraData) {
        NPNXComLoginDialog loginDialog = new NPNXComLoginDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(NPNXComLoginDialog.KEY_EXTRA_DATA, extraData);
        bundle.putString(NPNXComLoginDialog.KEY_NEXON_ACCOUNT_ID, nexonId);

        loginDialog.setArguments(bundle);
        return loginDialog;
    }

    @Override
    public View createView() {
        nexonLoginView = (NXPNexonLoginView) View.inflate(applicationContext, R.layout.nxp_nexon_login_view, null);

        // A missing argument becomes the empty string, which setSession turns into a fresh session
        // instead of parsing.
        final String extraData = getArguments().getString(KEY_EXTRA_DATA, "");
        setSession(extraData);

        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        // Enables login only when both fields hold text; for example, with the password field
        // empty, typing "abc" here keeps the button disabled.
        nexonLoginView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                    return;
                } else {
                    if (!nexonLoginView.getPasswordText().isEmpty()) {
                        nexonLoginView.setLoginButtonEnabled(true);
                    } else {
                        nexonLoginView.setLoginButtonEnabled(false);
                    }
                }
            }
        });

        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the password clears the previous inline error, so a failed-login
                // message disappears as soon as the user retypes.
                nexonLoginView.setErrorMessage("");
                if (s.length() == 0) {
                    nexonLoginView.setLoginButtonEnabled(false);
                    return;
                } else if (!nexonLoginView.getIdText().isEmpty()) {
                    nexonLoginView.setLoginButtonEnabled(true);
                } else {
                    nexonLoginView.setLoginButtonEnabled(false);
                }
            }
        });

        final String nexonId = getArguments().getString(KEY_NEXON_ACCOUNT_ID, "");
        // Prefills the ID only when one was passed in; the login button still starts disabled
        // because the password is empty.
        if (NXStringUtil.isNotNull(nexonId)) {
            nexonLoginView.setIdText(nexonId);
        }

        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode,
                R.string.nplogin_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // Checks connectivity before reading the fields, so a tap while offline only shows
                // a toast and leaves the typed password in place.
                if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
                    NXToastUtil.show(applicationContext, NXLocalizedString.getText(applicationContext,
                            localeCode, R.string.npres_check_network), 0);
                    return;
                }

                String id = nexonLoginView.getIdText();
                // Only the ID is trimmed; the password characters are passed on exactly as typed.
                id = id.trim();

                final Editable passwordEditable = nexonLoginView.getPasswordTextEditable();
                if(passwordEditable == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                // The password is copied into a char array rather than a String so it can be
                // zeroed later; the field is cleared right after the copy, so a failed attempt
                // requires retyping it.
                final char[] password = NXCharUtil.getChars(passwordEditable);

                nexonLoginView.clearPasswordText();

                onLogin(id, password);
            }
        });

        nexonLoginView.setSignUpButton(NXLocalizedString.getText(applicationContext, localeCode,
                R.string.nxjoin_description), new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                signUpNXCom();
            }
        });

        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode,
                R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                searchID();
            }
        });

        nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode,
                R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                searchPassword();
            }
        });

        nexonLoginView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                // Closing goes through onBackPressed so the X button reports the same cancel
                // result as the back key.
                NPNXComLoginDialog.this.onBackPressed();
            }
        });

        // Forces the initial state to disabled after all wiring, whatever the prefill did, since
        // the password field is always empty at this point.
        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a request is in progress, so a login or auth preparation cannot be
        // cancelled midway and its callback still finds the dialog open.
        if(isShowingProgressDialog())
            return;

        if (resultListener != null) {
            Bundle bundle = new Bundle();
            // The cancel result uses code 90201 both as the listener code and inside the
            // NXToyResult JSON, so a receiver reading either one sees the same value.
            bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(
                    90201, "user canceled", "")));
            resultListener.onResult(90201, "user cancel", bundle);
        }

        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Wipes both fields before releasing the view so the typed ID and password do not stay in
        // the discarded widgets.
        if (nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }
        super.dismiss();
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEventHandler(NPNexonComDialogEvent eventHandler){
        this.eventHandler = eventHandler;
    }

    private void setSession(String extraData) {
        if (NXStringUtil.isNotNull(extraData)) {
            // The extraData string is parsed as NXToySession JSON; an absent value yields a new
            // default session instead.
            session = NXJsonUtil.fromObject(extraData, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }

    private void onLogin(final String id, final char[] password) {
        nexonLoginView.setErrorMessage("");

        // Without a handler the request is dropped before the progress dialog is shown, leaving
        // the form usable.
        if (eventHandler == null) {
            return;
        }

        showProgressDialog();

        // The handler may call back on any thread; the reply is reposted to the UI thread because
        // it touches views and dialogs, and the bundle must hold the result JSON under
        // KEY_TOY_RESULT.
        eventHandler.onLogin(getActivity(), id, password, session, new NPAuthListener() {

            @Override
            public void onResult(final int i, final String s, final Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        // The password array is zeroed once any reply arrives, so the handler must
                        // finish using it before invoking the listener.
                        Arrays.fill(password, (char) 0);

                        // Parsed before branching because the auth, account-state, ban and
                        // fallback branches all read its error text or result fields.
                        final NXToyLoginResult toyResult = NXJsonUtil.fromObject(bundle.getString(KEY_TOY_RESULT), NXToyLoginResult.class);
                        if (i == NXToyErrorCode.SUCCESS.getCode()) {

                            // On success the trimmed ID used for login is added to the handler's
                            // bundle before it is forwarded with code 0 and the dialog closes.
                            bundle.putString(KEY_NEXON_ACCOUNT_ID, id);

                            resultListener.onResult(0, "", bundle);

                            dismiss();

                        } else if (i == NXToyErrorCode.NEED_AUTH.getCode()) {
                            final String message = NXLocalizedString.getText(applicationContext, localeCode, R.string.nxauth2_text);
                            final String no = NXLocalizedString.getText(applicationContext, localeCode, R.string.no);
                            final String yes = NXLocalizedString.getText(applicationContext, localeCode, R.string.yes);

                            // The need-auth case keeps the dialog open; "no" just closes the
                            // alert, and "yes" starts the follow-up authentication with the parsed
                            // login result.
                            new NXPAlertDialog.Builder(getActivity())
                                    .setMessage(message)
                                    .setNegativeButton(no, null)
                                    .setPositiveButton(yes, new NXClickListener() {
                                        @Override
                                        public void onSwallowClick(View view) {
                                            processGoNXAuth(toyResult);
                                        }
                                    }).show();

                        } else if (i == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
                                || i == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()
                                || i == NXToyErrorCode.USING_NPSN_USER.getCode()) {
                            // These account-state codes are not shown inline; they are forwarded
                            // with the server's error text so the caller can handle them, and the
                            // dialog closes.
                            resultListener.onResult(i, toyResult.errorText, bundle);
                            dismiss();
                        } else if ( i == NXToyErrorCode.AUTH_BANNED_USER.getCode() && NXToyCommonPreferenceController.getInstance().useBanDialog() && isRunningActivity()) {
                            final String confirmText = NXLocalizedString.getText(applicationContext, localeCode, R.string.confirm);
                            // Shows the text with its code appended, for example errorText
                            // "Blocked" and errorCode 123 give "Blocked(123)".
                            final String message = toyResult.errorText + "("+toyResult.errorCode+")";
                            new NXPAlertDialog.Builder(getActivity())
                                    .setMessage(message)
                                    .setPositiveButton(confirmText, null).show();
                        } else {
                            nexonLoginView.setErrorMessage(toyResult.errorText);
                        }
                    }
                });
            }
        });
    }

    private void processGoNXAuth(final NXToyResult result) {
        if (eventHandler == null) {
            return;
        }

        // The cast holds because the only caller passes the NXToyLoginResult parsed from the login
        // reply; its result carries the npSN, token and UM key copied below.
        final NXToyLoginResult loginResult = (NXToyLoginResult) result;
        // A separate session is built for the preparation call from the login reply, while the
        // dialog's own session keeps its original values; the field is reached as this.session
        // because this local hides it.
        final NXToySession session = new NXToySession();
        session.setNpsn(loginResult.result.npSN);
        session.setNPToken(loginResult.result.npToken);
        session.setUMKey(loginResult.result.umKey);
        session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
        session.setServiceId(this.session.getServiceId());

        showProgressDialog();

        eventHandler.onPrepareNXAuth(session, new NPAuthListener() {
            @Override
            public void onResult(final int i, final String s, final Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();

                        final NXToyNXKEncryptResult result = NXJsonUtil.fromObject(bundle.getString(KEY_TOY_RESULT), NXToyNXKEncryptResult.class);
                        // Only code 0 from the preparation step continues; its encrypt value is
                        // handed to onNeedShowNXAuth together with the dialog's original session,
                        // and the listener given there ignores whatever comes back.
                        if (i == 0) {
                            eventHandler.onNeedShowNXAuth(getActivity(), NPNXComLoginDialog.this.session, result.result.encrypt, new NPAuthListener() {
                                @Override
                                public void onResult(int i, String s, Bundle bundle) {
                                }
                            });

                        } else {
                            nexonLoginView.setErrorMessage(result.errorText);
                        }
                    }
                });
            }
        });
    }


    /**
     * Delegates sign-up to the handler; on success the value under KEY_TOY_RESULT is put into the
     * ID field, and on any other code the form is left unchanged.
     */
    public void signUpNXCom(){
        if(eventHandler == null){
            return;
        }

        eventHandler.onSignUpNXCom(getActivity(), new NPAuthListener() {
            @Override
            public void onResult(int code, String message, Bundle bundle) {
                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    String nexonId = bundle.getString(KEY_TOY_RESULT, "");
                    nexonLoginView.setIdText(nexonId);
                }
            }
        });
    }

    /**
     * Lookup actions are plain delegations that pass only the activity and expect no result back.
     */
    private void searchID() {
        if (eventHandler == null) {
            return;
        }
        eventHandler.onSearchID(getActivity());
    }

    private void searchPassword() {
        if (eventHandler == null) {
            return;
        }
        eventHandler.onSearchPassword(getActivity());
    }


    /**
     * Callbacks the dialog invokes for every user action; listeners given to onLogin and
     * onPrepareNXAuth are expected to return a bundle with the result JSON under KEY_TOY_RESULT,
     * and code 0 as success.
     */
    public interface NPNexonComDialogEvent {

        /**
         * JoinDialog를 표시할 때 호출된다.
         *
         * @param activity
         * @param authListener
         */
        void onSignUpNXCom(Activity activity, NPAuthListener authListener);

        /**
         * 넥슨회원 로그인을 진행할 때 호출.
         *
         * @param activity
         * @param nexonId
         * @param password
         * @param session
         * @param authListener
         */
        void onLogin(Activity activity, String nexonId, char[] password, NXToySession session, NPAuthListener authListener);

        /**
         * 넥슨회원 패스워드 찾기 버튼을 눌렀을 때 호출.
         *
         * @param activity
         */
        void onSearchPassword(Activity activity);

        /**
         * 넥슨회원 아이디 찾기 버튼을 눌렀을 때 호출.
         *
         * @param activity
         */
        void onSearchID(Activity activity);

        /**
         * 넥슨 인증을 위해 필요한 과정을 진행한다.
         *
         * @param session
         * @param authListener
         */
        void onPrepareNXAuth(NXToySession session, NPAuthListener authListener);

        /**
         * 넥슨 인증을 진행한다.
         *
         * @param activity
         * @param session      Toy세션
         * @param encyto       onPrepareNXAuth에서 성공으로 받은 암호화 패킷
         * @param authListener
         */
        void onNeedShowNXAuth(Activity activity, NXToySession session, String encyto, NPAuthListener authListener);
    }
}
