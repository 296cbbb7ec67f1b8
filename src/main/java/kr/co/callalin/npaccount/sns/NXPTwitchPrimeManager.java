/*
 * Wraps three Twitch Prime server calls behind a lazily created singleton, and each call first
 * asks NXPProviderManager for the Amazon provider and reports UNSUPPORTED to the listener when
 * there is none. Offer lookup sends the provider's Amazon game id straight to the server.
 * Membership verification chains three asynchronous steps: connecting the Amazon account through
 * NXPSNSManager, reading user info from the provider, then posting the access token and client id.
 * A failure at any step ends the chain with an error result. Reward notification needs a valid
 * session login type, then fetches an access token from the provider and posts it with the offer
 * id. Listeners are optional, every callback is guarded by a null check, and the class keeps no
 * state between calls.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTwitchPrimeOffersRequest;
import kr.co.callalin.npaccount.auth.request.NXToyNotifyTwitchPrimeRewardRequest;
import kr.co.callalin.npaccount.auth.request.NXToyVerifyTwitchPrimeMembershipRequest;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeMembershipListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Twitch Prime과 관련된 기능을 제공하는 싱글톤 매니저 클래스입니다.
 * <p>
 * 이 클래스는 Amazon(Twitch) 계정을 통한 Twitch Prime 멤버십 확인 및 혜택 관리 기능을 제공합니다.
 */
public class NXPTwitchPrimeManager {

    /**
     * Singleton 인스턴스를 반환합니다.
     *
     * @return {@link NXPTwitchPrimeManager}의 싱글톤 인스턴스
     */
    public static NXPTwitchPrimeManager getInstance() {
        // The holder class is only initialized the first time this line runs, and JVM class
        // initialization guarantees that a single instance is created even when several threads
        // call this method at once.
        return Singleton.instance;
    }

    /**
     * Singleton 패턴을 위한 내부 클래스입니다.
     */
    private static class Singleton {
        /**
         * Created once when Singleton is first loaded. The private constructor keeps it the only
         * instance.
         */
        private static final NXPTwitchPrimeManager instance = new NXPTwitchPrimeManager();
    }

    /**
     * 외부에서 인스턴스 생성을 방지하기 위한 private 생성자입니다.
     */
    private NXPTwitchPrimeManager() {
    }

    /**
     * 플레이어가 수령 가능한 Twitch Prime 보상 오퍼 목록을 조회합니다.
     *
     * @param listener Twitch Prime 오퍼 목록 조회 결과를 수신할 리스너입니다.
     */
    public void getTwitchPrimeOffers(final NXPTwitchPrimeOffersListener listener) {

        // A null provider means Amazon login is not set up for this app, so the request is never
        // built.
        NXPAmazon nxpAmazon = NXPProviderManager.getInstance().getAmazonProvider();
        if (nxpAmazon == null) {
            ToyLog.d("Amazon Provider is not supported.");
            if (listener != null) {
                // The same text fills both errorText and errorDetail, and the UNSUPPORTED code
                // lets callers tell this case apart from a server error.
                NXPToyTwitchPrimeOffersResult nxToyResult = new NXPToyTwitchPrimeOffersResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type");
                listener.onResult(nxToyResult);
            }
            return;
        }

        // The game id comes from the provider, so the caller passes nothing and the offer list is
        // always for the configured game.
        String amazonGameId = nxpAmazon.getAmazonGameId();
        NXToyGetTwitchPrimeOffersRequest toyRequest = new NXToyGetTwitchPrimeOffersRequest(amazonGameId);
        NXToyRequestPostman.getInstance().postRequest(toyRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                ToyLog.d("getTwitchPrimeOffers", "resultJsonStr", nxToyResult);
                if (listener != null) {
                    // The cast relies on the postman delivering an NXPToyTwitchPrimeOffersResult
                    // for this request. The result is passed through unchanged, whether it
                    // succeeded or failed.
                    listener.onResult((NXPToyTwitchPrimeOffersResult) nxToyResult);
                }
            }
        });
    }

    /**
     * Twitch Prime 멤버십 여부를 확인합니다.
     * <p>
     * Amazon 계정을 연결한 뒤 사용자 정보를 조회하고, 그 액세스 토큰으로 멤버십을 확인합니다.
     *
     * @param activity 계정 연결을 위해 사용할 액티비티입니다.
     * @param listener Twitch Prime 멤버십 여부 결과를 수신할 리스너입니다.
     */
    public void verifyTwitchPrimeMembership(final Activity activity, final NXPTwitchPrimeMembershipListener listener) {

        // Declared final because the nested callbacks below use it to read user info and the
        // client id.
        final NXPAmazon nxpAmazon = NXPProviderManager.getInstance().getAmazonProvider();
        if (nxpAmazon == null) {
            ToyLog.d("Amazon Provider is not supported.");
            if (listener != null) {
                NXPToyTwitchPrimeMembershipResult nxToyResult = new NXPToyTwitchPrimeMembershipResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type");
                listener.onResult(nxToyResult);
            }
            return;
        }

        // First step of the chain. The Amazon account has to be connected before getUserInfo is
        // called in the next step.
        NXPSNSManager.getInstance().connectToNpsn(activity, NPAccount.SnsTypeAmazon, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // Any non-SUCCESS code stops the chain here, and the connect step's code, text and
                // detail are copied unchanged into a membership result.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.i("Failed verifyTwitchPrimeMembership. (connectAmazon)", "errorCode", nxToyResult.errorCode, "errorText", nxToyResult.errorText, "errorDetail", nxToyResult.errorDetail);
                    if (listener != null) {
                        listener.onResult(new NXPToyTwitchPrimeMembershipResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail));
                    }
                    return;
                }

                // Second step. It only runs after a successful connect, and it uses the
                // application context rather than the activity for the provider call.
                nxpAmazon.getUserInfo(activity.getApplicationContext(), new NPAuthListener() {
                    @Override
                    public void onResult(final int errorCode, final String errorDetail, final Bundle resultBundle) {
                        // Unlike the connect failure, the provider's own error code is replaced by
                        // AMAZON_LOGIN_FAILED and the text is localized. Only errorDetail keeps
                        // the provider's message.
                        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            ToyLog.i("Failed verifyTwitchPrimeMembership. (getUserInfo)", "errorCode", errorCode, "errorDetail", errorDetail);
                            if (listener != null) {
                                NXPToyTwitchPrimeMembershipResult nxToyResult = new NXPToyTwitchPrimeMembershipResult();
                                nxToyResult.errorCode = NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode();

                                String reason = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_loginfailed);
                                nxToyResult.errorText = reason;
                                nxToyResult.errorDetail = errorDetail;

                                listener.onResult(nxToyResult);
                            }
                            return;
                        }

                        // The token and client id are sent to the server. The id, email and name
                        // read below are used only in the log line after the response.
                        String accessToken = resultBundle.getString("KEY_ACCESSTOKEN");
                        String amazonClientId = nxpAmazon.getAmazonClientId();
                        final String amazonUserId = resultBundle.getString("KEY_ID");
                        final String amazonUserEmail = resultBundle.getString("KEY_EMAIL");
                        final String amazonUserName = resultBundle.getString("KEY_PERSON_NAME");

                        // Third step. The server checks membership with the Amazon access token
                        // and the provider's client id.
                        NXToyVerifyTwitchPrimeMembershipRequest toyRequest = new NXToyVerifyTwitchPrimeMembershipRequest(accessToken, amazonClientId);
                        NXToyRequestPostman.getInstance().postRequest(toyRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult nxToyResult) {
                                NXPToyTwitchPrimeMembershipResult nxpToyResult = (NXPToyTwitchPrimeMembershipResult) nxToyResult;

                                // The log message is picked from the server's error code. For
                                // example, a SUCCESS code keeps the "Succeeded" text and any other
                                // code switches to "Failed".
                                String trackMessage = "Succeeded verifyTwitchPrimeMembership. (verifyMembership.nx)";
                                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    trackMessage = "Failed verifyTwitchPrimeMembership. (verifyMembership.nx)";
                                }

                                // isPrimeMember is read from the cast result's result field for
                                // logging, alongside the Amazon user details kept from the second
                                // step.
                                ToyLog.i(trackMessage, "errorCode", nxToyResult.errorCode, "errorText", nxToyResult.errorText, "errorDetail", nxToyResult.errorDetail,
                                        "amazonUserId", amazonUserId, "amazonUserEmail", amazonUserEmail, "amazonUserName", amazonUserName, "isPrimeMember", nxpToyResult.result.isPrimeMember);

                                if (listener != null) {
                                    listener.onResult((NXPToyTwitchPrimeMembershipResult) nxToyResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Twitch Prime 보상의 수령 상태를 넥슨 Toy 서버에 등록합니다.
     *
     * <p>플레이어가 보상을 수령했을 때 넥슨 Toy 서버에 해당 오퍼의 수령 상태를 등록합니다.</p>
     *
     * @param activity     로케일 문자열 조회에 사용할 액티비티입니다.
     * @param offerId      플레이어가 수령한 Twitch Prime 보상 오퍼 ID 입니다.
     * @param listener     제공 상태 등록 결과를 수신할 리스너입니다.
     */
    public void notifyTwitchPrimeReward(final Activity activity, final String offerId, final NPListener listener) {
        // Same provider guard as the other two calls, but this result is a plain NXToyResult that
        // also carries the NotifyTwitchPrimeReward request tag.
        NXPAmazon nxpAmazon = NXPProviderManager.getInstance().getAmazonProvider();
        if (nxpAmazon == null) {
            ToyLog.d("Amazon Provider is not supported.");
            if (listener != null) {
                NXToyResult nxToyResult = new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.NotifyTwitchPrimeReward.getValue());
                listener.onResult(nxToyResult);
            }
            return;
        }

        // The locale manager is built from the application context and reused in both error paths
        // below.
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        int type = NXToySessionManager.getInstance().getSession().getType();
        // The session login type is checked before any token request, so a session with an invalid
        // login type gets TOYSERVER_AUTH_NOT_VALID without a network call.
        if (!NXToyLoginType.isValidLoginType(type)) {
            if (listener != null) {
                String reason = localeManager.getString(R.string.npres_get_userinfo_fail);
                NXToyResult nxToyResult = new NXToyResult();
                nxToyResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                nxToyResult.errorText = reason;
                // The localized reason fills both errorText and errorDetail here, because there is
                // no lower-level detail to pass on.
                nxToyResult.errorDetail = reason;
                nxToyResult.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();
                listener.onResult(nxToyResult);
            }
            return;
        } else {

            // Unlike verifyTwitchPrimeMembership, no account connect happens first. The provider
            // is asked directly for a token.
            nxpAmazon.getAccessToken(new NPAuthListener() {
                @Override
                public void onResult(final int errorCode, String errorDetail, Bundle bundle) {

                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener != null) {
                            NXToyResult nxToyResult = new NXToyResult();
                            // The provider's error code is passed through as is, with localized
                            // text and the provider's detail.
                            nxToyResult.errorCode = errorCode;
                            String reason = localeManager.getString(R.string.npres_amazon_getting_access_token_failed);
                            nxToyResult.errorText = reason;
                            nxToyResult.errorDetail = errorDetail;
                            nxToyResult.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();
                            listener.onResult(nxToyResult);
                        }

                        return;
                    }

                    String accessToken = bundle.getString("KEY_ACCESSTOKEN");

                    // The token and the caller's offerId go to the server together. offerId is not
                    // checked here, so an empty or null id still reaches the request.
                    NXToyNotifyTwitchPrimeRewardRequest toyRequest = new NXToyNotifyTwitchPrimeRewardRequest(accessToken, offerId);
                    NXToyRequestPostman.getInstance().postRequest(toyRequest, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult nxToyResult) {
                            ToyLog.d("notifyTwitchPrimeReward", "resultJsonStr", nxToyResult);
                            if (listener != null) {
                                // The tag is set again on the server result, so the listener gets
                                // the NotifyTwitchPrimeReward tag on every path: unsupported,
                                // invalid login, token failure and server reply.
                                nxToyResult.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();
                                listener.onResult(nxToyResult);
                            }
                        }
                    });
                }
            });
        }
    }
}
