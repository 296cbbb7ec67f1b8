/*
 * Gives the app one shared manager for Kakao account features: linking a Kakao account to the
 * logged-in session, checking and removing that link, reading profile and friend data, sending
 * invite messages and running guild chats. Apart from getInstance, the option accessors,
 * isConnectionSupported and startKakao, each public method first checks that NXPProviderManager
 * returns a provider that supports connection. It then chains asynchronous steps (a provider call,
 * a server check in validateKakaoConnection, and a request posted through NXToyRequestPostman) and
 * ends in one listener call. The options object, loaded from preferences and saved by setOptions,
 * controls the connect and disconnect popups, which run on the UI thread.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Process-wide entry point for Kakao social features. It holds no per-call state: every operation
 * looks up the Kakao provider again through NXPProviderManager, so a provider that becomes
 * available later is picked up without rebuilding this object, and a null provider turns each call
 * into an immediate UNSUPPORTED result.
 */
public class NXPKakaoSocialManager {

    /**
     * Popup configuration read by showConnectPopup and showDisconnectPopup each time they run. It
     * starts as a default NXPKakaoOptions, may be replaced by the JSON saved in the common
     * preferences when the singleton is built, and is replaced again by setOptions.
     */
    private NXPKakaoOptions options;

    /**
     * Holder class for lazy creation: the JVM initialises Singleton, and so runs the private
     * constructor and its preference read, only on the first call to getInstance, and does it once
     * even when several threads call at the same time.
     */
    private static class Singleton {
        private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();
    }

    /**
     * Returns the one instance held by Singleton. Every caller shares it, and with it the options
     * field.
     */
    public static NXPKakaoSocialManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Start-up hook: initialises the Kakao provider against the activity and then drops a stale
     * link. A missing provider only logs and returns, and the caller gets no callback either way.
     */
    public void startKakao(final Activity activity) {
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            return;
        }

        // The result code of initialize is not examined; validation below runs whether or not
        // initialisation reported success.
        kakaoProvider.initialize(activity, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle extraInfo) {
                // needGmsRefresh is false, so only the locally stored playerId is checked. If one
                // exists, validateKakaoConnection asks the server, and an INVALID_NPSN answer logs
                // the provider out. The listener is null, so the outcome is not reported anywhere.
                validateKakaoConnection(activity.getApplicationContext(), kakaoProvider, false, null);
            }
        });
    }

    /**
     * Private so that Singleton is the only creator. Options default first and are overwritten
     * only when the preference holds non-empty JSON that parses. If fromObject throws, the
     * assignment never happens and the defaults set on the first line stay in place.
     */
    private NXPKakaoSocialManager() {
        options = new NXPKakaoOptions();
        // Reads the JSON text written by setOptions. An empty string, which setOptions stores when
        // serialisation fails, is skipped by the isNotEmpty check below.
        String jsonOptions = NXToyCommonPreferenceController.getInstance().getKakaoOptions();
        if (NXStringUtil.isNotEmpty(jsonOptions)) {
            try {
                options = NXJsonUtil.fromObject(jsonOptions, NXPKakaoOptions.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the same instance that the popup methods read, not a copy. The shown code writes to
     * the preference store only in setOptions, so options changed through this reference are not
     * saved.
     */
    public NXPKakaoOptions getOptions() {
        return options;
    }

    /**
     * Replaces the options in memory first and then persists them. The in-memory value therefore
     * takes effect even if serialisation fails; in that case an empty string is stored and the
     * next process start falls back to default options.
     */
    public void setOptions(NXPKakaoOptions newOptions) {
        options = newOptions;

        // Controller 에 옵션 저장
        String jsonOptions = "";
        try {
            jsonOptions = NXJsonUtil.toJsonString(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToyLog.d("setKakaoOptions", "options", jsonOptions);
        // Written even when jsonOptions is still the empty string, which clears any earlier saved
        // options.
        NXToyCommonPreferenceController.getInstance().setKakaoOptions(jsonOptions);
    }

    /**
     * True only when a Kakao provider exists and reports that it supports connection. These are
     * the same two checks that each public operation below runs before doing any work.
     */
    public boolean isConnectionSupported() {
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        return kakaoProvider != null && kakaoProvider.isConnectionSupported();
    }

    /**
     * 카카오톡 계정과 NXSN 계정을 연동한다. 필요한 경우 팝업을 표시한다.<br>
     * 비 게스트 NXSN 계정이 로그인되어 있어야 한다. Login 성공 이후부터 사용 가능하다.
     */
    public void connect(final Activity activity, final NXPKakaoConnectionListener listener) {

        // Link flow: gate on provider, connection support and a non-guest session; ask
        // validateKakaoConnection with a fresh refresh; if the account is already linked, report
        // success at once; otherwise show the connect popup, log in to Kakao, check the new
        // playerId on the server, and link it, showing a reconnect popup when the server reports
        // INVALID_NPSN.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // A provider that exists but does not support connection gets its own error code,
        // KAKAO_CONNECTION_NOT_SUPPORTED, yet the same localized text as a missing provider.
        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 카카오계정과 연동이 가능한 NXSN 인지 체크
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        // The session type comes from NXToySessionManager. A type that isValidLoginType rejects
        // stops the flow with TOYSERVER_AUTH_NOT_VALID before any Kakao work starts.
        if (NXToyLoginType.isValidLoginType(loginType) == false) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localeManager.getString(R.string.npres_kakao_connect_failed)));
            }
            return;
        }

        // 게스트이면 연동 안됨.
        if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
            // Guest sessions are refused after the validity check. Unlike the other early exits,
            // this result also carries a fixed English errorDetail next to the localized
            // errorText.
            if (listener != null) {
                NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                result.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
                result.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
                result.errorDetail = "The guest account cannot use the SNS connection.";
                listener.onResult(result);
            }
            return;
        }

        // KAKAO 로그인 결과 콜백
        final NPAuthListener kakaoLoginListener = new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle extraInfo) {
                // Runs after kakaoProvider.login, once the user has confirmed the connect popup. A
                // failed login ends the flow. A user cancel (KAKAO_LOGIN_CANCELED) gets the
                // "canceled" text and any other code gets the "failed" text. Both keep the
                // provider message as errorDetail.
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        if (resultCode == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {
                            listener.onResult(new NXPKakaoConnectionResult(resultCode, localeManager.getString(R.string.npres_kakao_connect_canceled), resultMessage));
                        } else {
                            listener.onResult(new NXPKakaoConnectionResult(resultCode, localeManager.getString(R.string.npres_kakao_connect_failed), resultMessage));
                        }
                    }
                    return;
                }

                // 카카오톡 인증 성공한 playerId 검사
                final String playerId = extraInfo.getString("KEY_ID");
                // The identity values come from the login extras under the provider's keys.
                // playerId is what the server checks. memberKey and accessToken are only passed on
                // to linkKakaoIDtoNPSN and returned in the final result.
                final String memberKey = extraInfo.getString("KEY_MEMBER_KEY");
                final String accessToken = extraInfo.getString("KEY_ACCESSTOKEN");
                int loginType = NXToyLoginType.LoginTypeKakao.getValue();
                // Asks the server whether this Kakao playerId may be linked to the current
                // session, before any link is written.
                NXToyValidateLinkMemIDtoNPSNRequest request = new NXToyValidateLinkMemIDtoNPSNRequest(loginType, playerId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(final NXToyResult validateResult) {
                        ToyLog.d("/sdk/validateLinkMemIDtoNPSN.nx Kakao", "result", validateResult.toString());

                        // INVALID_NPSN does not end the flow: the user is asked through the
                        // reconnect popup whether to link anyway. Confirm calls linkKakaoIDtoNPSN
                        // with the same identity. Cancel logs out of Kakao and passes the popup's
                        // KAKAO_LOGIN_CANCELED result to the listener.
                        if (validateResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                            // NPSN 이 무효
                            showReconnectPopup(activity, new NPListener() {
                                @Override
                                public void onResult(NXToyResult reconnectResult) {
                                    // 재연동 취소
                                    if (reconnectResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                        // Logging out here drops the Kakao login made moments
                                        // earlier, so no signed-in Kakao account is left behind
                                        // without a matching link.
                                        kakaoProvider.logout(activity, null);
                                        if (listener != null) {
                                            NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                                            result.errorCode = reconnectResult.errorCode;
                                            result.errorText = reconnectResult.errorText;
                                            result.errorDetail = reconnectResult.errorDetail;
                                            listener.onResult(result);
                                        }
                                        return;
                                    }

                                    // 재연동
                                    linkKakaoIDtoNPSN(activity, kakaoProvider, playerId, memberKey, accessToken, listener);
                                }
                            });

                            // Returns at once. The popup callback now owns the rest of the flow,
                            // and falling through would start a second link request.
                            return;
                        } else if (validateResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // 기타 오류 - 기타 오류는 재연동 팝업없이 연동 처리만 후처리한다.

                            kakaoProvider.logout(activity, null);

                            // Any other validation error is passed to the listener unchanged after
                            // the Kakao logout above, without asking the user to reconnect.
                            if (listener != null) {
                                NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                                result.errorCode = validateResult.errorCode;
                                result.errorText = validateResult.errorText;
                                result.errorDetail = validateResult.errorDetail;
                                listener.onResult(result);
                            }
                            return;
                        }

                        // 신규 연동
                        linkKakaoIDtoNPSN(activity, kakaoProvider, playerId, memberKey, accessToken, listener);
                    }
                });
            }
        };

        // 카카오톡이 연동되어있는지 검사한다.
        // 카카오톡이 연동되어있지 않다면 NXSDK Server 에 요청하지 않고 연결 팝업을 표시한다.
        // 카카오톡이 연동되어 있다면 바로 카카오 로그인 검증을 서버에 요청한다.
        validateKakaoConnection(applicationContext, kakaoProvider, true, new NXPKakaoConnectionListener() {
            // First step of connect. Because needGmsRefresh is true, the provider refreshes the
            // local player before the server check, so a Kakao login that has expired counts as
            // not connected.
            @Override
            public void onResult(NXPKakaoConnectionResult validateConnectionResult) {
                // Already linked: the listener gets the validation result as it stands, filled
                // with npsn, playerId, memberKey and accessToken, and no popup or login happens.
                // Calling connect twice is therefore harmless.
                if (validateConnectionResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(validateConnectionResult);
                    }
                } else {
                    // 카카오톡이 연동되어있지 않거나 오류인 경우 카카오 "연결하기" 팝업을 띄운다.
                    showConnectPopup(activity, new NPListener() {
                        @Override
                        public void onResult(NXToyResult connectResult) {
                            // A non-success from the popup, KAKAO_LOGIN_CANCELED when the user
                            // cancels, is copied into a connection result. On success the flow
                            // continues with kakaoProvider.login, whose result arrives in
                            // kakaoLoginListener.
                            if (connectResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                if (listener != null) {
                                    NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                                    result.errorCode = connectResult.errorCode;
                                    result.errorText = connectResult.errorText;
                                    result.errorDetail = connectResult.errorDetail;
                                    listener.onResult(result);
                                }
                                return;
                            }

                            // 로그인 결과 콜백으로 카카오톡 로그인 결과를 전달받음
                            kakaoProvider.login(activity, kakaoLoginListener);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the link between the Kakao playerId and memberKey and the current session on the
     * server. Both the new-link and the reconnect paths of connect end here, so this is the single
     * place where a successful connection is reported.
     */
    private void linkKakaoIDtoNPSN(final Activity activity, final NXPKakao kakaoProvider, final String playerId, final String memberKey, final String accessToken, final NXPKakaoConnectionListener listener) {
        // The login type is always Kakao, and the request carries playerId and memberKey but not
        // the access token.
        NXToyLinkKakaoIDtoNPSNRequest request = new NXToyLinkKakaoIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), playerId, memberKey);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult linkResult) {
                ToyLog.d("/sdk/linkKakaoIDtoNPSN.nx", "result", linkResult.toString());

                // 카카오톡 연동 실패
                if (linkResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Login 후처리
                    kakaoProvider.logout(activity, null);

                    // On a failed link the Kakao session has already been logged out just above,
                    // and the listener gets the server's error fields as they are.
                    if (listener != null) {
                        NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                        result.errorCode = linkResult.errorCode;
                        result.errorText = linkResult.errorText;
                        result.errorDetail = linkResult.errorDetail;
                        listener.onResult(result);
                    }
                    return;
                }

                // 카카오톡 연동 성공
                Context applicationContext = activity.getApplicationContext();
                // Success shows a short localized toast even when no listener was given, so the
                // user sees the result in either case.
                NXToyLocaleManager manager = NXToyLocaleManager.getInstance(applicationContext);
                NXToastUtil.show(applicationContext, manager.getString(R.string.npres_kakao_connect_success), Toast.LENGTH_SHORT);

                // The npsn is read from the current session at completion time rather than from
                // the server response. accessToken is the one captured from the login extras.
                if (listener != null) {
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.result.npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                    connectionResult.result.playerId = playerId;
                    connectionResult.result.memberKey = memberKey;
                    connectionResult.result.accessToken = accessToken;
                    listener.onResult(connectionResult);
                }
            }
        });
    }

    /**
     * Asks the user to confirm before the Kakao login. All of the work runs inside runOnUiThread
     * because a dialog has to be built on the main thread, even when the caller is on a network
     * callback thread.
     */
    private void showConnectPopup(final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Options are read when the popup is about to be shown, so a setOptions call made
                // after connect started still takes effect here.
                NXPKakaoOptions.PopupOptions popupOptions = options.getConnectPopupOptions();

                // A disabled popup behaves like a confirm: SUCCESS goes straight to the listener
                // and the login proceeds with no dialog.
                if (popupOptions.isEnabled() == false) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    return;
                }

                Context applicationContext = activity.getApplicationContext();
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

                String title = popupOptions.getTitle();
                String message = popupOptions.getMessage();
                // Custom title and message are optional. A null or blank value falls back to the
                // localized default for each one separately, so a game can override only the
                // message, for example.
                if (NXStringUtil.isNullOrBlank(title)) {
                    title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
                }
                if (NXStringUtil.isNullOrBlank(message)) {
                    message = localeManager.getString(R.string.npres_kakao_connect_popup_message);
                }

                // Cancel reports KAKAO_LOGIN_CANCELED with the "canceled" text. connect copies
                // those fields into the result it gives its own caller.
                final NXClickListener cancelClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),  localeManager.getString(R.string.npres_kakao_connect_canceled)));
                    }
                };

                // Confirm reports SUCCESS with an empty message, the same result as a disabled
                // popup, so callers need not tell the two apart.
                final NXClickListener confirmClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    }
                };

                // The buttons use NXClickListener.onSwallowClick, and each one triggers exactly
                // one listener call with its own result.
                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelClickListener)
                        .setPositiveButton(localeManager.getString(R.string.confirm), confirmClickListener)
                        .show();
            }
        });
    }

    /**
     * Shown only when the server reports INVALID_NPSN during connect. Unlike the connect popup, it
     * ignores the options: it always appears and always uses the localized title and reconnect
     * message.
     */
    private void showReconnectPopup(final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context applicationContext = activity.getApplicationContext();
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

                String title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
                String message = localeManager.getString(R.string.npres_kakao_reconnect_popup_message);

                final NXClickListener cancelClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Cancel uses the same KAKAO_LOGIN_CANCELED code as the connect popup, so
                        // the caller of connect sees the same code whether the user refused the
                        // first or the second dialog.
                        listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),  localeManager.getString(R.string.npres_kakao_connect_canceled)));
                    }
                };

                final NXClickListener confirmClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    }
                };

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelClickListener)
                        .setPositiveButton(localeManager.getString(R.string.confirm), confirmClickListener)
                        .show();
            }
        });
    }

    /**
     * 카카오톡 계정과 NXSN 계정의 연동을 해제한다. 필요한 경우 팝업을 표시한다.<br>
     * 비 게스트 NXSN 계정이 로그인되어 있어야 한다. Login 성공 이후부터 사용 가능하다.
     */
    public void disconnect(final Activity activity, final NPListener listener) {
        // Unlink flow: the provider and support checks, then a confirmation popup, then a local
        // Kakao logout, and then the server unlink. The memberKey is captured before logout
        // because the logout clears the provider's current account.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // Every result from disconnect, error or success, is tagged with
        // NXToyRequestTag.DisconnectKakao so shared listeners can tell which call it answers.
        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // With no connected Kakao account there is nothing to unlink: the result is SUCCESS with
        // no popup and no server call, so disconnecting twice is harmless.
        if (kakaoProvider.isConnected() == false) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // The popup result decides everything. When the popup is disabled in options,
        // showDisconnectPopup reports SUCCESS at once and the flow continues without any dialog.
        showDisconnectPopup(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult disconnectResult) {

                // A cancel from the popup, KAKAO_LOGOUT_CANCELED with a localized text and the
                // DisconnectKakao tag, is passed on as it is.
                if (disconnectResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(disconnectResult);
                    }
                    return;
                }

                // Logout 을 하기전에 서버통신에 필요한 값들을 먼저 가져온다.
                final String memberKey = kakaoProvider.getCurrentMemberKey();

                // The logout result code is not examined. The server unlink request is sent with
                // the memberKey captured earlier whether or not the local logout succeeded.
                kakaoProvider.logout(applicationContext, new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Bundle extraInfo) {

                        // 서버에 카카오 연동해제 요청
                        NXToyUnlinkMemIDtoNPSNRequest request = new NXToyUnlinkMemIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), memberKey);
                        // Asks the server to remove the Kakao link for this memberKey. The login
                        // type is fixed to Kakao, as in connect.
                        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                ToyLog.d("/sdk/unlinkMemIDtoNPSN.nx Kakao", "result", result.toString());

                                // Server errors are wrapped in a new NXToyResult so that they
                                // carry the DisconnectKakao tag. The raw result from the postman
                                // may not have it.
                                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    if (listener != null) {
                                        listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.DisconnectKakao.getValue()));
                                    }
                                    return;
                                }

                                // A toast confirms success before the listener runs, the same as
                                // the success toast in linkKakaoIDtoNPSN.
                                NXToastUtil.show(applicationContext, localeManager.getString(R.string.npres_kakao_disconnect_success), Toast.LENGTH_SHORT);

                                if (listener != null) {
                                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Confirmation dialog for disconnect, driven by getDisconnectPopupOptions. It works like
     * showConnectPopup, but its results use the logout-cancel code and the DisconnectKakao request
     * tag.
     */
    private void showDisconnectPopup(final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NXPKakaoOptions.PopupOptions popupOptions = options.getDisconnectPopupOptions();

                // Disabled means confirmed. The SUCCESS sent here has no request tag, unlike the
                // confirm button below, and disconnect only reads its errorCode.
                if (popupOptions.isEnabled() == false) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    return;
                }

                Context applicationContext = activity.getApplicationContext();
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

                String title = popupOptions.getTitle();
                String message = popupOptions.getMessage();
                if (NXStringUtil.isNullOrBlank(title)) {
                    title = localeManager.getString(R.string.npres_kakao_disconnect_popup_title);
                }
                if (NXStringUtil.isNullOrBlank(message)) {
                    message = localeManager.getString(R.string.npres_kakao_disconnect_popup_message);
                }

                final NXClickListener cancelClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Cancel reports KAKAO_LOGOUT_CANCELED rather than the login-cancel code
                        // used by the connect popups, and disconnect passes it to its listener
                        // unchanged.
                        listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(), localeManager.getString(R.string.npres_kakao_disconnect_canceled), "", NXToyRequestTag.DisconnectKakao.getValue()));
                    }
                };

                final NXClickListener confirmClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
                    }
                };

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelClickListener)
                        .setPositiveButton(localeManager.getString(R.string.confirm), confirmClickListener)
                        .show();
            }
        });
    }

    /**
     * 카카오톡 계정 연동 여부를 확인한다.<br>
     * Login 성공 이후부터 사용 가능하다.
     */
    public void getConnectionStatus(Context context, final NXPKakaoConnectionStatusListener listener) {
        // Reports whether the current Kakao account is linked. Every path calls the listener
        // without a null check, so a listener is required. A refresh error, or the absence of a
        // Kakao user, is turned into a plain "not connected" rather than an error.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // Refreshes the local Kakao player first so that the check below uses current data. Then
        // validateKakaoConnection can skip its own refresh.
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle extraInfo) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // 카카오톡 연동 확인 진행 중 카카오톡 연결 사용자가 아닐 때는 정상 응답으로 처리함
                    if (resultCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                        // KAKAO_NOT_CONNECTED is a normal answer here. The listener gets the
                        // default-constructed result with no error fields copied in.
                        listener.onResult(new NXPKakaoConnectionStatusResult());
                    } else {
                        // Other refresh failures become an error with the "get user info failed"
                        // text and the provider message as detail.
                        listener.onResult(new NXPKakaoConnectionStatusResult(resultCode, localeManager.getString(R.string.npres_get_userinfo_fail), resultMessage));
                    }
                    return;
                }

                // needGmsRefresh is false because the player was refreshed just above. A stored
                // playerId leads straight to the server check.
                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult validateResult) {
                        int errorCode = validateResult.errorCode;

                        NXPKakaoConnectionStatusResult result = new NXPKakaoConnectionStatusResult();

                        // Folds the validation code into the status. SUCCESS sets isConnected.
                        // KAKAO_NOT_CONNECTED and INVALID_NPSN leave the default result, which
                        // means not linked; for INVALID_NPSN validateKakaoConnection has also
                        // logged out. Any other code is copied in as an error.
                        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                            case SUCCESS:
                                result.result.isConnected = true;
                                break;

                            case KAKAO_NOT_CONNECTED:
                            case INVALID_NPSN:
                                break;

                            default:
                                result.errorCode = validateResult.errorCode;
                                result.errorText = validateResult.errorText;
                                result.errorDetail = validateResult.errorDetail;
                                break;
                        }

                        listener.onResult(result);
                    }
                });
            }
        });
    }


    /**
     * 카카오톡 계정과 NXSN 계정이 연동되었을 경우, 카카오톡 계정에서 제공하는 사용자의 고유 식별자와 프로필 정보를 조회한다.<br>
     * Login 성공 이후부터 사용 가능하다.
     */
    public void getUserInfo(final Activity activity, final NXPKakaoUserInfoListener listener) {
        // Gets the Kakao profile from the provider and returns it only when the server confirms
        // that the account is linked to this session. The profile is fetched first and is dropped
        // if validation fails.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // The bundle is kept final so the validation callback below can turn it into the result
        // after the server answers.
        kakaoProvider.getUserInfo(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle userInfoBundle) {
                // Provider failure is reported with the localized "get user info failed" text. The
                // provider message is kept as detail.
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXPKakaoUserInfoResult(resultCode, localeManager.getString(R.string.npres_get_userinfo_fail), resultMessage));
                    return;
                }

                // A local check (no refresh) followed by the server check. Any non-success,
                // including KAKAO_NOT_CONNECTED when no playerId is stored, passes the validation
                // error fields to the listener unchanged.
                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult validateResult) {
                        if (validateResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPKakaoUserInfoResult result = new NXPKakaoUserInfoResult();
                            result.errorCode = validateResult.errorCode;
                            result.errorText = validateResult.errorText;
                            result.errorDetail = validateResult.errorDetail;
                            listener.onResult(result);
                            return;
                        }

                        NXPKakaoUserInfoResult result = new NXPKakaoUserInfoResult();
                        // The npsn in the returned profile is the current session's, read when
                        // validation completes. It is not taken from the Kakao data.
                        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                        NXPKakaoUserInfo userInfo = makeKakaoUserInfo(userInfoBundle, npsn);
                        result.result = userInfo;
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * 카카오톡 친구목록 중에 카카오톡 계정과 NXSN 계정이 연동된 친구 목록을 조회한다.<br>
     * Login 성공 이후부터 사용 가능하다.
     */
    public void getFriends(final Context context, final NXPKakaoFriendsListener listener) {
        // Returns the Kakao friends who are linked to game accounts. It loads the friend list from
        // the provider, confirms the caller's own link, asks the server for each friend playerId's
        // NPSNs, and keeps only friends with at least one. Every result carries the
        // GetKakaoFriends tag.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        // The friend bundle is kept final because it is read twice later: once to collect
        // playerIds, and once to build entries after the server answers.
        kakaoProvider.getFriends(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorText;
                    // KAKAO_NOT_KAKAOTALK_USER gets its own localized text. Every other provider
                    // failure gets the generic "get friends failed" text.
                    if (resultCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                        errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                    } else {
                        errorText = localeManager.getString(R.string.npres_get_friend_failed);
                    }
                    listener.onResult(new NXPKakaoFriendsResult(resultCode, errorText, resultMessage, NXToyRequestTag.GetKakaoFriends.getValue()));
                    return;
                }

                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult validateResult) {
                        if (validateResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
                            result.errorCode = validateResult.errorCode;
                            result.errorDetail = validateResult.errorDetail;
                            result.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                            // When the caller is not linked, the generic friends-failed text
                            // replaces the validation text, but the KAKAO_NOT_CONNECTED code and
                            // the detail are kept.
                            if (validateResult.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                                result.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                            } else {
                                result.errorText = validateResult.errorText;
                            }
                            listener.onResult(result);
                            return;
                        }

                        // Friends are Bundles under KEY_FRIEND_LIST. A missing or empty list
                        // answers at once with an empty friends list and no server call.
                        final ArrayList<Bundle> friends = bundle.getParcelableArrayList("KEY_FRIEND_LIST");
                        if (friends == null || friends.isEmpty()) {
                            final NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
                            result.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                            result.result.friends = new ArrayList<NXPKakaoUserInfo>();
                            listener.onResult(result);

                            return;
                        }

                        // playerId -> NPSNs 검색
                        List<String> playerIds = new ArrayList<String>();
                        // One playerId per friend, in list order. Friends without a KEY_ID add
                        // null entries, so the list size always equals the friend count, which the
                        // size check below relies on.
                        for (Bundle friendBundle : friends) {
                            String playerId = friendBundle.getString("KEY_ID");
                            playerIds.add(playerId);
                        }

                        // Asks the server which NPSNs belong to these Kakao playerIds, with the
                        // login type fixed to Kakao.
                        NXToyGetNPSNsRequest getNPsnRequest = new NXToyGetNPSNsRequest(NXToyLoginType.LoginTypeKakao.getValue(), playerIds);
                        NXToyRequestPostman.getInstance().postRequest(getNPsnRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult nxToyResult) {
                                ToyLog.d("/sdk/getNPSNs.nx Kakao", "result", nxToyResult.toString());

                                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    listener.onResult(new NXPKakaoFriendsResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
                                    return;
                                }

                                // On success the postman hands back an NXToyNPSNsResult for this
                                // request, which exposes both the flat NPSN list and the
                                // per-playerId map.
                                NXToyNPSNsResult getNPsnsResult = (NXToyNPSNsResult) nxToyResult;

                                // Keyed by Kakao playerId, with the NPSNs linked to that id as
                                // values. Despite its name, this map is the one used below to find
                                // each friend's NPSN.
                                Map<String, List<Long>> npSNsToPlayerIdMap = getNPsnsResult.result.linkWithSNS;
                                List<Long> npSNs = getNPsnsResult.result.npSNs;

                                final NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
                                result.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

                                // 카카오톡의 친구 목록 사이즈와 NPSN 리스트 사이즈가 일치해야한다.
                                if (npSNs.size() != friends.size()) {
                                    // The flat npSNs list must match the number of friends sent.
                                    // For example, 3 friends with 2 NPSNs returned fails with
                                    // KAKAO_GET_FRIENDS_FAILED and a localized mismatch text, and
                                    // no partial list is returned.
                                    result.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
                                    result.errorText = localeManager.getString(R.string.npres_mismatch_friend_size);
                                    listener.onResult(result);
                                    return;
                                }

                                // Built in the provider's friend order. Friends are skipped rather
                                // than reported, so the list can be shorter than the provider
                                // list.
                                List<NXPKakaoUserInfo> friendsList = new ArrayList<NXPKakaoUserInfo>();

                                // 카카오톡 친구 목록에 Game NPSN 를 붙인다.
                                for (Bundle friendBundle : friends) {
                                    String playerId = friendBundle.getString("KEY_ID");

                                    // A playerId absent from the map, or mapped to an empty list,
                                    // means no linked game account, and that friend is skipped.
                                    List<Long> tempNPSNList = npSNsToPlayerIdMap.get(playerId);
                                    if (tempNPSNList == null || tempNPSNList.isEmpty()) {
                                        continue;
                                    }

                                    // 첫 번째 NPSN 만 사용한다.
                                    long tempNPSN = tempNPSNList.get(0);

                                    // Only the first NPSN is used: a playerId mapped to [101, 205]
                                    // yields one entry with npsn 101.
                                    NXPKakaoUserInfo friendUserInfo = makeKakaoUserInfo(friendBundle, tempNPSN);
                                    friendsList.add(friendUserInfo);
                                }

                                // totalCount is the number of linked friends kept, not the
                                // provider's friend count, and hasNext is always false because the
                                // whole list is returned in one page.
                                result.result.friends = friendsList;
                                result.result.totalCount = friendsList.size();
                                result.result.hasNext = false;

                                listener.onResult(result);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 앱을 이용하는 카카오톡 친구 중 초대가 가능한 친구 목록을 반환한다.<br>
     * Login 성공 이후부터 사용 가능하다.
     */
    public void getInvitableFriends(final Context context, final int offset, final int limit, final NXPKakaoFriendsListener listener) {
        // Pages through friends who can be invited. offset and limit go to the provider unchanged.
        // Unlike getFriends there is no server NPSN lookup, so every returned friend is included,
        // and each result carries the GetKakaoInvitableFriends tag.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
            return;
        }

        // offset and limit are final because the validation callback later uses them to compute
        // hasNext.
        kakaoProvider.getInvitableFriends(applicationContext, offset, limit, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorText;
                    if (resultCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                        errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                    } else {
                        errorText = localeManager.getString(R.string.npres_get_friend_failed);
                    }
                    listener.onResult(new NXPKakaoFriendsResult(resultCode, errorText, resultMessage, NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
                    return;
                }

                // Validation here only gates the call on the caller's own link. Failures map
                // KAKAO_NOT_CONNECTED to the generic friends-failed text, the same as getFriends.
                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult validateResult) {
                        if (validateResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
                            result.errorCode = validateResult.errorCode;
                            result.errorDetail = validateResult.errorDetail;
                            result.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
                            if (validateResult.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                                result.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                            } else {
                                result.errorText = validateResult.errorText;
                            }
                            listener.onResult(result);
                            return;
                        }

                        final ArrayList<Bundle> friends = bundle.getParcelableArrayList("KEY_FRIEND_LIST");
                        // The total comes from KEY_INVITABLE_FRIENDS_COUNT and defaults to 0 if
                        // the key is absent, which makes hasNext false.
                        int totalCount = bundle.getInt("KEY_INVITABLE_FRIENDS_COUNT", 0);
                        // More pages exist while the end of this page is below the total. For
                        // example, offset 0, limit 20, total 45 gives 20 < 45, so true; offset 40,
                        // limit 20 gives 60 < 45, so false.
                        boolean hasNext = (offset + limit) < totalCount;

                        final NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
                        result.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
                        result.result.totalCount = totalCount;
                        result.result.hasNext = hasNext;
                        result.result.friends = new ArrayList<NXPKakaoUserInfo>();

                        // An empty page still reports totalCount and hasNext, because they were
                        // set on the result before this check.
                        if (friends == null || friends.isEmpty()) {
                            listener.onResult(result);
                            return;
                        }

                        // 반환 데이터를 NXPKakaoUserInfo에 넣어줌
                        for (Bundle friendBundle : friends) {
                            // Invitable friends have no game account lookup, so their npsn is 0 in
                            // every entry.
                            result.result.friends.add(makeKakaoUserInfo(friendBundle, 0));
                        }

                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * 카카오톡 메시지 수신 설정 화면을 표시한다. Login 성공 이후부터 사용 가능하다.
     */
    public void showKakaoMessageSettings(final Activity activity, final NXPKakaoMessageSettingsListener listener) {
        // Opens the Kakao message-receive settings screen and returns whether messages are
        // allowed. It requires a refreshed Kakao session that the server confirms is linked. A
        // null listener is accepted, and the screen still opens.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // needGmsRefresh is true, so a Kakao login that has expired is found before the settings
        // screen is opened.
        validateKakaoConnection(applicationContext, kakaoProvider, true, new NXPKakaoConnectionListener() {
            @Override
            public void onResult(NXPKakaoConnectionResult validateResult) {
                if (validateResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // With no listener there is nothing to report, so validation failures end
                    // silently.
                    if (listener == null) {
                        return;
                    }

                    // 예외처리
                    String errorText;
                    // KAKAO_NOT_CONNECTED and KAKAO_GET_USERINFO_FAILED are given the
                    // settings-specific failure text. Other codes keep the validation text. The
                    // code and detail are always kept.
                    if (validateResult.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                            validateResult.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                        errorText = localeManager.getString(R.string.npres_kakao_message_settings_failed);
                    } else {
                        errorText = validateResult.errorText;
                    }

                    NXPKakaoMessageSettingsResult result = new NXPKakaoMessageSettingsResult();
                    result.errorCode = validateResult.errorCode;
                    result.errorText = errorText;
                    result.errorDetail = validateResult.errorDetail;
                    listener.onResult(result);
                    return;
                }

                // The settings screen is shown on the original activity, not the application
                // context, because it needs a UI host.
                kakaoProvider.showKakaoMessageSettings(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, final Bundle userInfoBundle) {
                        // The screen has already done its work. Without a listener the result is
                        // dropped.
                        if (listener == null) {
                            return;
                        }

                        if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                            String errorText;
                            if (resultCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                                errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                            } else {
                                errorText = localeManager.getString(R.string.npres_kakao_message_settings_failed);
                            }

                            listener.onResult(new NXPKakaoMessageSettingsResult(resultCode, errorText, resultMessage));
                            return;
                        }

                        NXPKakaoMessageSettingsResult result = new NXPKakaoMessageSettingsResult();
                        // The allowed flag is read from KEY_IS_ALLOWED_MESSAGE. Bundle.getBoolean
                        // returns false when the key is missing.
                        result.result.isAllowedMessage = userInfoBundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * 카카오톡 친구에게 게임 초대 메시지를 전송한다. Login 성공 이후부터 사용 가능하다.
     */
    public void sendInviteMessage(final Activity activity, final String memberKey, final String templateId, final Map<String, String> templateArgs, final NPListener listener) {
        // Sends a template invite to the friend with the given memberKey. Every result carries the
        // SendKakaoInviteMessage tag. On success it logs the invite and shows a toast. On failure
        // the user sees an alert, and the listener is called only after the user confirms it.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error), "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        // Requires a refreshed Kakao session that the server confirms is linked before anything is
        // sent.
        validateKakaoConnection(applicationContext, kakaoProvider, true, new NXPKakaoConnectionListener() {
            @Override
            public void onResult(NXPKakaoConnectionResult validateResult) {
                if (validateResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Without a listener, validation failures are dropped silently, and no alert
                    // is shown for them.
                    if (listener == null) {
                        return;
                    }

                    // 커스텀 예외처리
                    if (validateResult.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                            validateResult.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                        // A missing Kakao link or a failed user-info lookup is reported with the
                        // invite-specific failure text. The detail is cleared to an empty string.
                        listener.onResult(new NXToyResult(validateResult.errorCode, localeManager.getString(R.string.npres_kakao_send_invite_message_failed), "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    } else {
                        // Other validation errors reuse the validation result object. Only its
                        // request tag is changed, so the server's text and detail reach the caller
                        // as they are.
                        validateResult.requestTag = NXToyRequestTag.SendKakaoInviteMessage.getValue();
                        listener.onResult(validateResult);
                    }

                    return;
                }

                // templateId and templateArgs go to the provider unchanged. The callback bundle
                // may be null, which the personName default below covers.
                kakaoProvider.sendInviteMessage(memberKey, templateId, templateArgs, new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Bundle bundle) {
                        // The recipient's name is used in the success toast and in two of the
                        // error messages. It stays empty when the provider returns no bundle.
                        String personName = "";
                        if (bundle != null) {
                            personName = bundle.getString("KEY_PERSON_NAME");
                        }

                        // 초대 메시지 전송 성공
                        if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // nxlog 전송
                            sendInviteLog(kakaoProvider, memberKey);

                            // 닉네임과 함께 초대 메시지 전송 성공 토스트 출력
                            String successMsg = String.format(localeManager.getString(R.string.npres_kakao_send_invite_message_success), personName);
                            // The localized success text is a format string that takes the
                            // recipient name, so a translation must keep exactly one string
                            // placeholder.
                            NXToastUtil.show(applicationContext, successMsg, Toast.LENGTH_SHORT);

                            if (listener != null) {
                                listener.onResult(new NXToyResult(resultCode, "", "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                            }
                            return;
                        }

                        /**
                         *  오류에 따른 유저 팝업 노출 및 결과
                         */

                        // 오류에 따른 알림 팝업 메시지
                        String popupTitle;
                        String popupMessage;

                        // Chooses the alert text for the failure. Daily and monthly limits and
                        // disabled message settings have their own title and message (monthly and
                        // disabled include the recipient name). Every other code,
                        // KAKAO_NOT_KAKAOTALK_USER included, gets the generic failure popup.
                        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(resultCode)) {
                            case KAKAO_EXCEED_DAILY_USAGE:
                                popupTitle = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_title);
                                popupMessage = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_message);
                                break;

                            case KAKAO_EXCEED_MONTHLY_USAGE:
                                popupTitle = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_title);
                                popupMessage = String.format(localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_message), personName);
                                break;

                            case KAKAO_MESSAGE_SETTING_DISABLE:
                                popupTitle = localeManager.getString(R.string.npres_kakao_message_setting_disable_title);
                                popupMessage = String.format(localeManager.getString(R.string.npres_kakao_message_setting_disable_message), personName);
                                break;

                            default:
                                popupTitle = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_title);
                                popupMessage = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_message);
                                break;
                        }

                        // The listener waits until the user presses confirm on the alert, so
                        // callers do not get a result while the dialog is still up.
                        showAlertDialog(activity, popupTitle, popupMessage, new NPListener() {
                            @Override
                            public void onResult(NXToyResult nxToyResult) {
                                String errorText;

                                // A second mapping, for the listener's errorText. Daily and
                                // monthly limits share one text, and KAKAO_NOT_KAKAOTALK_USER gets
                                // its own text here even though its alert was the generic one. The
                                // provider message is kept as detail.
                                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(resultCode)) {
                                    case KAKAO_EXCEED_DAILY_USAGE:
                                    case KAKAO_EXCEED_MONTHLY_USAGE:
                                        errorText = localeManager.getString(R.string.npres_kakao_exceed_invite_usage);
                                        break;

                                    case KAKAO_MESSAGE_SETTING_DISABLE:
                                        errorText = localeManager.getString(R.string.npres_kakao_message_setting_disable);
                                        break;

                                    case KAKAO_NOT_KAKAOTALK_USER:
                                        errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                                        break;

                                    default:
                                        errorText = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
                                        break;
                                }
                                if (listener != null) {
                                    listener.onResult(new NXToyResult(resultCode, errorText, resultMessage, NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Records a sent invite in NXLog under event TOY_KakaoInvite. The sender's playerId and
     * memberKey are read from the provider at send time, and receiver is the memberKey the invite
     * was sent to.
     */
    private void sendInviteLog(NXPKakao kakaoProvider, String receiver) {
        String senderPlayerId = kakaoProvider.getCurrentPlayerId();
        String senderMemberKey = kakaoProvider.getCurrentMemberKey();

        // The three properties are serialised as a JSON object string, which is the form sendNXLog
        // takes here.
        HashMap<String, String> nxLogProperty = new HashMap<String, String>();

        nxLogProperty.put("receivermemberkey", receiver);
        nxLogProperty.put("sendermemberkey", senderMemberKey);
        nxLogProperty.put("senderplayerid", senderPlayerId);

        NXLog.getInstance().sendNXLog("TOY_KakaoInvite", NXJsonUtil.toJsonString(nxLogProperty));
    }

    /**
     * 확인 버튼만 있는 알림팝업을 띄움
     */
    private void showAlertDialog(final Activity activity, final String popupTitle, final String popupMessage, final NPListener listener) {
        // Builds the dialog on the UI thread because it may be called from a server or provider
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context applicationContext = activity.getApplicationContext();
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

                // Confirm reports SUCCESS with an empty message. Callers use this only as a signal
                // that the user closed the alert, and they ignore its contents.
                final NXClickListener confirmClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(),  ""));
                    }
                };

                // There is no negative button, so confirm is the only button that calls the
                // listener.
                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
                builder.setTitle(popupTitle)
                        .setMessage(popupMessage)
                        .setPositiveButton(localeManager.getString(R.string.confirm), confirmClickListener)
                        .show();
            }
        });
    }

    /**
     * Gets the user's consent to share the Kakao nickname before a guild chat is created or
     * joined. Consent is kept by the provider, so the dialog appears only until the user confirms
     * it once.
     */
    private void showNicknameAgreementPopup(final Activity activity, final NXPKakao kakaoProvider, final NPAuthListener listener) {
        // Already agreed: SUCCESS is reported at once on the calling thread with a null bundle,
        // and no UI work is done.
        if (kakaoProvider.isNicknameUsageAgreed()) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Context applicationContext = activity.getApplicationContext();
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

                String title = localeManager.getString(R.string.npres_kakao_nickname_agreement_title);
                String message = localeManager.getString(R.string.npres_kakao_nickname_agreement_message);
                String confirmText = localeManager.getString(R.string.npres_kakao_nickname_agreement_confirm);
                String cancelText = localeManager.getString(R.string.npres_cancel);

                final NXClickListener cancelClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Cancel reports KAKAO_NICKNAME_AGREEMENT_CANCELED with an empty message.
                        // The guild chat callers turn this into their own localized "agreement
                        // canceled" text.
                        listener.onResult(NXToyErrorCode.KAKAO_NICKNAME_AGREEMENT_CANCELED.getCode(), "", null);
                    }
                };

                final NXClickListener confirmClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Consent is saved before the callback runs, so a chained call made inside
                        // the listener already sees isNicknameUsageAgreed as true.
                        kakaoProvider.setNicknameUsageAgreed();
                        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                    }
                };

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(cancelText, cancelClickListener)
                        .setPositiveButton(confirmText, confirmClickListener)
                        .show();
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방을 생성한다.<br>
     * Response : NXPCreateKakaoGuildChatResult
     */
    public void createGuildChat(final Activity activity, final String guildId, final String guildName, final String nickname, final String worldId, final String guildImageUrl, final String guildDesc, final String profileImageUrl, final NXPCreateKakaoGuildChatListener listener) {
        // Creates a guild chat. It refreshes the Kakao player to get a current playerId, asks for
        // nickname consent, and then sends the server request, which may in turn ask for guild
        // chat consent once and retry.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // A failed refresh ends the flow with the create-specific failure text and the
                    // provider message as detail.
                    if (listener != null) {
                        listener.onResult(new NXPCreateKakaoGuildChatResult(resultCode, localeManager.getString(R.string.npres_kakao_create_guild_chat_failed), resultMessage));
                    }
                    return;
                }

                // The playerId sent to the server comes from the freshly refreshed bundle, not
                // from the provider's cached value.
                final String playerID = bundle.getString("KEY_ID");

                // 닉네임 공유 동의
                showNicknameAgreementPopup(activity, kakaoProvider, new NPAuthListener() {
                    // This inner callback's parameters hide the outer resultCode, resultMessage
                    // and bundle. Only the captured playerID is carried into the request.
                    @Override
                    public void onResult(int resultCode, String resultMessage, Bundle bundle) {

                        // 유저가 팝업을 취소한 경우
                        if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // A nickname-consent cancel is reported with its own localized text.
                            // No server request is made.
                            if (listener != null) {
                                listener.onResult(new NXPCreateKakaoGuildChatResult(resultCode, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), resultMessage));
                            }
                            return;
                        }

                        // 카카오 채팅방 생성 요청
                        createGuildChat(activity, kakaoProvider, guildId, playerID, guildName, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl, true, listener);
                    }
                });
            }
        });
    }

    // 카카오 채팅방 생성 요청
    private void createGuildChat(final Activity activity, final NXPKakao kakaoProvider, final String guildId, final String playerId, final String guildName, final String nickname, final String worldId, final String guildImageUrl, final String guildDesc, final String profileImageUrl, final boolean showGuildChatAgreement, final NXPCreateKakaoGuildChatListener listener) {
        // Runs the server request for guild chat creation. showGuildChatAgreement is true on the
        // first call and false on the retry, so the Kakao guild chat consent screen can appear at
        // most once for each public call.
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        // The request constructor takes guildName before playerId, unlike this method's own
        // parameter order, so arguments must be passed in this exact order.
        NXPCreateKakaoGuildChatRequest request = new NXPCreateKakaoGuildChatRequest(guildId, guildName, playerId, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {

                ToyLog.d("/sdk/createKakaoGuildChat.nx", "result", nxToyResult.toString());

                // KAKAO_SERVER_NO_PERMISSION on the first attempt shows Kakao's guild chat consent
                // screen. A confirm resends the same request with showGuildChatAgreement false, so
                // a second NO_PERMISSION is treated as an ordinary error.
                if (showGuildChatAgreement && nxToyResult.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                    kakaoProvider.showGuildChatAgreement(activity, new NPAuthListener() {
                        @Override
                        public void onResult(int resultCode, String resultMessage, Bundle bundle) {
                            // A refused or failed consent is reported with the consent-canceled
                            // text or the create-failed text, depending on whether the code is
                            // KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.
                            if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                                if (listener == null) {
                                    return;
                                }

                                String errorText;
                                if (resultCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                                    errorText = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                                } else {
                                    errorText = localeManager.getString(R.string.npres_kakao_create_guild_chat_failed);
                                }

                                NXPCreateKakaoGuildChatResult result = new NXPCreateKakaoGuildChatResult();
                                result.errorCode = resultCode;
                                result.errorText = errorText;
                                result.errorDetail = resultMessage;
                                listener.onResult(result);
                                return;
                            }

                            // 서비스 동의에 성공했다면 한 번 더 요청
                            createGuildChat(activity, kakaoProvider, guildId, playerId, guildName, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl, false, listener);
                        }
                    });
                    return;
                }

                // The server result is used as the typed create result so that its fields reach
                // the caller unchanged, on both the error and the success paths below.
                NXPCreateKakaoGuildChatResult result = (NXPCreateKakaoGuildChatResult) nxToyResult;

                // 유저정보 불일치 시
                if (nxToyResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    // INVALID_NPSN is returned to the listener without an alert, so the caller can
                    // handle the account mismatch itself.
                    if (listener != null) {
                        listener.onResult(result);
                    }
                    return;
                }

                // Any other server error shows the shared Kakao error alert first. The original
                // result reaches the listener only after the user confirms it.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    final String popupTitle = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                    final String popupMessage = localeManager.getString(R.string.npres_kakao_common_error_popup_message);

                    showAlertDialog(activity, popupTitle, popupMessage, new NPListener() {
                        @Override
                        public void onResult(NXToyResult nxToyResult) {
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                    return;
                }

                // On success errorText and errorDetail are cleared, so callers see empty strings
                // whatever text the server sent with its success code.
                if (listener != null) {
                    result.errorText = "";
                    result.errorDetail = "";
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방에 참여한다.<br>
     * Request : guildId, nickname, profileImageUrl 등을 입력해야 함 (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void joinGuildChat(final Activity activity, final String guildId, final String nickname, final String worldId, final String profileImageUrl, final NPListener listener) {
        // Joins a guild chat. It uses the same chain as createGuildChat: refresh the player, ask
        // for nickname consent, then send a server request that can show Kakao's guild chat
        // consent and retry once.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPJoinKakaoGuildChatResult(resultCode, localeManager.getString(R.string.npres_kakao_join_guild_chat_failed), resultMessage));
                    }
                    return;
                }

                // playerID comes from the refreshed bundle and is captured for the request made
                // after the consent dialog.
                final String playerID = bundle.getString("KEY_ID");

                // 닉네임 공유 동의
                showNicknameAgreementPopup(activity, kakaoProvider, new NPAuthListener() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Bundle bundle) {

                        // 유저가 팝업을 취소한 경우
                        if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                            if (listener != null) {
                                // A nickname-consent cancel is reported with its own text, and no
                                // server request is made.
                                listener.onResult(new NXPJoinKakaoGuildChatResult(resultCode, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), resultMessage));
                            }
                            return;
                        }

                        // 카카오 채팅방 참여 요청
                        joinGuildChat(activity, kakaoProvider, guildId, playerID, nickname, worldId, profileImageUrl, true, listener);
                    }
                });
            }
        });
    }

    // 카카오 채팅방 참여 요청
    private void joinGuildChat(final Activity activity, final NXPKakao kakaoProvider, final String guildId, final String playerId, final String nickname, final String worldId, final String profileImageUrl, final boolean showGuildChatAgreement, final NPListener listener) {
        // Runs the join request. The boolean limits the guild chat consent screen to one showing
        // for each public call, the same as in private createGuildChat.
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        // The request takes playerId first and then guildId, which differs from this method's
        // parameter order.
        NXPJoinKakaoGuildChatRequest request = new NXPJoinKakaoGuildChatRequest(playerId, guildId, nickname, worldId, profileImageUrl);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult responseResult) {

                ToyLog.d("/sdk/joinKakaoGuildChat.nx", "result", responseResult.toString());

                // On the first NO_PERMISSION response, a confirm on the consent screen resends the
                // join once with showGuildChatAgreement false.
                if (showGuildChatAgreement && responseResult.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                    kakaoProvider.showGuildChatAgreement(activity, new NPAuthListener() {
                        @Override
                        public void onResult(int resultCode, String resultMessage, Bundle bundle) {
                            if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                                if (listener == null) {
                                    return;
                                }

                                String errorText;
                                if (resultCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                                    errorText = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                                } else {
                                    errorText = localeManager.getString(R.string.npres_kakao_join_guild_chat_failed);
                                }

                                NXPJoinKakaoGuildChatResult result = new NXPJoinKakaoGuildChatResult();
                                result.errorCode = resultCode;
                                result.errorText = errorText;
                                result.errorDetail = resultMessage;
                                listener.onResult(result);
                                return;
                            }

                            // 서비스 동의에 성공했다면 한 번 더 요청
                            joinGuildChat(activity, kakaoProvider, guildId, playerId, nickname, worldId, profileImageUrl, false, listener);
                        }
                    });
                    return;
                }

                // 유저정보 불일치 시
                if (responseResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    // INVALID_NPSN goes to the listener with no alert, so the caller can deal with
                    // the account mismatch.
                    if (listener != null) {
                        listener.onResult(responseResult);
                    }
                    return;
                }

                // Other errors show the shared alert first. responseResult is final so the alert
                // callback can pass it on unchanged.
                if (responseResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    final String popupTitle = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                    final String popupMessage = localeManager.getString(R.string.npres_kakao_common_error_popup_message);

                    showAlertDialog(activity, popupTitle, popupMessage, new NPListener() {
                        @Override
                        public void onResult(NXToyResult nxToyResult) {
                            if (listener != null) {
                                listener.onResult(responseResult);
                            }
                        }
                    });
                    return;
                }

                // Success clears errorText and errorDetail on the server result before handing it
                // on.
                if (listener != null) {
                    responseResult.errorText = "";
                    responseResult.errorDetail = "";
                    listener.onResult(responseResult);
                }
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방을 나간다.<br>
     * Request : guildId 등을 입력해야 함 (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void leaveGuildChat(final Context context, final String guildId, final String worldId, final NPListener listener) {
        // Leaves a guild chat. It refreshes the Kakao player for a current playerId and sends one
        // server request. There is no consent dialog or error alert, so server errors reach the
        // listener as they are.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPLeaveKakaoGuildChatResult(resultCode, localeManager.getString(R.string.npres_kakao_leave_guild_chat_failed), resultMessage));
                    }
                    return;
                }

                // The server identifies the leaving member by this refreshed playerId. No nickname
                // consent is needed to leave.
                final String playerID = bundle.getString("KEY_ID");

                // 카카오 채팅방 나가기 요청
                NXPLeaveKakaoGuildChatRequest request = new NXPLeaveKakaoGuildChatRequest(playerID, guildId, worldId);
                // Only the request's log tag is local. The server result is passed on without
                // mapping its error codes.
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {

                        ToyLog.d("/sdk/leaveKakaoGuildChat.nx", "result", nxToyResult.toString());

                        // Without a listener the result is dropped after logging. The request has
                        // still been sent.
                        if (listener != null) {

                            // Only success has its texts cleared. Failures keep the server's
                            // errorText and errorDetail.
                            if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                nxToyResult.errorText = "";
                                nxToyResult.errorDetail = "";
                            }

                            listener.onResult(nxToyResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방을 삭제한다.<br>
     * Request : guildId 등을 입력해야 함 (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void deleteGuildChat(final Context context, final String guildId, final String worldId, final NPListener listener) {
        // Deletes a guild chat with the same refresh-then-request chain as leaveGuildChat. It has
        // no consent step, and server results go straight to the listener.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPDeleteKakaoGuildChatResult(resultCode, localeManager.getString(R.string.npres_kakao_delete_guild_chat_failed), resultMessage));
                    }
                    return;
                }

                // The deleting user is identified by the refreshed Kakao playerId, together with
                // guildId and worldId.
                final String playerID = bundle.getString("KEY_ID");

                // 카카오 채팅방 삭제 요청
                NXPDeleteKakaoGuildChatRequest request = new NXPDeleteKakaoGuildChatRequest(playerID, guildId, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {

                        ToyLog.d("/sdk/deleteKakaoGuildChat.nx", "result", nxToyResult.toString());

                        // Success has its texts cleared, and failures are passed on with the
                        // server's error fields unchanged.
                        if (listener != null) {
                            if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                nxToyResult.errorText = "";
                                nxToyResult.errorDetail = "";
                            }

                            listener.onResult(nxToyResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방 프로필을 변경한다.<br>
     * Request : nickname, profileImageUrl 등을 입력해야 함 (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void updateGuildChatProfile(final Context context, final String guildId, final String nickname, final String worldId, final String profileImageUrl, final NPListener listener) {
        // Changes this user's nickname and profile image in a guild chat. It refreshes the player
        // and sends one request. Unlike create and join, it does not ask for nickname consent.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(resultCode, localeManager.getString(R.string.npres_kakao_update_guild_chat_profile_failed), resultMessage));
                    }
                    return;
                }

                // The profile owner is the refreshed Kakao playerId. nickname and profileImageUrl
                // come from the caller unchanged.
                final String playerID = bundle.getString("KEY_ID");

                // 카카오 채팅방 프로필 변경 요청
                NXPUpdateKakaoGuildChatProfileRequest request = new NXPUpdateKakaoGuildChatProfileRequest(playerID, guildId, nickname, worldId, profileImageUrl);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {

                        ToyLog.d("/sdk/updateKakaoGuildChatProfile.nx", "result", nxToyResult.toString());

                        // Success clears the texts, and server errors are passed through
                        // unchanged.
                        if (listener != null) {
                            if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                nxToyResult.errorText = "";
                                nxToyResult.errorDetail = "";
                            }

                            listener.onResult(nxToyResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방에 사용자가 지정한 텍스트를 길드 메시지로 전송한다.<br>
     * Request : message, iconImageUrl 등을 입력해야 함 (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void sendGuildChatFeedMessage(final Context context, final String guildId, final String message, final String iconImageUrl, final String worldId, final NPListener listener) {
        // Posts a free-text feed message with an icon to a guild chat. It refreshes the player,
        // sends one request, and passes the server result back with no alert.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(resultCode, localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), resultMessage));
                    }
                    return;
                }

                // The sender is the refreshed Kakao playerId. message and iconImageUrl are
                // forwarded without checks.
                final String playerID = bundle.getString("KEY_ID");

                // 카카오 채팅방에 메세지 전송 요청
                NXPSendFeedMessageToKakaoGuildChatRequest request = new NXPSendFeedMessageToKakaoGuildChatRequest(playerID, guildId, message, iconImageUrl, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {

                        ToyLog.d("/sdk/sendFeedMessageToKakaoGuildChat.nx", "result", nxToyResult.toString());

                        // Success clears the texts, and failures keep the server's error fields.
                        if (listener != null) {
                            if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                nxToyResult.errorText = "";
                                nxToyResult.errorDetail = "";
                            }

                            listener.onResult(nxToyResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방에 템플릿 길드 메시지를 보낸다.<br>
     * Request : templateId, templateArgs 등을 입력해야 함 (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void sendGuildChatTemplateMessage(final Context context, final String guildId, final String templateId, final Map<String, String> templateArgs, final String worldId, final NPListener listener) {
        // Posts a template message to a guild chat. It works like the feed message but passes
        // templateId and templateArgs, and it uses the same refresh failure text as the feed
        // message.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(resultCode, localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), resultMessage));
                    }
                    return;
                }

                // The sender is the refreshed Kakao playerId. The template arguments map is
                // forwarded as it is.
                final String playerID = bundle.getString("KEY_ID");

                // 카카오 채팅방에 메세지 전송 요청
                NXPSendTemplateMessageToKakaoGuildChatRequest request = new NXPSendTemplateMessageToKakaoGuildChatRequest(playerID, guildId, templateId, templateArgs, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {

                        ToyLog.d("/sdk/sendTemplateMessageToKakaoGuildChat.nx", "result", nxToyResult.toString());

                        // Success clears the texts, and failures keep the server's error fields.
                        if (listener != null) {
                            if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                nxToyResult.errorText = "";
                                nxToyResult.errorDetail = "";
                            }

                            listener.onResult(nxToyResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Feature : 카카오 길드 채팅방에서 특정사용자를 퇴출한다.<br>
     * Request : NPSN (NPSN 유저와 카카오 유저가 연결되어있어야 함)<br>
     * Response : 에러코드 반환
     */
    public void removeGuildChatUser(final Context context, final String npsn, final String guildId, final String worldId, final NPListener listener) {
        // Removes another member from a guild chat. The target is given by npsn as a string and
        // the requester is the refreshed Kakao playerId. One server request follows, and its
        // result goes to the listener.
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakaoProvider == null) {
            ToyLog.d("Kakao Provider is not supported.");
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (kakaoProvider.isConnectionSupported() == false) {
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // 업데이트된 유저 정보 받아오기
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, final Bundle bundle) {

                // 유저 정보 갱신 오류
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPRemoveKakaoGuildChatUserResult(resultCode, localeManager.getString(R.string.npres_kakao_remove_guild_chat_user_failed), resultMessage));
                    }
                    return;
                }

                // This is the requester's own playerId. The member being removed is the npsn
                // parameter.
                final String requestPlayerId = bundle.getString("KEY_ID");

                // 카카오 채팅방에서 퇴출 요청
                NXPKickFromKakaoGuildChatRequest request = new NXPKickFromKakaoGuildChatRequest(requestPlayerId, npsn, guildId, worldId);
                // The request takes the requester's playerId, the target npsn, guildId and
                // worldId, in that order.
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {

                        ToyLog.d("/sdk/kickFromKakaoGuildChat.nx", "result", nxToyResult.toString());

                        // Success clears the texts, and failures keep the server's error fields.
                        if (listener != null) {
                            if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                nxToyResult.errorText = "";
                                nxToyResult.errorDetail = "";
                            }

                            listener.onResult(nxToyResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks that the Kakao account known to the provider is linked to the current session. With
     * needGmsRefresh true it refreshes the Kakao player first. With false it trusts the stored
     * playerId. Either way, a present account is confirmed by the server, and success returns
     * npsn, playerId, memberKey and accessToken.
     */
    private void validateKakaoConnection(final Context applicationContext, final NXPKakao kakaoProvider, boolean needGmsRefresh, final NXPKakaoConnectionListener listener) {

        // A shared continuation, fed either by the provider refresh or by the local check at the
        // end of this method. It does not read its bundle, so the null bundle from the local path
        // is fine.
        final NPAuthListener validateResultListener = new NPAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle bundle) {
                // A failed refresh, or KAKAO_NOT_CONNECTED from the local check, is reported with
                // the "get user info failed" text, and the original code is kept so callers can
                // branch on it.
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
                        listener.onResult(new NXPKakaoConnectionResult(resultCode, localeManager.getString(R.string.npres_get_userinfo_fail), resultMessage));
                    }
                    return;
                }

                // Identity is read from the provider after the refresh, so the server checks the
                // current account rather than an older cached one.
                final String playerId = kakaoProvider.getCurrentPlayerId();
                final String memberKey = kakaoProvider.getCurrentMemberKey();

                // playerId 검증요청
                int loginType = NXToyLoginType.LoginTypeKakao.getValue();
                // Asks the server whether this Kakao playerId is linked to the session's NPSN. The
                // login type is fixed to Kakao.
                NXToyValidateNPSNtoLinkMemIDRequest request = new NXToyValidateNPSNtoLinkMemIDRequest(loginType, playerId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult nxToyResult) {
                        ToyLog.d("/sdk/validateNPSNtoLinkMemID.nx Kakao", "result", nxToyResult.toString());

                        if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                            // INVALID_NPSN also logs the provider out, so the next check finds no
                            // stored playerId. startKakao and getConnectionStatus depend on this.
                            if (nxToyResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                                kakaoProvider.logout(applicationContext, null);
                            }

                            if (listener != null) {
                                NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                                result.errorCode = nxToyResult.errorCode;
                                result.errorText = nxToyResult.errorText;
                                result.errorDetail = nxToyResult.errorDetail;
                                listener.onResult(result);
                            }
                            return;
                        }

                        // The npsn comes from the current session, and accessToken is read from
                        // the provider now rather than being captured earlier.
                        if (listener != null) {
                            NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                            result.result.npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                            result.result.playerId = playerId;
                            result.result.memberKey = memberKey;
                            result.result.accessToken = kakaoProvider.getAccessToken();
                            listener.onResult(result);
                        }
                    }
                });
            }
        };

        // Local path: no provider call, only a check on whether a playerId is stored. For example,
        // an empty id means KAKAO_NOT_CONNECTED with no server request, and a stored id goes
        // straight to server validation.
        if (needGmsRefresh == false) {
            // 로컬에 저장된 playerId 로 연결여부를 판단한다.
            if (NXStringUtil.isNullOrEmpty(kakaoProvider.getCurrentPlayerId())) {
                validateResultListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "", null);
            } else {
                validateResultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
            return;
        }

        // Refresh path: the provider refreshes the player and then calls validateResultListener
        // with its own result code.
        kakaoProvider.refreshLocalPlayer(applicationContext, validateResultListener);
    }

    /**
     * Copies one Kakao user Bundle into NXPKakaoUserInfo. It is used for the caller's own profile,
     * for linked friends and for invitable friends. Only npsn comes from the caller, and the other
     * fields are read from the provider's keys.
     */
    private NXPKakaoUserInfo makeKakaoUserInfo(Bundle bundle, long npsn) {
        final NXPKakaoUserInfo userInfo = new NXPKakaoUserInfo();
        // For example, the session npsn for getUserInfo, the first linked NPSN for getFriends, and
        // 0 for getInvitableFriends.
        userInfo.npsn = npsn;
        userInfo.playerId = bundle.getString("KEY_ID");
        userInfo.memberKey = bundle.getString("KEY_MEMBER_KEY");
        userInfo.nickname = bundle.getString("KEY_PERSON_NAME");
        userInfo.profileImageUrl = bundle.getString("KEY_PROFILE_IMAGE_URL");
        userInfo.thumbnailImageUrl = bundle.getString("KEY_PICTURE_URL");
        // Missing keys take Bundle defaults: false for the message flag, 0 for both remaining
        // counts, and null for the string fields. Friend bundles without these keys therefore
        // report 0 remaining invites.
        userInfo.isAllowedMessage = bundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
        userInfo.remainingInviteCount = bundle.getInt("KEY_REMAINING_INVITE_COUNT");
        userInfo.remainingGroupMessageCount = bundle.getInt("KEY_REMAINING_GROUP_MESSAGE_COUNT");
        userInfo.accessToken = bundle.getString("KEY_ACCESSTOKEN");
        return userInfo;
    }
}
