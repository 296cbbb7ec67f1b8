/*
 * Wraps sign-in for one account provider as an auth plugin and as an NXPSignIn provider, reached
 * through login dialogs, web pages and server requests. The login dialogs call back into this
 * class through its dialog event methods, which post credentials, open sign-up or search pages,
 * and start identity verification. Two preference stores are shared: the inherited store keeps the
 * last successful login result as JSON, and "nxinfo" keeps the last account ID to prefill the
 * dialogs. Connection state is only whether the stored login result is non-empty. Real-name
 * verification allows one run at a time, guarded by a single pending callback field.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.Arrays;
import java.util.HashMap;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComLoginDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComSearchIDPWDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComUserAuthWebDialog;
import kr.co.callalin.android.sns.nxcom.ui.NPNXComWebDialog;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Acts both as the plugin the dialogs report events to (onLogin, onSignUpNXCom and the rest) and
 * as the plugin that opens those dialogs.
 */
public class NPNexonCom extends NPAuthPlugin implements NXPSignIn, NPNXComLoginDialog.NPNexonComDialogEvent {

    /**
     * Key in the inherited preference store whose non-empty value marks this service as connected.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";
    /**
     * Bundle keys shared with the dialogs: session JSON, result JSON and the account ID to cache.
     */
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";


    /**
     * This store is separate from the inherited one, so logout clears the login result but keeps
     * the cached account ID.
     */
    private static final String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";

    private static final String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";

    private SharedPreferences sharedPreferences;

    /**
     * Public and not final, so other code can reassign the name getServiceName returns.
     */
    public static String SERVICE_NAME = "nexon";
    /**
     * Created on the first login and reused by later login dialogs.
     */
    public NPGoogleSignIn googleSignIn;

    /**
     * Non-null only while a verifyRealName run is in progress; a second call made during that time
     * is rejected.
     */
    private NPAuthListener _pendingRealNameVerificationCallback;

    /**
     * Constructor
     */
    public NPNexonCom(Context context) {
        super(context);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = context.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, 0);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener) {

        // Needs an Activity, so it is built lazily here rather than in the constructor.
        if (googleSignIn == null) {
            googleSignIn = new NPGoogleSignIn(activity);
        }

        NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(activity, getCachedNexonAccountId(), extraData);
        dialog.setEventHandler(this);
        dialog.setResultListener(new NPAuthListener() {

            @Override
            public void onResult(int resultCode, String message, Bundle params) {

                // The dialog must always supply a result JSON under KEY_TOY_RESULT, because
                // toyResult is read without a null check.
                String toyResultString = params.getString(KEY_TOY_RESULT);

                NXToyLoginResult toyResult = NXJsonUtil.fromObject(toyResultString, NXToyLoginResult.class);

                if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // commit writes synchronously, so isConnected sees the new value as soon as
                    // the callback returns.
                    getEditor().putString(NPSNS_PREF_NXCOM, toyResultString).commit();

                    // The account ID is cached only on success and only when non-empty, so failed
                    // attempts keep the previous prefill.
                    String nexonAccountId = params.getString(NPNexonCom.KEY_NEXON_ACCOUNT_ID, null);

                    if (NXStringUtil.isNotNull(nexonAccountId)) {
                        cacheNexonAccountId(nexonAccountId);
                    }
                }

                // Every result, failures included, is passed through unchanged.
                if (listener != null) {
                    listener.onResult(resultCode, message, params);
                }
            }
        });

        dialog.setGoogleSignIn(googleSignIn);
        dialog.showDialog(activity, "NPNXComLoginDialog");
    }

    /**
     * Clears only the stored login result. The cached account ID stays, so the next login dialog
     * is still prefilled.
     */
    @Override
    public void logout(final Context context, NPAuthListener listener) {
        getEditor().remove(NPSNS_PREF_NXCOM).commit();

        if (listener != null) {
            listener.onResult(0, null, null);
        }
    }

    /**
     * Gives no profile data: it reports the isConnect outcome, 0 or 90200 with a null bundle.
     */
    @Override
    public void getUserInfo(final Context context, final NPAuthListener listener) {
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String msg, Bundle results) {
                listener.onResult(errorCode, msg, results);
            }
        });
    }

    /**
     * Friends are not supported, so this always reports 90200 with no list.
     */
    @Override
    public void getFriends(Context context, boolean isInitialFriends, final NPAuthFriendsListener listener) {
        listener.onResult(90200, null, false, null);
    }

    /**
     * This provider has no tokens to hand out; callers always receive empty strings under both
     * keys with code 0.
     */
    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {
        Bundle bundle = new Bundle();

        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");

        listener.onResult(0, null, bundle);
    }

    /**
     * An absent or empty stored result gives 90200, anything else gives 0.
     */
    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""))) {
            listener.onResult(90200, null, null);
        } else {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_NXCOM, ""));
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }


    /**
     * apply updates the in-memory map at once, so getCachedNexonAccountId returns the new ID right
     * away even before the disk write ends.
     */
    private void cacheNexonAccountId(String nexonAccountId) {
        sharedPreferences.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, nexonAccountId).apply();
    }


    /**
     * Returns "" when nothing is cached, which leaves the dialog's ID field empty.
     */
    private String getCachedNexonAccountId() {
        return sharedPreferences.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
    }



    /**
     * Posts an ID/password sign-in. On success it fills the given session in place, then hands
     * back both the server result and the updated session as JSON under KEY_TOY_RESULT and
     * KEY_TOY_SESSION.
     */
    public void nexonComLogin(final Activity activity, final String accountId, final char[] password, final NXToySession session, final NPAuthListener listener) {

        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();

        String uuid = preferenceController.getUUID();
        String uuid2 = preferenceController.getUUID2();

        // Both device IDs are required by the request; if either is missing it fails with
        // INVALID_ARGS and sends no request.
        if (NXStringUtil.isNull(uuid) || NXStringUtil.isNull(uuid2)) {
            listener.onResult(NXToyErrorCode.INVALID_ARGS.getCode(), "UUID is null", null);
            return;
        }

        // Only a guest session sends its own npsn as the previous ID, likely so the server can
        // link the guest; every other login type sends "0".
        String prevSnSn = "0";
        if (session.getType() == NXToyLoginType.LoginTypeGuest.getValue()) {
            prevSnSn = String.valueOf(session.getNpsn());
        }
        NXToySignInRequest request = new NXToySignInRequest(prevSnSn, accountId, password, uuid, uuid2, NXToyLoginType.LoginTypeNXCom.getValue(), new NXToySignInRequestOptionalBody(activity, accountId, null, null));

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                Bundle extras = new Bundle();
                NXToyLoginResult loginResult = (NXToyLoginResult) result;

                // Error code 0 is success. Only then is resultSet read and the session moved to
                // the LoginTypeNXCom type.
                if (result.errorCode == 0) {
                    NXToyLoginResult.ResultSet resultSet = loginResult.result;

                    session.setNpsn(resultSet.npSN);
                    session.setNPToken(resultSet.npToken);
                    session.setUMKey(resultSet.umKey);
                    session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                    session.setAccountId(accountId);

                    String email = NXStringUtil.isValidEmail(accountId) ? accountId : "";
                    session.setEmailId(email);
                }

                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);

                // For these two server states the credentials are kept on the session as pending
                // auth info, so a later step can resume the sign-in without asking again.
                switch (errorCode) {
                    case WITHDRAWAL_PROCESSING_BY_THE_USER:
                    case USING_NPSN_USER_NEED_RESOLVE: {
                        NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), accountId, password, accountId);
                        session.setPendingAuthInfo(authInfo);
                    }
                    break;

                    default: {}
                    break;
                }

                // The session is serialized on every outcome, so on failure the caller gets the
                // session unchanged.
                extras.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                extras.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));

                // Blanks the caller's password array before the listener runs, so the array must
                // not be reused after this call.
                Arrays.fill(password, '\0');

                listener.onResult(result.errorCode, result.errorText, extras);
            }
        });
    }

    /**
     * Chooses the sign-up path from the common preferences. Only the in-app web view path reports
     * back through the listener; the browser path opens an external page and returns nothing.
     */
    public void showSignUpDialog(final Activity activity, final NPAuthListener listener) {

        NXToyCommonPreferenceController commonPref = NXToyCommonPreferenceController.getInstance();

        // When this check is true, sign-up stays inside the app so the new account ID can be
        // captured from the page.
        if (commonPref.isAvailableGbKrpcEnvironment()) {
            nxcomSignupInAppWebview(activity, commonPref.getNkMemberAccessCode(), listener);
        } else {
            nxcomSignupInBrowser(activity, commonPref.getNxkATL(), commonPref.getNkMemberAccessCode());
        }
    }

    public void showSearchIDDialog(final Activity activity) {
        ToyLog.d("Search ID");

        // 0: search ID
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, 0);

        // The search dialog's result is ignored; the user just returns to the login dialog.
        dialog.setResultListener(new NPAuthListener() {

            @Override
            public void onResult(int resultCode, String message, Bundle params) {}
        });
        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSearchPasswordDialog(final Activity activity) {
        ToyLog.d("Search PW");

        // 1: search password
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, extraData, 1);

        // Mode 1 opens the same dialog for password search, and its result is likewise ignored.
        dialog.setResultListener(new NPAuthListener() {

            @Override
            public void onResult(int resultCode, String message, Bundle params) {}
        });
        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    /**
     * Asks the server for the encrypted token that the verification web page needs. The typed
     * result is re-serialized to JSON under KEY_TOY_RESULT, with the server's error code and text
     * passed through.
     */
    public void prepareNexonAuth(final NXToySession session, final NPAuthListener listener) {

        NXToyRequestListener requestListener = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                NXToyNXKEncryptResult encryptResult = (NXToyNXKEncryptResult) result;
                Bundle extras = new Bundle();

                extras.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(encryptResult));

                if (listener != null) {
                    listener.onResult(result.errorCode, result.errorText, extras);
                }
            }
        };

        NXToyEncryptForNXKRealNameAuthenticationRequest request = new NXToyEncryptForNXKRealNameAuthenticationRequest(session);
        NXToyRequestPostman.getInstance().postRequest(request, requestListener);
    }

    /**
     * Opens the verification web dialog with the encrypted token and the session as Gson JSON;
     * either listener may be null and is then not set.
     */
    public void showNXAuth(final Activity activity, final NXToySession session, String encToken, final NPAuthListener listener, NPNXComWebDialog.OnCloseListener closeListener) {

        NPNXComUserAuthWebDialog dialog = NPNXComUserAuthWebDialog.newInstance(activity, encToken, new Gson().toJson(session));

        if (listener != null) {
            dialog.setResultListener(listener);
        }

        if(closeListener != null)
        {
            dialog.setCloseListener(closeListener);
        }

        dialog.showDialog(activity, "NPNXComUserAuthWebDialog");
    }

    /**
     * Runs prepareNexonAuth and then showNXAuth as one step, and reports to the caller exactly
     * once through dispatchRealNameVerification.
     */
    public void verifyRealName(final Activity activity, final NXToySession session, final NPAuthListener listener) {
        // A run is already pending, so the caller gets ALREADY_RUNNING_IN_ANOTHER_PROCESS and the
        // pending listener is left as it is.
        if (_pendingRealNameVerificationCallback != null) {
            if (listener != null) {
                int alreadyRunningErrorCode = NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode();
                listener.onResult(alreadyRunningErrorCode,"another process is already running.", null);
            }

            return;
        }

        // A null listener leaves the field null, so it does not block a later call.
        _pendingRealNameVerificationCallback = listener;

        prepareNexonAuth(session, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String message, Bundle extras) {

                // If token preparation fails, its code, message and extras end the run at once.
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    dispatchRealNameVerification(resultCode, message, extras);
                    return;
                }

                String toyResultString = extras.getString(KEY_TOY_RESULT);
                NXToyNXKEncryptResult toyResult = NXJsonUtil.fromObject(toyResultString, NXToyNXKEncryptResult.class);

                // The token is found at result.encrypt in the prepared JSON. The web dialog's
                // result and its close both report SUCCESS with no extras, whichever comes first.
                NPNexonCom.this.showNXAuth(activity, session, toyResult.result.encrypt, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String msg, Bundle results) {
                        dispatchRealNameVerification(NXToyErrorCode.SUCCESS.getCode(), "", null);
                    }
                }, new NPNXComWebDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        dispatchRealNameVerification(NXToyErrorCode.SUCCESS.getCode(), "", null);
                    }
                });
            }
        });
    }

    /**
     * Takes the pending listener and clears it before calling. So the later of the result and
     * close events finds null and does nothing, and the listener may start a new verification from
     * inside its callback.
     */
    private void dispatchRealNameVerification(int resultCode, String message, Bundle extras) {
        NPAuthListener listener = _pendingRealNameVerificationCallback;
        _pendingRealNameVerificationCallback = null;

        if (listener != null) {
            listener.onResult(resultCode, message, extras);
        }
    }

    /**
     * Dialog event handlers that forward to the public methods; onNeedShowNXAuth passes no close
     * listener.
     */
    @Override
    public void onLogin(Activity activity, String accountId, char[] password, NXToySession session, NPAuthListener listener) {
        nexonComLogin(activity, accountId, password, session, listener);
    }

    @Override
    public void onSignUpNXCom(Activity activity, NPAuthListener listener) {
        showSignUpDialog(activity, listener);
    }

    @Override
    public void onSearchID(Activity activity) {
        showSearchIDDialog(activity);
    }

    @Override
    public void onSearchPassword(Activity activity) {
        showSearchPasswordDialog(activity);
    }

    @Override
    public void onPrepareNXAuth(NXToySession session, NPAuthListener listener) {
        prepareNexonAuth(session, listener);
    }

    @Override
    public void onNeedShowNXAuth(Activity activity, NXToySession session, String encToken, NPAuthListener listener) {
        showNXAuth(activity, session, encToken, listener, null);
    }

    /**
     * Opens the membership withdrawal page full screen with the given appCrypt and accessCode.
     * Both handled schemes close the web view, and the close then reports code 0 to the listener.
     */
    public void unregisterNexonMembership(Activity activity, String appCrypt, String accessCode, NPListener listener) {

        final NXBoardManager boardManager = NXBoardManager.getInstance(applicationContext);

        String secedeEntryURL = "https://member.portal.example/mobile/secede/mobilesecede.aspx?appcrypt=" + appCrypt + "&accesscode=" + accessCode + "&pagetype=2";

        NXPWebInfo webInfo = new NXPWebInfo(secedeEntryURL);
        webInfo.setFullScreen(true);
        webInfo.addSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                boardManager.closeWeb();
            }
        });
        webInfo.addSchemeAction("nxp://NexonComSecedeSuccess", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                boardManager.closeWeb();
            }
        });

        // Runs on any close, including the user backing out, so code 0 does not show that
        // withdrawal completed.
        boardManager.showWeb(activity, webInfo, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                if (listener != null) {
                    listener.onResult(new NXToyResult(0, ""));
                }
            }
        });
    }


    /**
     * Starting the activity is posted to the UI thread, so this may return before the browser
     * opens.
     */
    private void nxcomSignupInBrowser(final Activity activity, final int nxkATL, final String nkMemberAccessCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // needverify is "1" only when nxkATL is 2, for example nxkATL 2 gives needverify=1
                // and nxkATL 1 gives needverify=0.
                String url = "https://member.portal.example/mobile/join/mobilejoin.aspx?accesscode=" + nkMemberAccessCode + "&pagetype=1&needverify=" + (nxkATL == 2 ? "1" : "0");

                Uri uri = Uri.parse(url);

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

                Bundle extras = new Bundle();

                // Extra asking a browser that supports it to open the page in a new tab.
                extras.putBoolean("create_new_tab", true);

                browserIntent.putExtras(extras);

                activity.startActivity(browserIntent);
            }
        });
    }

    /**
     * In-app sign-up that captures the new account ID from the page's success scheme and returns
     * it when the web view closes.
     */
    private void nxcomSignupInAppWebview(final Activity activity, final String nkMemberAccessCode, final NPAuthListener listener)
    {
        final NXBoardManager boardManager = NXBoardManager.getInstance(applicationContext);

        String url = "https://member.portal.example/mobile/join/mobilejoin.aspx?accesscode=" + nkMemberAccessCode + "&pagetype=2";
        NXPWebInfo webInfo = new NXPWebInfo(url);

        webInfo.setFullScreen(true);

        // Every scheme callback is moved to the main thread, since it closes the web view and
        // touches preferences.
        webInfo.addSchemeAction("nxp://NexonComJoinSuccess", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The scheme data is read as a query string, and only an "email" key with
                        // a non-empty value is used.
                        HashMap<String, String> queryMap = parseQueryString(data);
                        String email = queryMap.get("email");

                        if (NXStringUtil.isNotNull(email)) {
                            // The value is hex text. It is turned into bytes and decrypted with
                            // the NXCOMSIGNUP crypto type, and the plain text becomes the cached
                            // account ID.
                            byte[] emailByte = NXByteUtil.HexStringToBytes(email);

                            NXCrypto crypto = new NXCrypto();
                            String decEmail = new String(crypto.decrypt(emailByte, NXToyCryptoType.NXCOMSIGNUP, 0L));

                            cacheNexonAccountId(decEmail);
                        }

                        boardManager.closeWeb();
                    }
                });
            }
        });

        webInfo.addSchemeAction("nxp://webviewclose", new NXPWebSchemeActionListener() {
            @Override
            public void actionPerformed(String scheme, String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boardManager.closeWeb();
                    }
                });
            }
        });


        // The account ID is read back from the cache, so a sign-up that caches nothing returns the
        // previous cached ID or "" with code 0. The listener must not be null here.
        boardManager.showWeb(activity, webInfo, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle extras = new Bundle();
                        extras.putString(KEY_NEXON_ACCOUNT_ID, getCachedNexonAccountId());


                        listener.onResult(0, "", extras);
                    }
                });
            }
        });
    }

    /**
     * Runs the task inline when already on the main thread, which keeps the success scheme's cache
     * write ahead of the close callback's read. Otherwise it posts the task to the main looper.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainLooperHandler().post(runnable);
        }
    }

    /**
     * Created on first use and bound to the main looper.
     */
    private Handler handler;
    private Handler getMainLooperHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Splits on "&" and then "=", keeping only fields with exactly one "=" and a value
     * NXStringUtil.isNull accepts. For example "email=ab12&x=&y&k=a=b" gives only {email=ab12}.
     * Values are not URL-decoded, a later duplicate key replaces an earlier one, and the query
     * must not be null.
     */
    public static HashMap<String, String> parseQueryString(String query) {
        HashMap<String, String> map = new HashMap<String, String>();

        String[] fields = query.split("&");

        for (int i = 0; i < fields.length; i++) {
            String[] param = fields[i].split("=");

            if (param.length != 2 || NXStringUtil.isNull(param[1]))
                continue;

            map.put(param[0], param[1]);
        }

        return map;
    }


    /**
     * Provider sign-in through its own dialog, prefilled with the cached ID; this class handles
     * the dialog's events.
     */
    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        NXPNXComSignInDialog dialog = NXPNXComSignInDialog.newInstance(activity, getCachedNexonAccountId());
        dialog.setEventHandler(this);
        dialog.setResultListener(new NXPProviderAuthenticationListener() {

            @Override
            public void onSuccess(NXPProviderAuthenticationInfo authenticationInfo) {
                // The ID from each successful sign-in replaces the cached one before the result is
                // forwarded. Failures pass through and leave the cache as it is.
                String nexonAccountId = authenticationInfo.getId();

                cacheNexonAccountId(nexonAccountId);

                if (listener != null) {
                    listener.onSuccess(authenticationInfo);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (listener != null) {
                    listener.onFailure(errorCode, message);
                }
            }
        });

        dialog.showDialog(activity, "NXPNXComSignInDialog");
    }
}
