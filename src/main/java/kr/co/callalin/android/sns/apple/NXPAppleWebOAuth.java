/*
 * Runs Sign in with Apple inside a web dialog and keeps the result in a private SharedPreferences
 * file. signIn builds the login URL from application config, opens an NXPWebDialog and registers
 * two custom-scheme handlers. The success handler takes the ID token from the "token" query
 * parameter, decodes its second dot-separated segment to get "sub" and "email", then stores all
 * three values and reports success. The fail handler maps the "error" parameter to an error code.
 * The pending callback and the open dialog are shared fields. The dispatch and dismiss methods
 * take and clear them under one lock, so only the first of success, failure or close reaches the
 * caller. The getters read only stored preferences, and signOut removes them.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class NXPAppleWebOAuth implements NXPAppleOAuthInterface {
    /**
     * Name of the private preference file holding the user id, ID token and email between app
     * runs.
     */
    private static final String APPLE_OAUTH_PREF_NAME = "nxpAppleSignInOAuthPreference";

    private static final String USER_ID_PREF_KEY_NAME = "nxpAppleSignInUserIdKey";

    private static final String ID_TOKEN_PREF_KEY_NAME = "nxpAppleSignInIdTokenKey";

    private static final String EMAIL_PREF_KEY_NAME = "nxpAppleSignInEmailKey";

    /**
     * The sign-in page navigates to these two URIs to report its outcome; signIn registers a
     * handler for each on the dialog.
     */
    private static final String APPLE_SIGN_IN_COMPLETE_SCHEME = "nexon://apple-sign-in/complete";

    private static final String APPLE_SIGN_IN_FAIL_SCHEME = "nexon://apple-sign-in/fail";

    /**
     * An "error" value equal to this string is reported as a user cancel rather than a server
     * error.
     */
    private static final String APPLE_SIGN_IN_USER_CANCELLED_MESSAGE = "user_cancelled_authorize";

    /**
     * Filled in order with the server URL, the client id and the URL-encoded app id by
     * getSignInUrl.
     */
    private static final String APPLE_SIGN_IN_WEB_URL = "%s/page/appleid/login/%s.nx?bundleid=%s";

    /**
     * Guards the take-and-clear of signInCallback and appleSignInWebDialog, so two dispatch paths
     * cannot both deliver a result.
     */
    private final Object lock = new Object();

    /**
     * Set at the start of each attempt and cleared when its result is dispatched.
     */
    private SignInCallback signInCallback;

    /**
     * Non-null while a dialog is open; signIn treats this as "already in progress".
     */
    private NXPWebDialog appleSignInWebDialog;

    private SharedPreferences preferences;

    private NXToyLocaleManager localeManager;

    /**
     * Bundle keys that NXPAppleSignIn reads from the success result.
     */
    static final String KEY_USERID = "userId";

    static final String KEY_ID_TOKEN = "idToken";

    static final String KEY_ID_EMAIL = "email";

    public NXPAppleWebOAuth(Context context) {
        preferences = context.getSharedPreferences(APPLE_OAUTH_PREF_NAME, Context.MODE_PRIVATE);

        localeManager = NXToyLocaleManager.getInstance(context);
    }

    @Override
    public void signIn(Activity activity, final SignInCallback signInCallback) {
        // A second call while a dialog is open fails at once without replacing the first attempt's
        // callback, so that attempt still gets its own result.
        if (appleSignInWebDialog != null) {
            if(signInCallback != null) {
                signInCallback.onFailed(NXToyErrorCode.APPLE_AUTH_ALREADY_IN_PROGRESS.getCode(), localeManager.getString(R.string.npres_auth_apple_sign_in_already_in_progress));
            }

            return;
        }

        // Stored before the URL check so that dispatchFailResult below has a callback to deliver
        // to.
        this.signInCallback = signInCallback;

        String signInUrl = getSignInUrl();
        if (NXStringUtil.isNullOrEmpty(signInUrl)) {
            dispatchFailResult(NXToyErrorCode.APPLE_AUTH_INTERNAL_ERROR.getCode(), localeManager.getString(R.string.npres_auth_apple_internal_logic_error));
            return;
        }

        NXPWebInfo webInfo = new NXPWebInfo(signInUrl);
        webInfo.setFullScreen(false);
        webInfo.setTitle(localeManager.getString(R.string.npres_auth_sign_in_with_apple_webview_title));
        webInfo.addSchemeAction(APPLE_SIGN_IN_COMPLETE_SCHEME, createSchemeActionForSucceed());
        webInfo.addSchemeAction(APPLE_SIGN_IN_FAIL_SCHEME, createSchemeActionForFail());

        appleSignInWebDialog = NXPWebDialog.newInstance(activity, webInfo);
        appleSignInWebDialog.setSchemeActions(webInfo.getSchemeActions());
        // Any close reports a user cancel. If a scheme handler has already dispatched,
        // signInCallback is null by then and nothing more is sent; clearing the field lets a later
        // signIn proceed.
        appleSignInWebDialog.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                dispatchFailResult(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), "user canceled");

                appleSignInWebDialog = null;
            }
        });
        appleSignInWebDialog.showDialog(activity, "NXPWebDialog");
    }

    @Override
    public void signOut() {
        // All three entries go in one editor; apply updates the in-memory values at once, so
        // isConnected returns false right after this call.
        preferences.edit()
                .remove(USER_ID_PREF_KEY_NAME)
                .remove(ID_TOKEN_PREF_KEY_NAME)
                .remove(EMAIL_PREF_KEY_NAME)
                .apply();
    }

    @Override
    public boolean isConnected() {
        String accessToken = getAccessToken();
        // Connection is judged only by a stored non-empty token.
        return NXStringUtil.isNotEmpty(accessToken);
    }

    @Override
    public String getAccessToken() {
        return preferences.getString(ID_TOKEN_PREF_KEY_NAME, null);
    }

    @Override
    public String getEmail() {
        return preferences.getString(EMAIL_PREF_KEY_NAME, null);
    }

    @Override
    public String getUserId() {
        return preferences.getString(USER_ID_PREF_KEY_NAME, null);
    }
    private NXPWebSchemeActionListener createSchemeActionForSucceed() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String uri) {
                // This is null when the "token" parameter holds no JSON with an "id_token" string.
                String idToken = getIdToken(uri);

                JSONObject jsonUserInfo = parseUserJson(idToken);
                String userId = null;
                String email = null;
                if(jsonUserInfo != null) {
                    // optString gives "" for a missing claim, so a payload without "sub" fails the
                    // check below.
                    userId = jsonUserInfo.optString("sub", "");
                    email = jsonUserInfo.optString("email", "");
                }

                // On failure nothing is written, so credentials from an earlier sign-in stay
                // stored.
                if (NXStringUtil.isNullOrEmpty(userId) || NXStringUtil.isNullOrEmpty(idToken)) {
                    dispatchFailResult(NXToyErrorCode.APPLE_AUTH_PARSE_ERROR.getCode(), localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed));
                    dismissSignInWebDialog();
                    return;
                }

                // Email may be stored as "" when the token payload has no email claim.
                preferences.edit()
                        .putString(USER_ID_PREF_KEY_NAME, userId)
                        .putString(ID_TOKEN_PREF_KEY_NAME, idToken)
                        .putString(EMAIL_PREF_KEY_NAME, email)
                        .apply();

                Bundle result = new Bundle();
                result.putString(KEY_USERID, userId);
                result.putString(KEY_ID_TOKEN, idToken);
                result.putString(KEY_ID_EMAIL, email);

                // Dispatching before dismissing clears the callback first. If dismissing fires the
                // close listener, it cannot replace the success with a cancel.
                dispatchSignInResult(result);
                dismissSignInWebDialog();
            }
        };
    }

    private NXPWebSchemeActionListener createSchemeActionForFail() {
        return new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String uri) {
                // For example, "?error=user_cancelled_authorize" gives APPLE_AUTH_USER_CANCELED
                // with that text as the message. Any other value gives APPLE_AUTH_SERVER_ERROR
                // with the value as the message. A missing value gives the server error code with
                // the localized parse-failure message.
                String reason = (String) NXStringUtil.parseQueryString(uri).get("error");
                if (NXStringUtil.isNullOrEmpty(reason)) {
                    reason = localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed);
                }

                int resultCode = NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode();
                if (APPLE_SIGN_IN_USER_CANCELLED_MESSAGE.equals(reason)) {
                    resultCode = NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode();
                }

                dispatchFailResult(resultCode, reason);
                dismissSignInWebDialog();
            }
        };
    }

    private String getSignInUrl() {
        NXPApplicationConfigManager applicationConfig = NXPApplicationConfigManager.getInstance();

        try {
            String serverUrl = applicationConfig.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt);
            String clientId = applicationConfig.getClientId();
            // Only the app id is URL-encoded; the server URL and client id are inserted as they
            // are, so a space in the app id becomes "+".
            String appId = URLEncoder.encode(NXToyCommonPreferenceController.getInstance().getAppId(), "UTF-8");

            return String.format(APPLE_SIGN_IN_WEB_URL, serverUrl, clientId, appId);
        } catch (UnsupportedEncodingException e) {
            ToyLog.e("appleSignIn getSignInUrl exception", "error", e.toString());
        }

        return null;
    }

    private String getIdToken(String result) {
        // The "token" query parameter is expected to hold a JSON object; its "id_token" string is
        // returned, and a JSON error yields null.
        String jsonUserInfoSet = (String) NXStringUtil.parseQueryString(result).get("token");

        try {
            JSONObject jsonObject = new JSONObject(jsonUserInfoSet);
            return jsonObject.getString("id_token");
        } catch (JSONException e) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
        }

        return null;
    }

    private JSONObject parseUserJson(String userInfoStr) {
        if (NXStringUtil.isNullOrEmpty(userInfoStr)) {
            return null;
        }

        try {
            // The token is split on dots; fewer than two segments means there is no payload to
            // decode.
            String[] idTokenSet = userInfoStr.split("\\.");
            if(idTokenSet.length < 2) {
                ToyLog.e("appleSignIn encodedUser parse failed", "error", "idTokenSet is invalid");
                return null;
            }

            // The second segment is decoded with the URL-safe Base64 alphabet into the JSON text
            // of the claims.
            String userInfoJson = NXStringUtil.base64DecodeStr(idTokenSet[1], Base64.URL_SAFE);

            return new JSONObject(userInfoJson);
        } catch (Exception e) {
            ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
        }

        return null;
    }

    private void dismissSignInWebDialog() {
        synchronized (lock) {
            // Taking and clearing the field under the lock means a dialog is dismissed at most
            // once, and signIn can start a fresh attempt afterwards.
            NXPWebDialog tmpDialog = appleSignInWebDialog;
            appleSignInWebDialog = null;

            if(tmpDialog != null) {
                tmpDialog.dismiss();
            }
        }
    }

    private void dispatchSignInResult(Bundle result) {
        synchronized (lock) {
            // Swap-and-clear ensures each attempt's callback receives exactly one result even if
            // success, failure and close all fire.
            SignInCallback tmpCallback = signInCallback;
            signInCallback = null;

            if(tmpCallback != null) {
                tmpCallback.onSignIn(result);
            }
        }
    }

    private void dispatchFailResult(int code, String message) {
        synchronized (lock) {
            // Shares the same lock and field as dispatchSignInResult, so a failure after a
            // success, or the reverse, is dropped.
            SignInCallback tmpCallback = signInCallback;
            signInCallback = null;

            if(tmpCallback != null) {
                tmpCallback.onFailed(code, message);
            }
        }
    }
}
