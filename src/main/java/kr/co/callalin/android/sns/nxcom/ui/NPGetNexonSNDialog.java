/*
 * Shows a login-provider picker and resolves the chosen account into an SN result, reporting it
 * through NXPGetNexonSNListener. onClick turns a button tag into a login type and picks one of two
 * paths. The native path fetches the provider plugin, logs out first if it differs from the
 * current login type, then signs in through NXPSignIn and posts either an id/password request or a
 * membership-id request. The web path opens NXPNXComLoginByTPADialog for a token and state, then
 * posts a TPA request. A progress dialog covers each sign-in and network step, and back presses
 * are ignored while it shows; success notifies the listener and dismisses, while failures show a
 * toast or alert and leave the picker open.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByTPARequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * Registered on the select view as its login-button listener; each button's tag must carry the
 * login type as a decimal string (see onClick).
 */
public class NPGetNexonSNDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {
    public static final String TAG = "NPGetNexonSNDialog";

    /**
     * Argument keys read back through getArguments(); title and description fall back to localized
     * defaults when missing or empty.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TPATOKEN = "token";
    public static final String KEY_TPASTATE = "state";
    public static final String KEY_USE_NATIVE_TPA = "use_native_tpa";
    public static final String KEY_CURRENT_LOGIN_TYPE = "current_login_type";
    public static final String KEY_SESSION = "session";

    /**
     * May be null, so every use checks it first; a local variable of the same name inside
     * getNexonSNWithProvider shadows it there.
     */
    private NXPGetNexonSNListener resultListener;

    /**
     * onFailure is only fired for a back-press cancel; sign-in and request failures are shown to
     * the user instead. onSuccess gets provider auth info only on the native path with
     * use_native_tpa true, and null otherwise.
     */
    public interface NXPGetNexonSNListener {
        void onSuccess(NXToyNexonSNResult nxToyResult, NXPProviderAuthenticationInfo nxPProviderAuthenticationInfo);
        void onFailure(int errorCode, String message);
    }

    /**
     * All settings travel in the argument bundle; currentLoginType is later compared with the
     * tapped type to decide whether the provider must log out before signing in.
     */
    public static NPGetNexonSNDialog newInstance(Activity activity, String title, String description, boolean useNativeTpa, int currentLoginType) {
        NPGetNexonSNDialog npGetNexonSNDialog = new NPGetNexonSNDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putBoolean(NPGetNexonSNDialog.KEY_USE_NATIVE_TPA, useNativeTpa);
        args.putInt(NPGetNexonSNDialog.KEY_CURRENT_LOGIN_TYPE, currentLoginType);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_DESCRIPTION, description);
        npGetNexonSNDialog.setArguments(args);
        return npGetNexonSNDialog;
    }

    @Override
    public View createView() {
        // The cast requires the layout's root view to be an NXPLoginSelectView, or a
        // ClassCastException is thrown here.
        NXPLoginSelectView view = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);

        ToyLog.it(NXToyIntegrationTestCode.UseTPA, "CreateView with TPA.");

        NXToyLocaleManager nxToyLocaleManager = getLocaleManager();
        Bundle bundle = getArguments();

        String text = bundle.getString(KEY_TITLE, null);
        view.setTitleText(NXStringUtil.isNullOrEmpty(text) ? nxToyLocaleManager.getString(R.string.nplogin_login) : text);

        text = bundle.getString(KEY_DESCRIPTION, null);
        view.setDescriptionText(NXStringUtil.isNullOrEmpty(text) ? nxToyLocaleManager.getString(R.string.np_login_guide_msg) : text);
        // Hands the view the fixed provider list and wires its login and close buttons back into
        // this dialog.
        view.setMembershipList(getMembershipList());
        view.updateMembershipUI(getActivity());
        view.setOnLoginButtonClickListener(this);
        view.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return view;
    }

    private boolean useNative() {
        Bundle bundle = getArguments();
        // A missing flag defaults to true, which selects the native sign-in path.
        return bundle.getBoolean(NPGetNexonSNDialog.KEY_USE_NATIVE_TPA, true);
    }

    private int getCurrentLoginType() {
        Bundle bundle = getArguments();
        // With no stored value, the current login type is taken as LoginTypeNotLogined.
        return bundle.getInt(NPGetNexonSNDialog.KEY_CURRENT_LOGIN_TYPE, NXToyLoginType.LoginTypeNotLogined.getValue());
    }

    private List<Integer> getMembershipList() {
        Integer[] NXCOM = {NXToyLoginType.LoginTypeNXCom.getValue(),
                NXToyLoginType.LoginTypeFaceBook.getValue(),
                NXToyLoginType.LoginTypeGoogle.getValue(),
                NXToyLoginType.LoginTypeNaver.getValue(),
                NXToyLoginType.LoginTypeApple.getValue(),
        };

        // Arrays.asList returns a fixed-size list backed by the array, so adding or removing
        // entries throws.
        return Arrays.asList(NXCOM);
    }

    @Override
    public void onBackPressed() {
        // Swallowing back while progress shows stops a cancel from reaching the listener while a
        // sign-in or request could still succeed.
        if (isShowingProgressDialog()) {
            return;
        }

        // Reports the cancel with LOGIN_USER_CANCELED before the base class handles the back
        // press.
        if (resultListener != null) {
            resultListener.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),"user canceled");
        }
        super.onBackPressed();
    }

    public void setResultListener(NXPGetNexonSNListener listener) {
        resultListener = listener;
    }

    private void getNexonSNFromWeb(final int loginType) {
        final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginType);

        // A type with no registered plugin is only logged; the user gets no feedback and the
        // picker stays open.
        if (authPlugin == null) {
            ToyLog.e("authPlugin is null. loginType:" + loginType);
            return;
        }

        final String providerType = authPlugin.getServiceName();
        ToyLog.d("Login TPA : " + providerType);

        // The plugin's service name decides which web login the TPA dialog opens.
        final NXPNXComLoginByTPADialog npNxcomLoginByTPADialog = NXPNXComLoginByTPADialog.newInstance(getActivity(), providerType);

        NXPNXComLoginByTPADialog.WebTPACallback callback = new NXPNXComLoginByTPADialog.WebTPACallback() {
            @Override
            public void onSuccess(String token, String state) {
                // The web login's token and state go straight to the server lookup, which shows
                // its own progress and alert.
                requestNexonSNWithToken(token, state);
            }

            @Override
            public void onFailure(String errorText) {
                // A web failure only toasts the text; the listener is not told and the picker
                // stays open for another try.
                NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
            }
        };

        npNxcomLoginByTPADialog.setResultListener(callback);
        NXPNXComLoginByTPADialog.WebTPACloseCallback closeCallBack = new NXPNXComLoginByTPADialog.WebTPACloseCallback() {
            @Override
            public void onClose() {
                // Closing the web dialog shows the localized cancel text plus the code in
                // parentheses, but does not call onFailure.
                String loginCancelString = getLocaleManager().getString(R.string.npres_logincancel);
                int userCanceledErrorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
                NXToastUtil.show(applicationContext, loginCancelString + " (" + userCanceledErrorCode + ")", Toast.LENGTH_SHORT);
            }
        };
        npNxcomLoginByTPADialog.setCloseListener(closeCallBack);
        npNxcomLoginByTPADialog.showDialog(getActivity(), "NPDialogBase");
    }

    private void getNexonSNFromNative(int loginType) {

        final NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(loginType);

        if (authPlugin == null) {
            ToyLog.d("authPlugin is null!! loginType:" + loginType);
            return;
        }

        int currentLoginType = getCurrentLoginType();

        // A different provider from the current login is logged out first; sign-in then runs from
        // the logout callback whatever its result code.
        if (currentLoginType != loginType) {
            authPlugin.logout(getActivity(), new NPAuthListener() {
                @Override
                public void onResult(int resultCode, String resultMessage, Bundle data) {
                    getNexonSNWithProvider(authPlugin);
                }
            });
        } else {
            getNexonSNWithProvider(authPlugin);
        }
    }

    private void getNexonSNWithProvider(NPAuthPlugin authPlugin) {
        // Only plugins that implement NXPSignIn can sign in here; any other plugin is logged and
        // ignored.
        if (authPlugin instanceof NXPSignIn == false) {
            ToyLog.e("Can not support type. serviceName:" + authPlugin.getServiceName());
            return;
        }

        // This progress covers the sign-in only; both callbacks dismiss it, and the follow-up
        // request shows its own.
        showProgressDialog();
        NXPProviderAuthenticationListener resultListener = new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo nxPProviderAuthenticationInfo) {
                dismissProgressDialog();
                requestNexonSNWithAuthInfo(nxPProviderAuthenticationInfo);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                dismissProgressDialog();

                showSignInErrorMessageUsingToast(errorCode, message);
            }
        };
        NXPSignIn signInBase = (NXPSignIn)authPlugin;
        signInBase.signIn(getActivity(), resultListener);
    }

    private NXToyLocaleManager getLocaleManager() {
        return NXToyLocaleManager.getInstance(applicationContext);
    }

    private void showSignInErrorMessageUsingToast(int errorCode, String message) {
        ToyLog.d("original errorCode:" + errorCode + " , message:" + message);
        // The four provider-specific cancel codes collapse into LOGIN_USER_CANCELED with the
        // localized cancel text, so a canceled sign-in always toasts the same message; other codes
        // keep their original message.
        if (errorCode == NXToyErrorCode.GOOGLE_LOGIN_USER_CANCEL.getCode() ||
                errorCode == NXToyErrorCode.FACEBOOK_USER_CANCEL.getCode() ||
                errorCode == NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode() ||
                errorCode == NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode()) {
            errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
            message = getLocaleManager().getString(R.string.npres_logincancel);
        }

        // The toast joins message and code with no space, e.g. message "x" and code 5 give "x(5)".
        NXToastUtil.show(applicationContext, message + "(" + errorCode + ")", Toast.LENGTH_SHORT);
    }

    private void requestNexonSNWithToken(String token, String state) {
        showProgressDialog();

        NXToyGetNexonSNByTPARequest request = new NXToyGetNexonSNByTPARequest(token, state);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult apiResult) {
                ToyLog.d("nxtoyNexonsnResult:" + apiResult);

                dismissProgressDialog();

                // On failure the server text goes in an alert and the picker stays open, so
                // progress must be dismissed first.
                if (apiResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showAlertMessage(apiResult.errorText);
                    return;
                }

                if (resultListener != null) {
                    // The cast assumes a successful TPA response is an NXToyNexonSNResult.
                    NXToyNexonSNResult nxToyNexonSNResult = (NXToyNexonSNResult)apiResult;
                    // Fills the string form from the numeric one, e.g. 12345 becomes "12345", so
                    // callers can read either field.
                    nxToyNexonSNResult.result.nexonSNString = Long.toString(nxToyNexonSNResult.result.nexonSN);
                    // The web path never has provider auth info, so null is passed.
                    resultListener.onSuccess(nxToyNexonSNResult, null);
                }

                // Dismisses even when no listener is set, so the result is then dropped.
                NPGetNexonSNDialog.this.dismiss();
            }
        });
    }

    private void requestNexonSNWithAuthInfo(final NXPProviderAuthenticationInfo authInfo) {
        showProgressDialog();

        GetNexonSNCallback callback = new GetNexonSNCallback() {
            @Override
            public void onSuccess(NXToyNexonSNResult nxToyNexonSNResult) {
                dismissProgressDialog();

                if (resultListener != null) {
                    NXPProviderAuthenticationInfo resultAuthInfo = null;

                    // NXCom logins reach this path even when use_native_tpa is false, and then
                    // auth info is withheld and null is passed.
                    if (useNative()) {
                        resultAuthInfo = authInfo;
                    }

                    resultListener.onSuccess(nxToyNexonSNResult, resultAuthInfo);
                }

                dismiss();
            }

            @Override
            public void onFailure(String errorText) {
                dismissProgressDialog();
                // Password characters are cleared only on failure; on success the auth info is
                // handed to the listener or dropped as is.
                authInfo.clearPasswordChars();
                showAlertMessage(errorText);
            }
        };

        // NXCom accounts are looked up by id and password; every other type goes through the
        // membership-id request.
        if (authInfo.getLoginType() == NXToyLoginType.LoginTypeNXCom.getValue()) {
            getNexonSNByNexonAuthInfo(authInfo, callback);
        } else {
            getNexonSNByMembershipInfo(authInfo, callback);
        }
    }

    /**
     * Lets both lookup routes report one NXToyNexonSNResult shape to requestNexonSNWithAuthInfo.
     */
    private interface GetNexonSNCallback {
        void onSuccess(NXToyNexonSNResult nxToyNexonSNResult);
        void onFailure(String errorText);
    }

    private void getNexonSNByNexonAuthInfo(NXPProviderAuthenticationInfo authInfo, final GetNexonSNCallback callback) {
        char[] passwordChars = authInfo.getPasswordChars();

        // A null or empty password fails at once with the fixed text "password is empty" and sends
        // no request.
        if (NXCharUtil.isNullOrEmpty(passwordChars)) {
            callback.onFailure("password is empty");
            return;
        }

        NXToyGetNexonSNByNXKLoginRequest requestNexonSNByNxKeyLoginAuth = new NXToyGetNexonSNByNXKLoginRequest(authInfo.getId(), passwordChars);

        NXToyRequestPostman.getInstance().postRequest(requestNexonSNByNxKeyLoginAuth, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult apiResult) {
                if (apiResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyNexonSNResult nxToyNexonSNResult = (NXToyNexonSNResult)apiResult;
                    // Same numeric-to-string fill as the TPA path, e.g. 678 becomes "678".
                    nxToyNexonSNResult.result.nexonSNString = String.valueOf(nxToyNexonSNResult.result.nexonSN);
                    callback.onSuccess(nxToyNexonSNResult);
                } else {
                    callback.onFailure(apiResult.errorText);
                }
            }
        });
    }

    private void getNexonSNByMembershipInfo(NXPProviderAuthenticationInfo authInfo, final GetNexonSNCallback callback) {
        // naver에서는 password 값이 필요하다.
        // 예외적으로 naver 로그인만 password를 String으로 전달한다.
        String password = null;

        if (authInfo.getLoginType() == NXToyLoginType.LoginTypeNaver.getValue()) {
            char[] chars = authInfo.getPasswordChars();

            // If the provider gave no password characters, null is sent as the password.
            if (chars != null) {
                password = new String(chars);
            }
        }

        NXToyGetNexonSNByMembershipIdRequest request = new NXToyGetNexonSNByMembershipIdRequest(
                authInfo.getLoginType(),
                authInfo.getId(),
                authInfo.getFbBizToken(),
                password);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult apiResult) {
                ToyLog.d("getNexonSNResult:" + apiResult);

                if (apiResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    callback.onFailure(apiResult.errorText);
                    return;
                }

                // The membership response carries the SN as a string, so it is rebuilt into the
                // shared result type before the callback.
                NXToyGetNexonSNByMembershipIdResult nxToyResult = (NXToyGetNexonSNByMembershipIdResult)apiResult;
                NXToyNexonSNResult result = convertToNexonSNResult(nxToyResult);
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Copies memSNUuid and the SN string, then parses the string into the numeric field, e.g.
     * "12345" becomes 12345L.
     */
    private NXToyNexonSNResult convertToNexonSNResult(NXToyGetNexonSNByMembershipIdResult nxToyResult) {
        NXToyNexonSNResult nxToyNexonSNResult = new NXToyNexonSNResult();

        nxToyNexonSNResult.result.memSNUuid = nxToyResult.result.memSNUuid;
        nxToyNexonSNResult.result.nexonSNString = nxToyResult.result.nexonSN;

        try {
            nxToyNexonSNResult.result.nexonSN = Long.valueOf(nxToyNexonSNResult.result.nexonSNString);
        } catch (NumberFormatException e) {
            ToyLog.d("numberFormatException e:" + e);
        }

        return nxToyNexonSNResult;
    }

    private void showAlertMessage(String message) {

        Activity alertActivity = getActivity();

        // Once the dialog is detached from its activity, the alert is skipped without a trace.
        if (alertActivity == null) {
            return;
        }

        final String positiveButtonText = getLocaleManager().getString(R.string.confirm);
        new NXPAlertDialog.Builder(alertActivity)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, null)
                .show();
    }

    @Override
    public void onClick(String tag) {

        // The tag must parse as a decimal int; anything else is logged and the tap is ignored.
        int loginType = 0;

        try{
            loginType = Integer.parseInt(tag);
        } catch (NumberFormatException e){
            ToyLog.e("parse failed. tag:" + tag + ", exception:" + e);
            return;
        }

        // NXCom always uses the native sign-in, whatever the use_native_tpa flag says; other types
        // use the web flow only when the flag is false.
        if (useNative() == true || loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            getNexonSNFromNative(loginType);
        } else {
            getNexonSNFromWeb(loginType);
        }
    }
}
