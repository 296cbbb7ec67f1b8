/*
 * Email sign-in plugin for the auth-plugin framework. Login prefills the email last used on this
 * device and opens a check dialog that asks the server whether that address is registered. A
 * registered address then gets a sign-in dialog and an unregistered one gets a sign-up dialog.
 * Each step hands its result to the next through a listener, and failures and cancels reach the
 * caller's NPAuthListener with the error as JSON under KEY_TOY_RESULT. The last email is saved
 * only after a successful sign-in or sign-up, while connection state is read from a separate
 * "email" preference key.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

/**
 * Nexon Account Email Authorization class
 *
 */
public class NPEmail extends NPAuthPlugin{
    /**
     * Result code the sign-in and sign-up dialogs report when the user goes back; it sends the
     * flow back to the email check dialog instead of to the caller.
     */
    public static final int CODE_BACK_CLICK = 90204;
    /**
     * Bundle key under which failures carry an NXToyResult serialized to JSON.
     */
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";

    /**
     * Preference key whose non-empty value counts as connected in isConnect and isConnected;
     * logout empties it.
     */
    private static final String NPSNS_PREF_EMAIL = "email";

    /**
     * init email service name
     */
    public static String SERVICE_NAME = "email";


    public NPEmail(Context context) {
        super(context);
    }

    /**
     * Starts the flow at the check dialog, prefilled with the email last saved after a successful
     * login (empty on first use), and passes the inherited extraData as the session string each
     * dialog receives.
     */
    @Override
    public void login(final Activity activity, NPAuthListener listener) {

        // 가장 최근에 시도했던 이메일을 가져온다.
        String lastInputId    = getLastEmailId(activity);


        // 이메일 로그인 시도 ui 로 이동 한다.
        checkEmailId(activity, lastInputId, extraData, listener);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Only the connection key is emptied; the last-used email in nxpEmailUserInfo is kept, so
        // the next login is still prefilled. The listener may be null here.
        getEditor().putString(NPSNS_PREF_EMAIL, "").commit();
        if (listener != null) {
            listener.onResult(0, null, null);
        }

    }

    /**
     * Asks the server for the account behind the current session's nptoken. On success the Bundle
     * holds KEY_ID and KEY_EMAIL; on any other code it stays empty, yet the listener still gets
     * the server's code and text.
     */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();
        NXToyGetEmailUserInfoRequest request = new NXToyGetEmailUserInfoRequest(nptoken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                Bundle bundle = new Bundle();
                if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){
                    NXToyEmailUserInfoResult emailUserInfo = (NXToyEmailUserInfoResult)result;
                    bundle.putString("KEY_ID", emailUserInfo.extend.id);
                    bundle.putString("KEY_EMAIL", emailUserInfo.email);
                }
                listener.onResult(result.errorCode, result.errorText, bundle);
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean isAuto, NPAuthFriendsListener listener) {
        // This plugin returns no friends: the listener always receives code 90200 and no data.
        listener.onResult(90200, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // No token is produced for this login type; code 0 comes back with both token keys set to
        // empty strings.
        Bundle data = new Bundle();
        data.putString("KEY_ACCESSTOKEN", "");
        data.putString("KEY_SECRETTOKEN", "");
        listener.onResult(0, null, data);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {

        // An absent or empty value yields 90200; any stored value yields 0.
        if(NXStringUtil.isNull(getPref().getString(NPSNS_PREF_EMAIL, ""))) {
            listener.onResult(90200, null, null);
        } else {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_EMAIL, ""));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }


    /**
     * 이메일 주소 입력 창을 띄운다.
     *
     * @param emailId
     *      마지막으로 시도했던 이메일 아이디가 있을경우 전달된다.
     * @param listener
     *      결과 리스너
     */
    private void checkEmailId(final Activity activity, final String emailId, final String session, final NPAuthListener listener) {


        NPEmailLoginCheckDialog emailLoginCheck = NPEmailLoginCheckDialog.newInstance(activity, session);
        emailLoginCheck.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {

            @Override
            public void onComplete(final int errorCode, final String message, final boolean isRegistered, final String emailId) {

                Bundle data = new Bundle();

                // Success here means the server answered the registration check, and isRegistered
                // then picks sign-in or sign-up.
                if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                    // Wraps the caller's listener so the email is saved as last used only when the
                    // second dialog succeeds; every result, success or not, is passed on
                    // unchanged.
                    final NPAuthListener emailLoginCompleteListener = new NPAuthListener() {

                        @Override
                        public void onResult(int errorCode, String errorMessage, Bundle data) {
                            if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                saveLastEmailId(activity, emailId);
                            }
                            listener.onResult(errorCode, errorMessage, data);
                        }
                    };


                    // The second dialog is created on the UI thread, because this callback can
                    // arrive from the check dialog's network callback rather than from a view
                    // event.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if(isRegistered) {
                                signIn(activity, emailId, session, emailLoginCompleteListener);
                            } else {
                                signUp(activity, emailId, session, emailLoginCompleteListener);
                            }
                        }
                    });

                } else {
                    // Failures and cancels (closing the check dialog reports 90201) reach the
                    // caller with the code, the message and a JSON NXToyResult tagged with the
                    // email login type.
                    data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(errorCode,message,message,NXToyLoginType.LoginTypeEmail.getValue())));
                    listener.onResult(errorCode,message,data);
                }
            }
        });

        // The prefill must be set before showDialog, because the dialog reads emailId when it
        // builds its view.
        if(NXStringUtil.isNotNull(emailId)) {
            emailLoginCheck.setEmailId(emailId);
        }
        emailLoginCheck.showDialog(activity, NPEmailLoginCheckDialog.TAG);

    }

    /**
     * Shows the sign-up dialog for an address the server reported as unregistered; in the normal
     * flow listener is the wrapper that saves the email on success.
     */
    private void signUp(final Activity activity, final String emailId, final String session, final NPAuthListener listener) {
        NPEmailSignUpDialog emailSignUpDialog = NPEmailSignUpDialog.newInstance(activity, emailId, session);
        emailSignUpDialog.setResultListener(new NPEmailListener() {

            @Override
            public void onComplete(final int errorCode, final String errorMessage, Bundle data) {

                // Going back reopens the check dialog with the same email and listener instead of
                // ending the flow, so the caller hears nothing yet.
                if(errorCode == CODE_BACK_CLICK) {
                    checkEmailId(activity, emailId, session, listener);
                    return;
                }

                // A dialog that reports no Bundle still yields one, so the caller can always read
                // KEY_TOY_RESULT.
                if(data == null) {
                    NXToyResult toyResult = new NXToyResult(errorCode, errorMessage, errorMessage, NXToyLoginType.LoginTypeEmail.getValue());
                    data = new Bundle();
                    data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));
                }

                if(listener != null) {
                    listener.onResult(errorCode, errorMessage, data);
                }
            }
        });

        emailSignUpDialog.showDialog(activity, "NPEmailLoginDialog");
    }

    /**
     * Same handling as signUp, but with the password login dialog used for registered addresses.
     */
    private void signIn(final Activity activity, final String emailId, final String session, final NPAuthListener listener) {
        NPEmailLoginDialog emailLoginDialog = NPEmailLoginDialog.newInstance(activity, emailId, session);
        emailLoginDialog.setResultListener(new NPEmailListener() {

            @Override
            public void onComplete(final int errorCode, final String errorMessage, Bundle data) {
                if(errorCode == CODE_BACK_CLICK) {
                    checkEmailId(activity, emailId, session, listener);
                    return;
                }

                if(data == null) {
                    NXToyResult toyResult = new NXToyResult(errorCode, errorMessage, errorMessage, NXToyLoginType.LoginTypeEmail.getValue());
                    data = new Bundle();
                    data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));
                }

                if(listener != null) {
                    listener.onResult(errorCode, errorMessage, data);
                }
            }
        });
        emailLoginDialog.showDialog(activity, "NPEmailLoginDialog");
    }


    /**
     * shared perference에 가장 최근에 사용한 이메일 아이디를 저장한다.
     *
     * @param activity
     * @param emailId
     */
    private void saveLastEmailId(Activity activity, String emailId) {
        // commit writes synchronously, so the address is stored before the wrapped caller listener
        // runs.
        SharedPreferences pref = activity.getSharedPreferences("nxpEmailUserInfo", Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("lastLoginedEmailId", emailId).commit();
    }


    /**
     * shared perference에 가장 최근에 사용한 이메일 아이디를 로드한다.
     *
     * @param activity
     */
    private String getLastEmailId(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences("nxpEmailUserInfo", Activity.MODE_PRIVATE);
        // Returns an empty string when nothing was saved, which checkEmailId treats as no prefill.
        return pref.getString("lastLoginedEmailId", "");
    }
}
