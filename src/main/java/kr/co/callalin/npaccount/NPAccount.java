package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForNXKRealNameAuthenticationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByMembershipIdRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetNexonSNByMembershipIdResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.auth.request.NXToyGetLocatedCountryRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPublicIPRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEnterToyResult;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnregisterSvcRequest;
import kr.co.callalin.npaccount.services.NXPBanUserHandler;
import kr.co.callalin.mdev.network.session.socket.NXPWebSocket;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.crashlytics.NXPCrashlytics;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeMembershipListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPKakaoOptions;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.npaccount.sns.NXPTwitchPrimeManager;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NXPPushTokenListener;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.push.NXPPushSettingImplV2;
import kr.co.callalin.npaccount.push.request.v1.NXToyRegisterPushRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyTokenRequest;
import kr.co.callalin.npaccount.mailbox.NXPMailbox;
import kr.co.callalin.npaccount.mailbox.NXPMailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSortType;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.board.NXPCustomWebViewManager;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.promotion.NXPPromotionManager;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The SDK's facade: the game's activity hands its lifecycle here, and the engine bridges call every job through it.
 */
public class NPAccount {

    public static final int LoginTypeGuest = NXToyLoginType.LoginTypeGuest.getValue();
    public static final int LoginTypeEmail = NXToyLoginType.LoginTypeEmail.getValue();
    public static final int LoginTypeFaceBook = NXToyLoginType.LoginTypeFaceBook.getValue();
    public static final int LoginTypeNXCom = NXToyLoginType.LoginTypeNXCom.getValue();
    public static final int LoginTypeGoogle = NXToyLoginType.LoginTypeGoogle.getValue();
    public static final int LoginTypeGameCenter = NXToyLoginType.LoginTypeGameCenter.getValue();
    public static final int SnsTypeAmazon = NXToyLoginType.LoginTypeAmazon.getValue();

    /** What a dialog provider answers: the JSON of its sign-in's result and of the session it made. */
    private static final String KEY_TOY_RESULT = "toyresult";
    private static final String KEY_TOY_SESSION = "toysession";

    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile NPAccount instance;
    private static final Map<String, NPAccount> serviceInstances = new ConcurrentHashMap<>();

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
            serviceInstances.clear();
        }
    };

    private WeakReference<Activity> weakActivity;

    private NPAccount() {
    }

    public static NPAccount getInstance(Activity activity) {
        if (instance == null) {
            synchronized (NPAccount.class) {
                if (instance == null) {
                    instance = new NPAccount();
                }
            }
        }
        instance.setActivity(activity);
        return instance;
    }

    /**
     * If a service id is given, the instance of that service is used.
     */
    public static NPAccount getInstance(Activity activity, String serviceId) {
        if (serviceId == null || serviceId.length() == 0) {
            return getInstance(activity);
        }
        NPAccount account = serviceInstances.get(serviceId);
        if (account == null) {
            account = new NPAccount();
            serviceInstances.put(serviceId, account);
        }
        account.setActivity(activity);
        return account;
    }

    public static NPAccount getInstance() {
        return instance;
    }

    private void setActivity(Activity activity) {
        if (activity != null && getActivity() != activity) {
            weakActivity = new WeakReference<>(activity);
        }
    }

    public Activity getActivity() {
        return weakActivity == null ? null : weakActivity.get();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ToyLog.d("onActivityCreated(). activity:" + activity);
        setActivity(activity);
        NXPProviderManager.getInstance().initialize(activity);
        NXPPush.initialize(activity);
        NXPKakaoSocialManager.getInstance().startKakao(activity);
    }

    public void onNewIntent(Intent intent) {
        ToyLog.d("onNewIntent(). intent:" + intent);
        NXPPush.onNewIntent(intent);
        NXPBilling.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ToyLog.d("onRequestPermissionsResult(). requestCode:" + requestCode);
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // ---- login and account ----

    public void login(Activity activity, int loginType, NPListener listener) {
        ToyLog.d("login(). loginType:" + loginType);
        setActivity(activity);
        NPListener loginListener = new NXPBanUserHandler(activity, listener);
        if (loginType == LoginTypeGuest) {
            signIn(activity, loginType, null, null, NXToyRequestTag.Login, loginListener);
            return;
        }
        loginWithProvider(activity, loginType, NXToyRequestTag.Login, loginListener);
    }

    /**
     * Logs in with another account while logged in: a guest links the membership (loginResultType 0) or gets a new
     * user (1); a member switches (2). The provider of the account left is logged out.
     */
    public void changeAccount(final Activity activity, int loginType, final NPListener listener) {
        ToyLog.d("changeAccount(). loginType:" + loginType);
        setActivity(activity);
        final int previousType = getLoginType();
        loginWithProvider(activity, loginType, NXToyRequestTag.ChangeAccount, new NXPBanUserHandler(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && previousType != getLoginType()) {
                    logoutProvider(activity, previousType);
                }
                listener.onResult(result);
            }
        }));
    }

    /**
     * Logs in through the login type's provider: a dialog provider's screen signs in itself and answers the toy result
     * and session (toyresult / toysession); a token provider answers its id and token (Play Games: its player),
     * which sign in here.
     */
    private void loginWithProvider(final Activity activity, final int loginType, final NXToyRequestTag tag, final NPListener listener) {
        final NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (provider == null) {
            answer(listener, new NXToyLoginResult(NXToyErrorCode.UNSUPPORTED.getCode(), "unsupported login type " + loginType, "", tag.getValue()));
            return;
        }
        provider.setExtraData(NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession()));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                provider.login(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int code, String detail, Bundle data) {
                        ToyLog.d("provider login result. loginType:" + loginType + ", code:" + code + ", detail:" + detail);
                        if (data != null && data.getString(KEY_TOY_RESULT) != null) {
                            answer(listener, storeDialogLoginResult(data, tag));
                        } else if (code != NXToyErrorCode.SUCCESS.getCode()) {
                            answer(listener, new NXToyLoginResult(code, detail, detail, tag.getValue()));
                        } else if (provider instanceof NPGoogleGame) {
                            String gcId = ((NPGoogleGame) provider).getGcId();
                            NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo(loginType, gcId, "");
                            authInfo.setGcid(gcId);
                            signIn(activity, loginType, authInfo, ((NPGoogleGame) provider).getName(), tag, listener);
                        } else {
                            signIn(activity, loginType, new NXPProviderAuthenticationInfo(loginType, data.getString("KEY_ID"), data.getString("KEY_ACCESSTOKEN"),
                                    data.getString("KEY_EMAIL"), data.getString("KEY_FB_BIZ_TOKEN")), data.getString("KEY_PERSON_NAME"), tag, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * A dialog provider's sign-in: its session is the one in use now; a withdrawn user or one to resolve keeps the
     * credentials the screen took as the session's pending ones.
     */
    private NXToyResult storeDialogLoginResult(Bundle data, NXToyRequestTag tag) {
        NXToyLoginResult result = NXJsonUtil.fromObject(data.getString(KEY_TOY_RESULT), NXToyLoginResult.class);
        result.requestTag = tag.getValue();
        String sessionJson = data.getString(KEY_TOY_SESSION);
        NXToySession session = sessionJson == null ? null : NXJsonUtil.fromObject(sessionJson, NXToySession.class);
        if (session == null) {
            return result;
        }
        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
            session.setDisplayName(firstNamed(session.getDisplayName(), session.getEmailId(), session.getAccountId()));
            startSession(session);
        } else if (session.getPendingAuthInfo() != null) {
            NXToySessionManager.getInstance().getSession().setPendingAuthInfo(session.getPendingAuthInfo());
        }
        return result;
    }

    /** The provider of a login type logs out (its SDK's session ends). */
    private void logoutProvider(Activity activity, int loginType) {
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        if (provider != null) {
            provider.logout(activity == null ? NXPApplicationManager.getInstance().getApplicationContext() : activity, null);
        }
    }

    /**
     * The game signs in with the Kakao player id and token it got from the Kakao game SDK itself.
     */
    public void loginForKakao(Activity activity, String id, String token, NPListener listener) {
        ToyLog.d("loginForKakao(). id:" + id);
        setActivity(activity);
        int kakao = NXToyLoginType.LoginTypeKakao.getValue();
        signIn(activity, kakao, new NXPProviderAuthenticationInfo(kakao, id, token == null ? "" : token), null, NXToyRequestTag.Login, new NXPBanUserHandler(activity, listener));
    }

    /**
     * Posts /sdk/signIn.nx: a guest with its device ids, any other membership with its id and token or password.
     * A guest that signs in with a membership links it (the guest's npsn is sent). The session the server answers
     * is stored, named by the provider's name for the account (else its e-mail or id); a withdrawn user or one to
     * resolve keeps its credentials as the session's pending ones.
     */
    private void signIn(final Activity activity, final int loginType, final NXPProviderAuthenticationInfo authInfo, final String name, final NXToyRequestTag tag, final NPListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                NXToySession session = NXToySessionManager.getInstance().getSession();
                NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
                boolean keepsNpsn = loginType == LoginTypeGuest ? session.getType() == loginType : session.getType() == LoginTypeGuest;
                String npsn = keepsNpsn ? String.valueOf(session.getNpsn()) : "0";
                NXToySignInRequest request = authInfo == null
                        ? new NXToySignInRequest(npsn, "", null, controller.getUUID(), controller.getUUID2(), loginType,
                                new NXToySignInRequestOptionalBody(activity, null, null, null))
                        : new NXToySignInRequest(npsn, authInfo.getId(), authInfo.getPasswordChars(), controller.getUUID(), controller.getUUID2(), loginType,
                                new NXToySignInRequestOptionalBody(activity, authInfo.getEmail(), authInfo.getFbBizToken(), authInfo.getEncryptedMemberSN()));
                answer(listener, storeLoginResult(loginType, authInfo, name, NXToyRequestPostman.getInstance().postSyncRequest(request), tag));
            }
        });
    }

    /**
     * Stores the session of a successful sign-in or recovery; keeps the credentials of a user that is withdrawn or
     * must be resolved as the session's pending ones.
     */
    private NXToyResult storeLoginResult(int loginType, NXPProviderAuthenticationInfo authInfo, String name, NXToyResult result, NXToyRequestTag tag) {
        result.requestTag = tag.getValue();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && result instanceof NXToyLoginResult) {
            NXToyLoginResult.ResultSet resultSet = ((NXToyLoginResult) result).result;
            NXToySession newSession = new NXToySession();
            newSession.setServiceId(session.getServiceId());
            newSession.setNpsn(resultSet.npSN);
            newSession.setNPToken(resultSet.npToken);
            newSession.setUMKey(resultSet.umKey);
            newSession.setType(loginType);
            if (authInfo != null) {
                newSession.setExternalAuthId(authInfo.getId());
                newSession.setEmailId(authInfo.getEmail());
                newSession.setGcId(authInfo.getGcid());
                newSession.setDisplayName(firstNamed(name, authInfo.getEmail(), authInfo.getId()));
            }
            startSession(newSession);
        } else if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
                || result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()) {
            NXPProviderAuthenticationInfo pending = authInfo != null ? authInfo.copy()
                    : new NXPProviderAuthenticationInfo(loginType, NXToyCommonPreferenceController.getInstance().getUUID(), "");
            if (result instanceof NXToyLoginResult) {
                pending.setWithdrawExpiresIn(((NXToyLoginResult) result).result.withdrawExpiresIn);
            }
            session.setPendingAuthInfo(pending);
        }
        return result;
    }

    /** The first of the names that is not empty. */
    private static String firstNamed(String... names) {
        for (String name : names) {
            if (!NXStringUtil.isNullOrEmpty(name)) {
                return name;
            }
        }
        return null;
    }

    /** The session of a login is the one in use: the logs and the session socket take its user (the mailbox follows the saved session). */
    private void startSession(NXToySession newSession) {
        NXToySessionManager.getInstance().setSession(newSession);
        newSession.setPendingAuthInfo(null);
        NXLog.getInstance().setUserInfo();
        if (NXPApplicationConfigManager.getInstance().isEnabledNexonSessionConnect()) {
            NXPWebSocket.getInstance().initialize();
        }
        NXPWebSocket.getInstance().updateUserInfo();
    }

    /** The session ends (logout, withdrawal): its provider logs out, the logs and the session socket lose its user. */
    private void endSession() {
        logoutProvider(getActivity(), getLoginType());
        NXToySessionManager.getInstance().removeSession();
        NXLog.getInstance().clearUserInfo();
        NXPWebSocket.getInstance().updateUserInfo();
    }

    /**
     * Brings back the withdrawn user whose sign-in answered WITHDRAWAL_PROCESSING_BY_THE_USER.
     */
    public void recoverUser(final Activity activity, final NPListener listener) {
        ToyLog.d("recoverUser()");
        setActivity(activity);
        final NXPProviderAuthenticationInfo pending = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();
        if (pending == null) {
            answer(listener, new NXToyLoginResult(NXToyErrorCode.NOT_FOUND_LOGIN_INFO.getCode(), "no withdrawn user to recover", "", NXToyRequestTag.RecoverUser.getValue()));
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int type = pending.getLoginType();
                NXToySignInRequestOptionalBody body = new NXToySignInRequestOptionalBody(activity, pending.getEmail(), pending.getFbBizToken(), pending.getEncryptedMemberSN());
                NXToyRequest request = pending.getGcid() != null
                        ? new NXToyRecoverUserWithGcidRequest(pending.getGcid(), type, body)
                        : new NXToyRecoverUserRequest(pending.getId(), pending.getPasswordChars() == null ? new char[0] : pending.getPasswordChars(), type, body);
                answer(listener, storeLoginResult(type, pending, null, NXToyRequestPostman.getInstance().postSyncRequest(request), NXToyRequestTag.RecoverUser));
            }
        });
    }

    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        resolveAlreadyLoginedUser(activity, false, listener);
    }

    /**
     * The membership id a guest signed in with belongs to another user (USING_NPSN_USER_NEED_RESOLVE): signs in to
     * that user, leaving the guest. logoutCurrent: the current account is a member, whose provider is logged out.
     */
    public void resolveAlreadyLoginedUser(final Activity activity, final boolean logoutCurrent, final NPListener listener) {
        ToyLog.d("resolveAlreadyLoginedUser(). logoutCurrent:" + logoutCurrent);
        final int previousType = getLoginType();
        setActivity(activity);
        final NXPProviderAuthenticationInfo pending = NXToySessionManager.getInstance().getSession().getPendingAuthInfo();
        if (pending == null) {
            answer(listener, new NXToyLoginResult(NXToyErrorCode.NOT_FOUND_LOGIN_INFO.getCode(), "no user to resolve", "", NXToyRequestTag.ResolveAlreadyLoginedUser.getValue()));
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
                NXToySignInRequest request = new NXToySignInRequest("0", pending.getId(), pending.getPasswordChars(), controller.getUUID(), controller.getUUID2(),
                        pending.getLoginType(), new NXToySignInRequestOptionalBody(activity, pending.getEmail(), pending.getFbBizToken(), pending.getEncryptedMemberSN()));
                NXToyResult result = storeLoginResult(pending.getLoginType(), pending, null, NXToyRequestPostman.getInstance().postSyncRequest(request), NXToyRequestTag.ResolveAlreadyLoginedUser);
                if (logoutCurrent && result.errorCode == NXToyErrorCode.SUCCESS.getCode() && previousType != getLoginType()) {
                    logoutProvider(activity, previousType);
                }
                answer(listener, result);
            }
        });
    }

    /**
     * Withdraws the logged-in user from the service and ends the session; the user can recover until it expires.
     */
    public void unregisterService(final NPListener listener) {
        ToyLog.d("unregisterService()");
        postWithSession(new NXToyUnregisterSvcRequest(), NXToyRequestTag.UnregisterService, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    endSession();
                }
                answer(listener, result);
            }
        });
    }

    /**
     * The logged-in user enters the service: the service's ending banner and offerwall, which it answers, are kept
     * for showEndingBanner and the offerwall.
     */
    public void enterToy(Activity activity, final NPListener listener) {
        ToyLog.d("enterToy()");
        setActivity(activity);
        postWithSession(new NXToyEnterToyRequest(), NXToyRequestTag.EnterToy, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyEnterToyResult.ResultSet entered = ((NXToyEnterToyResult) result).result;
                    NXToyCommonPreferenceController controller = NXToyCommonPreferenceController.getInstance();
                    controller.setEndingBanner(entered.endingBanner == null ? "" : NXJsonUtil.toJsonString(entered.endingBanner));
                    controller.setOfferwall(entered.offerwallId == null ? "" : entered.offerwallId, entered.offerwallTitle == null ? "" : entered.offerwallTitle);
                }
                answer(listener, result);
            }
        });
    }

    public void getUserInfo(final NPListener listener) {
        ToyLog.d("getUserInfo()");
        postWithSession(new NXToyGetUserInfoRequest(), NXToyRequestTag.GetUserInfo, answering(listener));
    }

    /**
     * An error that means the session is no longer valid: the game must log in again.
     */
    public boolean isAuthCrashError(int errorCode) {
        return errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                || errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()
                || errorCode == NXToyErrorCode.TOYSERVER_EXTERNAL_TOKEN_EXPIRED.getCode()
                || errorCode == NXToyErrorCode.INVALID_NPSN.getCode();
    }

    /** Posts a request of the logged-in user; without a session it answers so, with the request's result class. */
    private void postWithSession(final NXToyRequest request, final NXToyRequestTag tag, final NXToyRequestListener listener) {
        if (!NXToyLoginType.isValidLoginType(getLoginType())) {
            NXToyResult result;
            try {
                result = request.getResultClass().getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                result = new NXToyResult();
            }
            result.errorCode = NXToyErrorCode.NOT_USED_GUEST_USER_OR_NOT_LOGINED_USER.getCode();
            result.errorText = "not logged in";
            result.errorDetail = "";
            result.requestTag = tag.getValue();
            listener.onComplete(result);
            return;
        }
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                result.requestTag = tag.getValue();
                listener.onComplete(result);
            }
        });
    }

    private static NXToyRequestListener answering(final NPListener listener) {
        return new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                answer(listener, result);
            }
        };
    }

    public int getLoginType() {
        return NXToySessionManager.getInstance().getSession().getType();
    }

    public void logout(NPListener listener) {
        ToyLog.d("logout(). loginType:" + getLoginType());
        endSession();
        answer(listener, new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.Logout.getValue()));
    }

    public void getNexonSN(Activity activity, NPListener listener) {
        getNexonSN(activity, false, listener);
    }

    public void getNexonSN(Activity activity, boolean useContact, NPListener listener) {
        getNexonSN(activity, null, null, useContact, listener);
    }

    /**
     * The Nexon SN of the user's Nexon account: its screen (NPGetNexonSNDialog) signs in with Nexon.com or a
     * membership linked to it, through the provider's own login (useContact) or Nexon's web page.
     */
    public void getNexonSN(final Activity activity, final String title, final String description, final boolean useContact, final NPListener listener) {
        ToyLog.d("getNexonSN(). useContact:" + useContact);
        setActivity(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, title, description, useContact, getLoginType());
                dialog.setResultListener(new NPGetNexonSNDialog.NXPGetNexonSNListener() {
                    @Override
                    public void onSuccess(NXToyNexonSNResult result, NXPProviderAuthenticationInfo authInfo) {
                        result.requestTag = NXToyRequestTag.GetNexonSN.getValue();
                        answer(listener, result);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        answer(listener, new NXToyNexonSNResult(errorCode, message, message, NXToyRequestTag.GetNexonSN.getValue()));
                    }
                });
                dialog.showDialog(activity, "NPGetNexonSNDialog");
            }
        });
    }

    /**
     * The Nexon SN of the Nexon account linked to the user's Naver channel membership: Naver's login gives its id
     * and token.
     */
    public void getNexonSNByNaverChannel(final Activity activity, final NPListener listener) {
        ToyLog.d("getNexonSNByNaverChannel()");
        setActivity(activity);
        NPAuthPlugin naver = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNaverChannel.getValue());
        if (!(naver instanceof NXPSignIn)) {
            answer(listener, new NXToyNexonSNResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Naver login is not served", "", NXToyRequestTag.GetNexonSN.getValue()));
            return;
        }
        ((NXPSignIn) naver).signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo authInfo) {
                String token = authInfo.getPasswordChars() == null ? null : new String(authInfo.getPasswordChars());
                postWithSession(new NXToyGetNexonSNByMembershipIdRequest(NXToyLoginType.LoginTypeNaverChannel.getValue(), authInfo.getId(), null, token),
                        NXToyRequestTag.GetNexonSN, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                NXToyGetNexonSNByMembershipIdResult membership = (NXToyGetNexonSNByMembershipIdResult) result;
                                NXToyNexonSNResult nexonSN = new NXToyNexonSNResult(result.errorCode, result.errorText, result.errorDetail, result.requestTag);
                                nexonSN.result.memSNUuid = membership.result.memSNUuid;
                                nexonSN.result.nexonSNString = membership.result.nexonSN;
                                if (membership.result.nexonSN != null) {
                                    nexonSN.result.nexonSN = Long.parseLong(membership.result.nexonSN);
                                }
                                answer(listener, nexonSN);
                            }
                        });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                answer(listener, new NXToyNexonSNResult(errorCode, message, message, NXToyRequestTag.GetNexonSN.getValue()));
            }
        });
    }

    private NPNexonCom nexonCom() {
        return (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
    }

    /**
     * Nexon.com's withdrawal page, for the logged-in user (opened with the encrypted user and the service's access
     * code).
     */
    public void unregisterNexonMembership(final Activity activity, final NPListener listener) {
        ToyLog.d("unregisterNexonMembership()");
        setActivity(activity);
        postWithSession(new NXToyEncryptForNXKRealNameAuthenticationRequest(NXToySessionManager.getInstance().getSession()), NXToyRequestTag.UnregisterService,
                new NXToyRequestListener() {
                    @Override
                    public void onComplete(final NXToyResult result) {
                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            answer(listener, result);
                            return;
                        }
                        nexonCom().unregisterNexonMembership(activity, ((NXToyNXKEncryptResult) result).result.encrypt,
                                NXToyCommonPreferenceController.getInstance().getNkMemberAccessCode(), listener);
                    }
                });
    }

    /**
     * Nexon.com's real-name verification of the logged-in user.
     */
    public void verifyRealNameForNexonMembership(Activity activity, final NPListener listener) {
        ToyLog.d("verifyRealNameForNexonMembership()");
        setActivity(activity);
        nexonCom().verifyRealName(activity, NXToySessionManager.getInstance().getSession(), new NPAuthListener() {
            @Override
            public void onResult(int code, String detail, Bundle data) {
                answer(listener, new NXToyResult(code, detail, detail));
            }
        });
    }

    // ---- login select screen and dialog providers ----

    /**
     * A stored session logs in again with its login type (auto-login); without one, the login select screen offers
     * the login types the options give and logs in with the one the user picks.
     */
    public void login(final Activity activity, final NPListener listener) {
        int storedType = getLoginType();
        ToyLog.d("login(). stored loginType:" + storedType);
        if (NXToyLoginType.isValidLoginType(storedType)) {
            login(activity, storedType, listener);
            return;
        }
        setActivity(activity);
        List<Integer> membershipList = NPOptionManager.getInstance().getOptions().getLoginTypeList();
        final NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, membershipList == null ? new ArrayList<Integer>() : membershipList);
        dialog.setResultListener(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
            }
        });
    }

    // ---- account screens: menu, terms, policies, plate, backup, second password ----

    /**
     * The account menu: who is logged in, linking or changing to another membership (those of the options), and in
     * the Arena environment the logout.
     */
    public void showAccountMenu(Activity activity, NPListener listener) {
        ToyLog.d("showAccountMenu()");
        setActivity(activity);
        List<Integer> membershipList = NPOptionManager.getInstance().getOptions().getLoginTypeList();
        NXPAccountMenuDialog dialog = NXPAccountMenuDialog.newInstance(activity,
                membershipList == null ? new ArrayList<Integer>() : new ArrayList<Integer>(membershipList), listener);
        dialog.showDialog(activity, NXPAccountMenuDialog.TAG);
    }

    public void showTermsOfAgree(Activity activity, NPListener listener) {
        ToyLog.d("showTermsOfAgree()");
        setActivity(activity);
        NXPTermsManager.getInstance().showTermsOfAgree(activity, listener);
    }

    public void showTermsList(Activity activity, String title) {
        ToyLog.d("showTermsList(). title:" + title);
        setActivity(activity);
        NXPTermsManager.getInstance().showTermsList(activity, title);
    }

    /**
     * Before a purchase: the user's funds settlement policy (NXToyFundsSettlementPolicyResult), on the policy API
     * version the service info names. A user not granted sees the screen: the item, and the birth month (yyyyMM) that
     * confirm registers (answering the server's status); decline answers SETTLEMENT_FUND_DISAGREE, closing
     * SETTLEMENT_FUND_USER_CANCELED.
     */
    public void showSettlementFund(final Activity activity, final String itemName, final String itemPrice, final NPListener listener) {
        ToyLog.d("showSettlementFund(). itemName:" + itemName + ", itemPrice:" + itemPrice);
        setActivity(activity);
        NXPPolicyManager.getInstance().updatePolicyApiVer(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                final NXPFundsSettlementPolicy policy = NXPPolicyManager.getInstance().getFundsSettlementPolicy();
                policy.getPolicy(activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult policyResult) {
                        if (policyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()
                                || ((NXToyFundsSettlementPolicyResult) policyResult).result.policy.getStatus() == 1) {
                            answer(listener, policyResult);
                            return;
                        }
                        showSettlementFundScreen(activity, itemName, itemPrice, policy, listener);
                    }
                });
            }
        });
    }

    private void showSettlementFundScreen(final Activity activity, final String itemName, final String itemPrice, final NXPFundsSettlementPolicy policy, final NPListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
        final EditText birthMonth = new EditText(activity);
        birthMonth.setHint(NXPFundsSettlementPolicyImplV1.KEY_BIRTH_DATE_TYPE);
        birthMonth.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle(localeManager.getString(R.string.settlement_fund_title))
                .setMessage(String.format(localeManager.getString(R.string.settlement_fund_message), itemName, itemPrice))
                .setView(birthMonth)
                .setPositiveButton(localeManager.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        policy.putPolicy(activity, birthMonth.getText().toString(), listener);
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.settlement_fund_disagree_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(listener, new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), "disagreed", "", NXToyRequestTag.PutFundsSettlementPolicy.getValue()));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        answer(listener, new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user canceled", "", NXToyRequestTag.PutFundsSettlementPolicy.getValue()));
                    }
                })
                .show();
    }

    public void showSettlementFund(Activity activity, String itemName, String itemPrice, String productId, NPListener listener) {
        ToyLog.d("showSettlementFund(). productId:" + productId);
        showSettlementFund(activity, itemName, itemPrice, listener);
    }

    public void showDataBackup(Activity activity, NPListener listener) {
        showDataBackup(activity, null, listener);
    }

    /**
     * Shows the logged-in guest's backup code; closing the screen answers it (NXToyMGTokenResult).
     */
    public void showDataBackup(Activity activity, String title, NPListener listener) {
        ToyLog.d("showDataBackup(). title:" + title);
        setActivity(activity);
        NPDataBackupDialog dialog = NPDataBackupDialog.newInstance(activity, title);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPDataBackupDialog.TAG);
    }

    public void showDataRestore(Activity activity, NPListener listener) {
        showDataRestore(activity, null, listener);
    }

    /**
     * Asks for a backup code and logs in the guest user it names (NXToyMigrationResult).
     */
    public void showDataRestore(Activity activity, String title, NPListener listener) {
        ToyLog.d("showDataRestore(). title:" + title);
        setActivity(activity);
        NPDataRestoreDialog dialog = NPDataRestoreDialog.newInstance(activity, title);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPDataRestoreDialog.TAG);
    }

    /**
     * Asks the logged-in user to choose a second password (twice) and registers it.
     */
    public void setupSecondPassword(Activity activity, NPListener listener) {
        showSecondPassword(activity, NXPSecondPasswordDialog.MODE_SETUP, listener);
    }

    /**
     * Asks the logged-in user for the second password and checks it (the user may change it from there).
     */
    public void verifySecondPassword(Activity activity, NPListener listener) {
        showSecondPassword(activity, NXPSecondPasswordDialog.MODE_VERIFY, listener);
    }

    /**
     * Opens the plate of the code with the server's plate info; the listener hears the buttons the game handles and
     * the plate's close.
     */
    public void showPlate(Activity activity, int plateCode, Map<String, Object> data, NPPlateListener listener) {
        showPlate(activity, plateCode, data, null, null, null, null, listener);
    }

    /**
     * The same, with a listener of its own for the close, the data backup, the data restore and the withdrawal
     * buttons (each one not given goes to the plate listener).
     */
    public void showPlate(Activity activity, int plateCode, Map<String, Object> data, final NPCloseListener closeListener,
                          final NPListener backupListener, final NPListener restoreListener, final NPListener unregisterListener,
                          final NPPlateListener listener) {
        ToyLog.d("showPlate(). plateCode:" + plateCode);
        setActivity(activity);
        NXToyPlateManager.getInstance().showPlate(activity, plateCode, data, new NXPBasePlateDialog.NXPPlateViewActionListener() {
            @Override
            public void onResult(String code, NXToyResult result) {
                if ("".equals(code) && closeListener != null) {
                    NXToyCloseResult closeResult = new NXToyCloseResult(result.errorCode, result.errorText);
                    closeResult.errorDetail = result.errorDetail;
                    closeResult.requestTag = result.requestTag;
                    closeResult.screenName = "plate";
                    closeListener.onClose(closeResult);
                } else if ("game_data_migration_backup".equals(code) && backupListener != null) {
                    backupListener.onResult(result);
                } else if ("game_data_migration_restore".equals(code) && restoreListener != null) {
                    restoreListener.onResult(result);
                } else if ("account_withdrawal".equals(code) && unregisterListener != null) {
                    unregisterListener.onResult(result);
                } else if (listener != null) {
                    listener.onActionPerformedResult(result);
                }
            }
        });
    }

    /**
     * The logged-in user's account: how the user is logged in, and as whom.
     */
    public void showMyAccount(Activity activity, String title) {
        ToyLog.d("showMyAccount(). title:" + title);
        setActivity(activity);
        NPUserInfoDialog.newInstance(activity, title, getLoginType(), NXToySessionManager.getInstance().getSession().getDisplayName())
                .showDialog(activity, NPUserInfoDialog.TAG);
    }

    private void showSecondPassword(Activity activity, int mode, NPListener listener) {
        ToyLog.d("showSecondPassword(). mode:" + mode);
        setActivity(activity);
        NXPSecondPasswordDialog dialog = NXPSecondPasswordDialog.newInstance(activity, mode);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPSecondPasswordDialog.TAG);
    }

    // ---- social: SNS, Facebook, share, Kakao, Play Games, Twitch ----

    public void snsConnect(Activity activity, int snsType, NPListener listener) {
        NXPSNSManager.getInstance().connectToNpsn(activity, snsType, listener);
    }

    public void snsDisconnect(Activity activity, int snsType, NPListener listener) {
        NXPSNSManager.getInstance().disconnectFromNpsn(activity, snsType, listener);
    }

    public void getSnsConnectionStatus(Activity activity, NPListener listener) {
        NXPSNSManager.getInstance().queryAllConnectionStatus(activity, listener);
    }

    public void getSnsUserInfo(int snsType, Activity activity, NPListener listener) {
        NXPSNSManager.getInstance().getUserInfo(snsType, activity, listener);
    }

    public void getSnsTokenList(Activity activity, NPListener listener) {
        NXPSNSManager.getInstance().getTokenList(activity, listener);
    }

    /**
     * The friends of the SNS the user is logged in with, all pages of them.
     */
    public void getFriends(int flag, String filterType, NPListener listener) {
        NXPSNSManager.getInstance().getFriends(getActivity(), filterType, listener);
    }

    /**
     * The friends of an SNS: a flag above 0 asks for more of them (the next page).
     */
    public void getFriends(int snsType, int flag, String filterType, NPListener listener) {
        NXPSNSManager.getInstance().getFriends(getActivity(), snsType, flag, filterType, listener);
    }

    public void fbActivateApp(Application application) {
        NXPSNSManager.getInstance().fbActivateApp(application);
    }

    /**
     * Nothing to hand on: the Facebook SDK logs the app's deactivation itself once the app was activated.
     */
    public void fbDeactivateApp() {
        ToyLog.d("fbDeactivateApp(). the Facebook SDK logs the deactivation itself.");
    }

    public void fbLogEvent(String eventName) {
        NXPSNSManager.getInstance().fbLogEvent(eventName);
    }

    public void fbLogEvent(String eventName, String jsonParams) {
        NXPSNSManager.getInstance().fbLogEvent(eventName, jsonParams);
    }

    public void fbLogEvent(String eventName, double valueToSum) {
        NXPSNSManager.getInstance().fbLogEvent(eventName, valueToSum);
    }

    public void fbLogEvent(String eventName, double valueToSum, String jsonParams) {
        NXPSNSManager.getInstance().fbLogEvent(eventName, valueToSum, jsonParams);
    }

    public void fbLogPurchase(double amount, String currency, String params) {
        NXPSNSManager.getInstance().fbLogPurchase(amount, currency, params);
    }

    public void fbFetchDeferredAppLink(Activity activity, NPListener listener) {
        NXPSNSManager.getInstance().fbFetchDeferredAppLink(activity, listener);
    }

    public void fbShare(Activity activity, String title, String subject, String text, String url, NPListener listener) {
        NXPSNSManager.getInstance().fbShare(activity, title, subject, text, url, listener);
    }

    public void fbGetFriends(int moreInfo, NPListener listener) {
        NXPSNSManager.getInstance().fbGetFriends(getActivity(), moreInfo, listener);
    }

    public void fbSetIsDebugEnabled(boolean enabled) {
        NXPSNSManager.getInstance().fbSetIsDebugEnabled(enabled);
    }

    public void fbAddPermission(Activity activity, List<String> permissions, int audience, NPListener listener) {
        NXPSNSManager.getInstance().fbAddPermission(activity, permissions, audience, listener);
    }

    public void commonShare(Activity activity, int shareAppNo, String url, String title, String message) {
        NXPSNSManager.getInstance().share(activity, shareAppNo, title, message, url, null);
    }

    public void commonShare(Activity activity, int shareAppNo, String title, String message, String url, NPListener listener) {
        NXPSNSManager.getInstance().share(activity, shareAppNo, title, message, url, listener);
    }

    /**
     * The share dialog, with every way to share.
     */
    public void commonShare(Activity activity, String title, String message, String url) {
        NXPSNSManager.getInstance().share(activity, NXToyShareType.ALL.getType(), title, message, url, null);
    }

    public void connectGamePlatform(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().connect(activity, listener);
    }

    public void disconnectGamePlatform(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().disconnect(listener);
    }

    public void logoutGamePlatform(NPListener listener) {
        NXPGameCenterManager.getInstance().logout(getActivity(), listener);
    }

    public boolean isEnableGamePlatform() {
        return NXPGameCenterManager.getInstance().isConnected();
    }

    public void showAchievement(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().showAchievement(activity, listener);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        NXPGameCenterManager.getInstance().unlockAchievement(activity, achievementId);
    }

    public void unlockAchievementImmediate(Activity activity, String achievementId, NPListener listener) {
        NXPGameCenterManager.getInstance().unlockAchievementImmediate(activity, achievementId, listener);
    }

    public void incrementAchievement(Activity activity, String achievementId, int steps) {
        NXPGameCenterManager.getInstance().incrementAchievement(activity, achievementId, steps);
    }

    public void incrementAchievementImmediate(Activity activity, String achievementId, int steps, NPListener listener) {
        NXPGameCenterManager.getInstance().incrementAchievementImmediate(activity, achievementId, steps, listener);
    }

    public void setStepsAchievement(Activity activity, String achievementId, int steps) {
        NXPGameCenterManager.getInstance().setStepsAchievement(activity, achievementId, steps);
    }

    public void setStepsAchievementImmediate(Activity activity, String achievementId, int steps, NPListener listener) {
        NXPGameCenterManager.getInstance().setStepsAchievementImmediate(activity, achievementId, steps, listener);
    }

    public void loadAchievementData(Activity activity, boolean forceReload, NPListener listener) {
        NXPGameCenterManager.getInstance().loadAchievementData(activity, forceReload, listener);
    }

    public void showAllLeaderBoard(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().showAllLeaderBoard(activity, listener);
    }

    public void showLeaderBoard(Activity activity, String leaderboardId, NPListener listener) {
        NXPGameCenterManager.getInstance().showLeaderBoard(activity, leaderboardId, listener);
    }

    public void submitScore(Activity activity, String leaderboardId, long score) {
        NXPGameCenterManager.getInstance().submitScore(activity, leaderboardId, score);
    }

    public void submitScoreImmediate(Activity activity, String leaderboardId, long score, NPListener listener) {
        NXPGameCenterManager.getInstance().submitScoreImmediate(activity, leaderboardId, score, listener);
    }

    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardId, int timeSpan, int collection, NPListener listener) {
        NXPGameCenterManager.getInstance().loadCurrentPlayerLeaderboardScore(activity, leaderboardId, timeSpan, collection, listener);
    }

    public void screenCapture(Activity activity, NPListener listener) {
        NXPGameCenterManager.getInstance().screenCapture(activity, listener);
    }

    public void getPlayerStats(boolean forceReload, NPListener listener) {
        NXPGameCenterManager.getInstance().getPlayerStats(forceReload, listener);
    }

    public boolean isKakaoConnectionSupported() {
        return NXPKakaoSocialManager.getInstance().isConnectionSupported();
    }

    public NXPKakaoOptions getKakaoOptions() {
        return NXPKakaoSocialManager.getInstance().getOptions();
    }

    public void setKakaoOptions(NXPKakaoOptions options) {
        NXPKakaoSocialManager.getInstance().setOptions(options);
    }

    public void connectKakao(Activity activity, NXPKakaoConnectionListener listener) {
        NXPKakaoSocialManager.getInstance().connect(activity, listener);
    }

    public void disconnectKakao(Activity activity, NPListener listener) {
        NXPKakaoSocialManager.getInstance().disconnect(activity, listener);
    }

    public void getKakaoConnectionStatus(Activity activity, NXPKakaoConnectionStatusListener listener) {
        NXPKakaoSocialManager.getInstance().getConnectionStatus(activity, listener);
    }

    public void getKakaoUserInfo(Activity activity, NXPKakaoUserInfoListener listener) {
        NXPKakaoSocialManager.getInstance().getUserInfo(activity, listener);
    }

    public void getKakaoFriends(NXPKakaoFriendsListener listener) {
        NXPKakaoSocialManager.getInstance().getFriends(getActivity(), listener);
    }

    public void getKakaoInvitableFriends(int offset, int limit, NXPKakaoFriendsListener listener) {
        NXPKakaoSocialManager.getInstance().getInvitableFriends(getActivity(), offset, limit, listener);
    }

    public void sendKakaoInviteMessage(Activity activity, String memberKey, String templateId, Map<String, Object> templateArgs, NPListener listener) {
        NXPKakaoSocialManager.getInstance().sendInviteMessage(activity, memberKey, templateId, toStringMap(templateArgs), listener);
    }

    public void showKakaoMessageSettings(Activity activity, NXPKakaoMessageSettingsListener listener) {
        NXPKakaoSocialManager.getInstance().showKakaoMessageSettings(activity, listener);
    }

    public void createKakaoGuildChat(Activity activity, String guildId, String guildName, String nickname, String worldId, String guildImageUrl,
                                     String guildDescription, String profileImageUrl, NXPCreateKakaoGuildChatListener listener) {
        NXPKakaoSocialManager.getInstance().createGuildChat(activity, guildId, guildName, nickname, worldId, guildImageUrl, guildDescription, profileImageUrl, listener);
    }

    public void joinKakaoGuildChat(Activity activity, String guildId, String nickname, String worldId, String profileImageUrl, NPListener listener) {
        NXPKakaoSocialManager.getInstance().joinGuildChat(activity, guildId, nickname, worldId, profileImageUrl, listener);
    }

    public void leaveKakaoGuildChat(Activity activity, String guildId, String worldId, NPListener listener) {
        NXPKakaoSocialManager.getInstance().leaveGuildChat(activity, guildId, worldId, listener);
    }

    public void deleteKakaoGuildChat(Activity activity, String guildId, String worldId, NPListener listener) {
        NXPKakaoSocialManager.getInstance().deleteGuildChat(activity, guildId, worldId, listener);
    }

    public void updateKakaoGuildChatProfile(Activity activity, String guildId, String nickname, String worldId, String profileImageUrl, NPListener listener) {
        NXPKakaoSocialManager.getInstance().updateGuildChatProfile(activity, guildId, nickname, worldId, profileImageUrl, listener);
    }

    public void sendKakaoGuildChatFeedMessage(Activity activity, String guildId, String message, String iconImageUrl, String worldId, NPListener listener) {
        NXPKakaoSocialManager.getInstance().sendGuildChatFeedMessage(activity, guildId, message, iconImageUrl, worldId, listener);
    }

    public void sendKakaoGuildChatTemplateMessage(Activity activity, String guildId, String templateId, Map<String, Object> templateArgs, String worldId, NPListener listener) {
        NXPKakaoSocialManager.getInstance().sendGuildChatTemplateMessage(activity, guildId, templateId, toStringMap(templateArgs), worldId, listener);
    }

    public void removeKakaoGuildChatUser(Activity activity, String npsn, String guildId, String worldId, NPListener listener) {
        NXPKakaoSocialManager.getInstance().removeGuildChatUser(activity, npsn, guildId, worldId, listener);
    }

    /**
     * The Kakao template arguments the bridge parsed from JSON, as the strings Kakao takes (a whole number parsed as
     * 3.0 is "3").
     */
    private static Map<String, String> toStringMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                value = ((Double) value).longValue();
            }
            strings.put(entry.getKey(), value == null ? null : String.valueOf(value));
        }
        return strings;
    }

    public void getTwitchPrimeOffers(NXPTwitchPrimeOffersListener listener) {
        NXPTwitchPrimeManager.getInstance().getTwitchPrimeOffers(listener);
    }

    public void verifyTwitchPrimeMembership(Activity activity, NXPTwitchPrimeMembershipListener listener) {
        NXPTwitchPrimeManager.getInstance().verifyTwitchPrimeMembership(activity, listener);
    }

    public void notifyTwitchPrimeReward(Activity activity, String offerId, NPListener listener) {
        NXPTwitchPrimeManager.getInstance().notifyTwitchPrimeReward(activity, offerId, listener);
    }

    // ---- billing ----

    public void billingRequestProducts(List<String> productIds, NPListener listener) {
        NXPBilling.getInstance().requestProducts(getActivity(), productIds, listener);
    }

    public void billingPayment(NXPPaymentInfo paymentInfo, Activity activity, NPListener listener) {
        NXPBilling.getInstance().payment(activity, paymentInfo, listener);
    }

    public void billingRestore(NPListener listener) {
        billingRestore(getActivity(), true, listener);
    }

    public void billingRestore(Activity activity, boolean showProgress, NPListener listener) {
        billingRestore(null, showProgress, activity, listener);
    }

    public void billingRestore(NXPRestoreInfo restoreInfo, boolean showProgress, Activity activity, NPListener listener) {
        NXPBilling.getInstance().restore(activity, restoreInfo, showProgress, listener);
    }

    public void billingFinish(String stampToken, NPListener listener) {
        billingFinishForServerless(stampToken, listener);
    }

    public void billingFinishForServerless(String stampToken, NPListener listener) {
        NXPBilling.getInstance().finishForServerless(getActivity(), stampToken, listener);
    }

    public void openSubscriptionManagement(Activity activity, String productId) {
        NXPBilling.getInstance().openSubscriptionManagement(activity, productId);
    }

    public void openPaymentMethodsManagement(Activity activity) {
        NXPBilling.getInstance().openPaymentMethodsManagement(activity);
    }

    // ---- promotion, banners, boards, web, community ----

    public void showBanner(Activity activity, int groupId, NPBannerListener listener) {
        NXBannerManager.getInstance(activity).showBanner(activity, groupId, listener);
    }

    public void getBanners(int groupId, final NPListener listener) {
        NXBannerManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext()).getBanners(groupId, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                result.requestTag = NXToyRequestTag.GetBannerList.getValue();
                answer(listener, result);
            }
        });
    }

    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        NXBannerManager.getInstance(activity).showEndingBanner(activity, listener);
    }

    public void getPromotion(Activity activity, String adPlacementId, NPListener listener) {
        getPromotion(activity, adPlacementId, false, listener);
    }

    public void getPromotion(Activity activity, String adPlacementId, boolean allowCache, NPListener listener) {
        NXPPromotionManager.getInstance().getPromotion(activity, adPlacementId, allowCache, listener);
    }

    public void showPromotion(Activity activity, String adPlacementId, NPListener listener) {
        showPromotion(activity, adPlacementId, true, listener);
    }

    public void showPromotion(Activity activity, String adPlacementId, boolean isFullSizeImage, NPListener listener) {
        NXPPromotionManager.getInstance().showPromotion(activity, adPlacementId, isFullSizeImage, listener);
    }

    public void showToday(Activity activity, int groupId) {
        showToday(activity, groupId, true, (NPTodayListener) null);
    }

    public void showToday(Activity activity, int groupId, boolean showCheckbox, NPTodayListener listener) {
        NXBoardManager.getInstance(activity).showToday(activity, groupId, showCheckbox, listener);
    }

    /**
     * The today page for a listener of results: a meta link of the page answers a map result {meta}, its close the
     * close result.
     */
    public void showToday(Activity activity, int groupId, boolean showCheckbox, final NPListener listener) {
        showToday(activity, groupId, showCheckbox, new NPTodayListener() {
            @Override
            public void onClick(String page) {
                NXToyMapResult result = new NXToyMapResult();
                result.result.put("meta", page);
                result.requestTag = NXToyRequestTag.ShowToday.getValue();
                listener.onResult(result);
            }

            @Override
            public void onClose(NXToyCloseResult result) {
                listener.onResult(result);
            }
        });
    }

    public boolean isAvailableOfferwall() {
        return NXBoardManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext()).isAvailableOfferwall();
    }

    public void showOfferwall(Activity activity, NPCloseListener listener) {
        NXBoardManager.getInstance(activity).showOfferwall(activity, listener);
    }

    public void showNotice(Activity activity) {
        showNotice(activity, null);
    }

    public void showNotice(Activity activity, NPCloseListener listener) {
        NXBoardManager.getInstance(activity).showNotice(activity, listener);
    }

    public void showFAQ(Activity activity) {
        NXBoardManager.getInstance(activity).showFAQ(activity);
    }

    public void showForum(Activity activity, int forumId) {
        NXBoardManager.getInstance(activity).showForum(activity, forumId);
    }

    public void showItemProbability(Activity activity) {
        NXBoardManager.getInstance(activity).showItemProbability(activity);
    }

    public void showGameInfo(Activity activity) {
        NXBoardManager.getInstance(activity).showGameInfo(activity);
    }

    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        NXBoardManager.getInstance(activity).showHelpCenter(activity, params);
    }

    public void showWeb(Activity activity, String title, String url) {
        showWeb(activity, title, url, null);
    }

    /** A page with a title bar; with postData it is posted. */
    public void showWeb(Activity activity, String title, String url, String postData) {
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setTitle(title);
        webInfo.setPostData(postData);
        showWeb(activity, webInfo, null);
    }

    public void showWeb(Activity activity, NXPWebInfo webInfo, NPCloseListener listener) {
        NXBoardManager.getInstance(activity).showWeb(activity, webInfo, listener);
    }

    public void closeWeb() {
        NXBoardManager.getInstance(NXPApplicationManager.getInstance().getApplicationContext()).closeWeb();
    }

    public void showEventWeb(Activity activity, String url) {
        NXBoardManager.getInstance(activity).showEventWeb(activity, url);
    }

    public void webShop(Activity activity, int productType, NPListener listener) {
        NXBoardManager.getInstance(activity).webShop(activity, productType, listener);
    }

    public void showCommunity(Activity activity, NPBannerClickListener clickListener, NPCloseListener closeListener, NPListener failedListener) {
        NXPCommunityManager.getInstance().showCommunity(activity, clickListener, closeListener, failedListener);
    }

    public void showCustomWeb(Activity activity, Rect margin, NPListener listener) {
        NXPCustomWebViewManager.getInstance().show(activity, margin, listener);
    }

    public void goCustomWebUrl(String url, String postData, NPListener listener) {
        NXPCustomWebViewManager.getInstance().goUrl(url, postData, listener);
    }

    public void closeCustomWeb(NPListener listener) {
        NXPCustomWebViewManager.getInstance().close(listener);
    }

    // ---- mailbox ----

    public void initializeMailbox(NXPMailboxInitialInfo info) {
        ToyLog.d("initializeMailbox(). info:" + info);
        int serviceId = Integer.parseInt(NXPApplicationConfigManager.getInstance().getServiceId());
        NXPMailbox.getInstance().initialize(new MailboxInitialInfo(serviceId, info.getCharacterId()), info.getMailboxEventObserver());
    }

    public void queryMailbox(NXPMailboxQueryInfo info, NXPMailboxListener listener) {
        ToyLog.d("queryMailbox(). info:" + info);
        if (info.getSortType() == null) {
            info.setSortType(NXPMailboxSortType.SEND_DATE);
        }
        NXPMailbox.getInstance().queryMailbox(new MailboxQueryInfo(info), listener);
    }

    public void queryNextMailbox(String lastKeys, NXPMailboxListener listener) {
        ToyLog.d("queryNextMailbox(). lastKeys:" + lastKeys);
        NXPMailbox.getInstance().queryNextMailbox(lastKeys, listener);
    }

    public void checkMailbox() {
        ToyLog.d("checkMailbox()");
        NXPMailbox.getInstance().checkMailbox();
    }

    /**
     * @param characterLinkedMailboxInfo the game's JSON {characterId}, as initializeMailbox takes it
     */
    public void changeCharacterLinkedMailbox(String characterLinkedMailboxInfo) {
        ToyLog.d("changeCharacterLinkedMailbox(). info:" + characterLinkedMailboxInfo);
        String characterId = NXJsonUtil.fromObject(characterLinkedMailboxInfo, NXPMailboxInitialInfo.class).getCharacterId();
        NXPMailbox.getInstance().changeCharacterLinkedMailbox(characterId);
    }

    public void getMailboxSettingInfo(NXPMailboxSettingListener listener) {
        ToyLog.d("getMailboxSettingInfo()");
        NXPMailbox.getInstance().getMailboxSettingInfo(listener);
    }

    // ---- push and local push ----

    public void gcmInit(Activity activity, String senderId) {
        gcmInit(activity, null, null, false, senderId);
    }

    public void gcmInit(Activity activity, NPGCMListener listener, boolean useFuseAd, String senderId) {
        gcmInit(activity, null, listener, useFuseAd, senderId);
    }

    /**
     * Gets the device's push token (Play services must be there), registers it for push and hands it to the token
     * listener; the listener gets the outcome.
     */
    public void gcmInit(final Activity activity, final NXPPushTokenListener tokenListener, final NPGCMListener listener, boolean useFuseAd, String senderId) {
        ToyLog.d("gcmInit(). useFuseAd:" + useFuseAd);
        setActivity(activity);
        final NPFcmUtil fcmUtil = new NPFcmUtil();
        fcmUtil.initializeFCM(activity, new NPGCMListener() {
            @Override
            public void onResult(int result) {
                if (result == NXToyErrorCode.SUCCESS.getCode()) {
                    String token = fcmUtil.getRegistrationToken(activity);
                    NXPPush.registerPush(activity, token);
                    if (tokenListener != null) {
                        tokenListener.onResult(token);
                    }
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, false, senderId);
    }

    /** Registers the device's push token (gcmInit got it) for the user's pushes: the push server's answer. */
    public void registerPush(final NPListener listener) {
        String token = new NPFcmUtil().getRegistrationToken(NXPApplicationManager.getInstance().getApplicationContext());
        if (token.length() == 0) {
            answer(listener, new NXToyResult(NXToyErrorCode.CODE_PUSH_DEVICE_TOKEN_DOES_NOT_EXIST.getCode(), "The push token is not issued yet.", "",
                    NXToyRequestTag.RegisterPush.getValue()));
            return;
        }
        NXToyRequestPostman.getInstance().postRequest(pushTokenRequest(token), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                result.requestTag = NXToyRequestTag.RegisterPush.getValue();
                answer(listener, result);
            }
        });
    }

    /** The push server forgets the device's push token: the user's pushes no longer come to this device. */
    public void unregisterPush(NPListener listener) {
        postWithSession(pushTokenRequest(""), NXToyRequestTag.UnregisterPush, answering(listener));
    }

    /** The push server's request for the device's push token (empty: none), in the form of the push version. */
    private static NXToyRequest pushTokenRequest(String token) {
        return NXPPush.getPushServiceVersion() == NXPPush.VERSION2
                ? new NXToyTokenRequest(token, NXToyCommonPreferenceController.getInstance().getCountry(), NXToyCommonPreferenceController.getInstance().getLocale())
                : new NXToyRegisterPushRequest(token);
    }

    public void getPushPolicy(NPListener listener) {
        NXPPush.getPolicy(NXPApplicationManager.getInstance().getApplicationContext(), listener);
    }

    public void setPushPolicy(NXPPushPolicies policies, NPListener listener) {
        NXPPush.setPolicy(NXPApplicationManager.getInstance().getApplicationContext(), policies, listener);
    }

    /** The user agrees to the ad push (pushType 1) or not (any other). */
    public void setPushAgreement(int pushType, NPListener listener) {
        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setAdPolicy(new NXPPushPolicy(NXPPushSettingImplV2.KEY_AD_PUSH_POLICY, pushType == 1, ""));
        setPushPolicy(policies, listener);
    }

    public void showPushNSmsSetting(Activity activity, NPListener listener) {
        setActivity(activity);
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
        NXPPush.showPushSettingDialog(activity, new NXPPushMenuOption(localeManager.getString(R.string.npres_advertisement_receiption_setting_title),
                localeManager.getString(R.string.npres_push_setting_push_label), ""), listener);
    }

    /**
     * Whether the service has the phone number (SMS) policy: the policy version the service info gives chooses how to ask.
     */
    public void getSmsEnabled(Activity activity, final NPListener listener) {
        setActivity(activity);
        final Context context = activity.getApplicationContext();
        NXPPolicyManager.getInstance().updatePolicyApiVer(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXPPolicyManager.getInstance().getPhoneNumberPolicy().hasPolicy(context, listener);
            }
        });
    }

    public void showPushMenu(Activity activity, NPListener listener) {
        setActivity(activity);
        NXPPush.showPushSettingDialog(activity, null, listener);
    }

    public void dispatchLocalPush(Activity activity, NPNotificationData data) {
        NPNotification.dispatch(activity, NXJsonUtil.toJsonString(data));
    }

    public void cancelLocalPush(Activity activity, int notificationId) {
        NPNotification.cancel(activity, notificationId);
    }

    public void cancelAllLocalPush(Activity activity) {
        NPNotification.cancelAll(activity);
    }

    // ---- analytics and crashlytics ----

    public boolean sendFunnel(String funnelName) {
        return NXLog.getInstance().sendFunnel(funnelName, null);
    }

    public boolean sendFunnel(String funnel, String data) {
        return NXLog.getInstance().sendFunnel(funnel, data);
    }

    public boolean sendNXLog(String type, String data) {
        return NXLog.getInstance().sendNXLog(type, data);
    }

    public boolean sendLog(String type, String data) {
        return NXLog.getInstance().enqueueLog(type, data);
    }

    public boolean sendOnlyOnceLog(String name, String data) {
        return NXLog.getInstance().enqueueLogOnlyOnce(name, data);
    }

    public boolean sendStageLog(int stage, String log) {
        return NXLog.getInstance().enqueueStageLog(stage, log);
    }

    public boolean sendErrorLog(int errorCode, String log) {
        return NXLog.getInstance().enqueueErrorLog(errorCode, log);
    }

    /**
     * The game's own account number and session id for the logs' user fields.
     */
    public void setNexonAnalyticsUserInfo(String accountNo, String sessionId) {
        NXLog.getInstance().setUserInfo(accountNo, sessionId);
    }

    public boolean setNexonAnalyticsUserExtraInfo(String key, String value) {
        return NXLog.getInstance().setUserExtraInfo(key, value);
    }

    public boolean setNexonAnalyticsDevLogLevel(int level) {
        return NXLog.getInstance().setNexonAnalyticsDevLogLevel(level);
    }

    public boolean sendDevLog(int level, String data) {
        return NXLog.getInstance().sendDevLog(level, data);
    }

    public boolean sendSystemInfoLog(String data) {
        return NXLog.getInstance().enqueueSystemInfoLog(data);
    }

    public boolean sendAssignInfoUser(String key, String value) {
        return NXLog.getInstance().assignInfoUser(key, value);
    }

    public String getCommonField(String key) {
        return NXLog.getInstance().getCommonField(key);
    }

    public boolean addCrashlyticsLog(String message) {
        return NXPCrashlytics.getInstance().log(message);
    }

    public boolean setCrashlyticsUserID(String id) {
        return NXPCrashlytics.getInstance().setUserID(id, true);
    }

    public boolean setCrashlyticsCustomKey(String key, String value) {
        return NXPCrashlytics.getInstance().setCustomKey(key, value);
    }

    public boolean setCrashlyticsCustomKey(String key, int value) {
        return NXPCrashlytics.getInstance().setCustomKey(key, value);
    }

    public boolean setCrashlyticsCustomKey(String key, long value) {
        return NXPCrashlytics.getInstance().setCustomKey(key, value);
    }

    public boolean setCrashlyticsCustomKey(String key, float value) {
        return NXPCrashlytics.getInstance().setCustomKey(key, value);
    }

    public boolean setCrashlyticsCustomKey(String key, double value) {
        return NXPCrashlytics.getInstance().setCustomKey(key, value);
    }

    public boolean setCrashlyticsCustomKey(String key, boolean value) {
        return NXPCrashlytics.getInstance().setCustomKey(key, value);
    }

    public boolean recordCrashlyticsException(Throwable throwable) {
        return NXPCrashlytics.getInstance().recordException(throwable);
    }

    // ---- options, locale, permissions, device ids, service info ----

    public void setOptions(NPOptions options) {
        NPOptionManager.getInstance().setOptions(options);
    }

    public NPOptions getOptions() {
        return NPOptionManager.getInstance().getOptions();
    }

    public void setCountry(NXLocale.COUNTRY country) {
        NXToyLocaleManager.getInstance().setCountry(country);
    }

    public NXLocale.COUNTRY getCountry() {
        return NXToyLocaleManager.getInstance().getCountry();
    }

    public String getCountryLetterCode() {
        return getCountry().getCountryCode();
    }

    public void setLocale(NXLocale.LOCALE locale) {
        NXToyLocaleManager.getInstance().setLocale(locale);
    }

    public NXLocale.LOCALE getLocale() {
        return NXToyLocaleManager.getInstance().getLocale();
    }

    public String getLocaleLetterCode() {
        return getLocale().getLocaleCode();
    }

    /**
     * The country the platform locates the device in, by the address it sees (result.country).
     */
    public void loadLocatedCountry(final NPListener listener) {
        post(new NXToyGetLocatedCountryRequest(), listener);
    }

    public void getCountryFromServer(NPListener listener) {
        loadLocatedCountry(listener);
    }

    public String getServiceKey() {
        return NXPApplicationConfigManager.getInstance().getServiceKey();
    }

    /**
     * Sets the service key ("serviceId:clientId:gameId") the SDK runs with; false if it isn't one.
     */
    public boolean setServiceKey(String serviceKey) {
        NXPToyApplicationConfig config = new NXPToyApplicationConfig(NXPApplicationManager.getInstance());
        if (!config.setServiceKey(serviceKey)) {
            return false;
        }
        NXPApplicationConfigManager.getInstance().setApplicationConfig(config);
        return true;
    }

    public String getServiceId() {
        return NXPApplicationConfigManager.getInstance().getServiceId();
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationaleMsg, NPRuntimePermissionListener listener) {
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, rationaleMsg, listener);
    }

    public void requestPermissions(Activity activity, NXPRequestPermissionInfo info, int requestCode, NPRuntimePermissionListener listener) {
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, info, requestCode, listener);
    }

    public String getUUID() {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }

    /**
     * The device's advertising id from Google Play services (result.adId, result.isLimitAdTrackingEnabled).
     */
    public void getAdvertisingId(NPListener listener) {
        NXAdsUtil.getAdvertisingId(NXPApplicationManager.getInstance().getApplicationContext(), listener);
    }

    public void getServiceInfo(NPListener listener) {
        post(new NXToyGetSvcInfoRequest(), listener);
    }

    /**
     * The device's public address, as the platform sees it (result.ip).
     */
    public void getPublicIP(NPListener listener) {
        post(new NXToyGetPublicIPRequest(), listener);
    }

    private static void post(NXToyRequest request, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                answer(listener, result);
            }
        });
    }

    // ---- overloads only a bridge uses ----

    /**
     * Nexon.com login with the id and password the game's own screen took.
     */
    public void NXLogin(Activity activity, String id, String pw, final NPListener listener) {
        ToyLog.d("NXLogin()");
        setActivity(activity);
        nexonCom().nexonComLogin(activity, id, pw == null ? new char[0] : pw.toCharArray(), NXToySessionManager.getInstance().getSession().copy(), new NPAuthListener() {
            @Override
            public void onResult(int code, String detail, Bundle data) {
                answer(listener, storeDialogLoginResult(data, NXToyRequestTag.Login));
            }
        });
    }

    /**
     * Unreal hands its result listener too; the results go where their requests said.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
        onActivityResult(activity, requestCode, resultCode, data);
    }

    private static void answer(final NPListener listener, final NXToyResult result) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
