/*
 * A singleton that routes social-network work to the plugin objects held by NXPProviderManager.
 * That work covers connecting and disconnecting a service, reading the user's profile, collecting
 * access tokens and connection states, listing friends, sending invites, sharing, and Facebook
 * analytics. Most public methods first resolve a plugin from an integer login type and check the
 * session held by NXToySessionManager. They then call the plugin asynchronously and answer an
 * NPListener with a result object that carries an error code, a text, a detail and usually a
 * request tag. Connect, disconnect and the friend lookups can chain a server request through
 * NXToyRequestPostman before answering. Connect and disconnect write the session's per-service
 * enabled flag, and the connection-status query reads that flag back.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.result.NXAuthConnectionStatusListResult;
import kr.co.callalin.npaccount.auth.result.NXAuthResult;
import kr.co.callalin.npaccount.auth.result.NXAuthTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAppLinkDataResult;
import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;
import kr.co.callalin.npaccount.auth.result.NXToyMapResult;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXAuthConnectionStatus;
import kr.co.callalin.npaccount.auth.result.model.NXAuthToken;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSNSManager {
    /**
     * Filter values for getFriends. The three-argument overload compares them ignoring case, while
     * the five-argument overload needs an exact match.
     */
    public static final String FRIEND_FILTER_TYPE_FRIENDS = "friends";
    public static final String FRIEND_FILTER_TYPE_INVITES = "invites";

    /**
     * Holder class: the JVM's class-initialization rules build the single instance once, on the
     * first getInstance call, with no explicit locking.
     */
    private static class Singleton {
        private static final NXPSNSManager instance = new NXPSNSManager();
    }

    public static NXPSNSManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Runs its checks in a fixed order, and the first failing check answers the listener and
     * returns: a supported plugin, a valid session login type, guest permission, and the target
     * service not being the one used to log in. Only after all four pass does it start the plugin
     * login, and only a successful login (plus the server link, when the plugin needs one) sets
     * the session's enabled flag for snsType to true.
     */
    public void connectToNpsn(final Activity activity, final int snsType, final NPListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        // The type, name and tag are set before any check, so every answer, success or failure,
        // tells the caller which service and call it belongs to.
        final NXAuthResult snsResult = new NXAuthResult();
        snsResult.result.type = snsType;
        snsResult.result.name = getSnsServiceName(snsType);
        snsResult.requestTag = NXToyRequestTag.getSnsConnectCodeFromSnsType(snsType);

        // Non-null only for the Facebook, Twitter and Amazon login types, and only when the
        // provider manager returns a plugin for that type.
        final NPAuthPlugin snsPlugin = getSnsProvider(snsType);
        if(snsPlugin == null) {
            ToyLog.d("Social Provider for type(" + snsType + ") is not supported.");
            if(listener != null) {
                snsResult.errorCode = NXToyErrorCode.UNSUPPORTED.getCode();
                snsResult.errorText = "Unsupported type";
                snsResult.errorDetail = "Unsupported type";
                listener.onResult(snsResult);
            }
            return;
        }

        int currentType = NXToySessionManager.getInstance().getSession().getType();
        if(!NXToyLoginType.isValidLoginType(currentType)) {
            if(listener != null) {
                // An invalid session login type is reported as an authentication error with the
                // same localized text in errorText and errorDetail.
                String errorString = localeManager.getString(R.string.npres_get_userinfo_fail);
                snsResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                snsResult.errorText = errorString;
                snsResult.errorDetail = errorString;
                listener.onResult(snsResult);
            }
            return;
        }
        // Guest connection is allowed if either the plugin or the application config allows it;
        // the config is read only when the plugin says no.
        boolean snsConnectWithGuest = snsPlugin.supportSocialConnectWithGuest();
        if(!snsConnectWithGuest) {
            snsConnectWithGuest = NXPApplicationConfigManager.getInstance().isSupportSnsConnectWithGuest();
        }
        // For example, a guest session with both sources refusing gets
        // SNS_DONT_CONNECT_WITH_GUEST, while a guest session whose config allows it falls through
        // to the next check.
        if(currentType == NXToyLoginType.LoginTypeGuest.getValue() && !snsConnectWithGuest) {
            snsResult.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
            snsResult.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
            snsResult.errorDetail = "The guest account cannot use the SNS connection.";
            if(listener != null) {
                listener.onResult(snsResult);
            }
            return;
        }
        // A service cannot be connected on top of itself: if the session logged in with snsType,
        // the call stops with SNS_ALREADY_LOGIN.
        if(currentType == snsType) {
            snsResult.errorCode = NXToyErrorCode.SNS_ALREADY_LOGIN.getCode();
            snsResult.errorText = localeManager.getString(R.string.npres_already_login);
            snsResult.errorDetail = "already login";
            if(listener != null) {
                listener.onResult(snsResult);
            }
            return;
        }

        // The login is posted to the activity's UI thread, so callers may invoke this from any
        // thread; the listener later runs on whatever thread the plugin or the postman callback
        // uses.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                snsPlugin.login(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                        // An invalid Twitter token gets a fixed code and text with the plugin's
                        // detail, and the session flag is left as it was.
                        if(errorCode == NXToyErrorCode.TWITTER_INVALID_TOKEN.getCode()) {
                            if (listener != null) {
                                snsResult.errorCode = 89;
                                snsResult.errorText = "Invalid or expired token";
                                snsResult.errorDetail = errorDetail;
                                listener.onResult(snsResult);
                            }
                            return;
                        }
                        else if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // When the plugin needs the server link, the member ID from the login
                            // bundle's "KEY_ID" entry is posted with snsType, and the listener
                            // waits for the server's reply.
                            if (snsPlugin.needToLinkMemIdToNpsn()) {
                                String memId = bundle.getString("KEY_ID");
                                final NXToyLinkMemIDtoNPSNRequest linkMemIDRequest = new NXToyLinkMemIDtoNPSNRequest(memId, snsType);
                                NXToyRequestPostman.getInstance().postRequest(linkMemIDRequest, new NXToyRequestListener() {
                                    @Override
                                    public void onComplete(NXToyResult toyResult) {
                                        // If the server rejects the link, the plugin is logged out
                                        // and the flag is cleared, so the local login and the
                                        // server link do not stay out of step; the server's code,
                                        // text and detail are passed on.
                                        if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                            snsPlugin.logout(activity, null);
                                            snsResult.errorCode = toyResult.errorCode;
                                            snsResult.errorText = toyResult.errorText;
                                            snsResult.errorDetail = toyResult.errorDetail;
                                            NXToySessionManager.getInstance().setSnsEnable(snsType, false);
                                        } else {
                                            NXToySessionManager.getInstance().setSnsEnable(snsType, true);
                                        }
                                        if (listener != null) {
                                            listener.onResult(snsResult);
                                        }
                                    }
                                });
                            } else {
                                // No server link is needed, so the flag is enabled as soon as the
                                // plugin login succeeds.
                                NXToySessionManager.getInstance().setSnsEnable(snsType, true);
                                if (listener != null) {
                                    listener.onResult(snsResult);
                                }
                            }
                        } else {
                            // Any other plugin error keeps the plugin's code and detail but uses
                            // the localized login-failed text; the enabled flag is not touched.
                            if (listener != null) {
                                snsResult.errorCode = errorCode;
                                snsResult.errorText = localeManager.getString(R.string.npres_loginfailed);
                                snsResult.errorDetail = errorDetail;
                                listener.onResult(snsResult);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs out every plugin in the provider list with no callback, then the Kakao provider through
     * its own getter. It neither changes the session's enabled flags nor sends a server unlink, so
     * those flags can still read true afterwards.
     */
    public void disconnectAll(final Context context) {
        List<NPAuthPlugin> authSNSList = NXPProviderManager.getInstance().getAllSNSList();
        for(NPAuthPlugin snsPlugin : authSNSList) {
            snsPlugin.logout(context, null);
        }
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if(kakaoProvider != null) {
            kakaoProvider.logout(context, null);
        }
    }

    /**
     * Runs the same unsupported-plugin and invalid-session checks as connectToNpsn but has no
     * guest check. It refuses to disconnect the service the session logged in with, then logs the
     * plugin out and, when the plugin needs it, asks the server to unlink.
     */
    public void disconnectFromNpsn(final Context context, final int snsType, final NPListener listener) {
        final NXAuthResult snsResult = new NXAuthResult();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        snsResult.result.type = snsType;
        snsResult.result.name = getSnsServiceName(snsType);
        snsResult.requestTag = NXToyRequestTag.getSNSDisconnectCodeFromSnsType(snsType);

        final NPAuthPlugin snsPlugin = getSnsProvider(snsType);
        if (snsPlugin == null) {
            ToyLog.d("Social Provider for type(" + snsType + ") is not supported.");
            if (listener != null) {
                snsResult.errorCode = NXToyErrorCode.UNSUPPORTED.getCode();
                snsResult.errorText = "Unsupported type";
                snsResult.errorDetail = "Unsupported type";
                listener.onResult(snsResult);
            }
            return;
        }

        int currentType = NXToySessionManager.getInstance().getSession().getType();
        if (!NXToyLoginType.isValidLoginType(currentType)) {
            if(listener != null) {
                String errorString = localeManager.getString(R.string.npres_get_userinfo_fail);
                snsResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                snsResult.errorText = errorString;
                snsResult.errorDetail = errorString;
                listener.onResult(snsResult);
            }
            return;
        }

        // Disconnecting the login service would leave the session without its own credential, so
        // the call stops with SNS_DONT_DISCONNECT_LOGINED_SNS.
        if(snsType == currentType) {
            ToyLog.d("Disconnect With NPSN. CurrentLoginType :" + currentType + ", snsType :" + snsType);
            if(listener != null) {
                snsResult.errorCode = NXToyErrorCode.SNS_DONT_DISCONNECT_LOGINED_SNS.getCode();
                snsResult.errorText = localeManager.getStringEx(R.string.npres_dont_disconnect_logined_sns, "");
                snsResult.errorDetail = "Do not logout logined sns";
                listener.onResult(snsResult);
            }
            return;
        }

        snsPlugin.logout(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                // A failed logout passes the plugin's code on and uses its detail as both text and
                // detail; the enabled flag is kept.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    snsResult.errorCode = errorCode;
                    snsResult.errorText = errorDetail;
                    snsResult.errorDetail = errorDetail;
                    if (listener != null) {
                        listener.onResult(snsResult);
                    }
                    return;
                }
                // The flag is cleared before the unlink request, so a failed unlink still leaves
                // the service disabled locally.
                NXToySessionManager.getInstance().setSnsEnable(snsType, false);
                if (snsPlugin.needToLinkMemIdToNpsn()) {
                    final NXToyUnlinkMemIDtoNPSNRequest unlinkRequest = new NXToyUnlinkMemIDtoNPSNRequest(snsType);
                    NXToyRequestPostman.getInstance().postRequest(unlinkRequest, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult nxToyResult) {
                            // The unlink result is only logged; the listener always receives the
                            // unchanged snsResult once the server answers.
                            ToyLog.d("unlink result:" + nxToyResult);
                            if (listener != null) {
                                listener.onResult(snsResult);
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onResult(snsResult);
                    }
                }
            }
        });
    }

    /**
     * Needs a listener and returns silently without one. It resolves the plugin through
     * getLegacySnsProvider, which also accepts Google and VKontakte, and copies the plugin's
     * profile bundle into result.result.npsnUserInfo.
     */
    public void getUserInfo(final int snsType, final Activity activity, final NPListener listener) {
        if(listener == null) {
            ToyLog.d("getUserInfo listener param is null.");
            return;
        }

        final Context context = activity.getApplicationContext();

        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        final NXToyUserInfoResult result = new NXToyUserInfoResult();
        result.result.npsnUserInfo = new NXToyUserInfo();
        result.requestTag = NXToyRequestTag.getSnsUserInfoCodeFromSnsType(snsType);

        NPAuthPlugin snsProvider = getLegacySnsProvider(snsType);
        // An unsupported type is answered at once with SNS_GET_USERINFO_FAILED and the localized
        // text in both text fields.
        if(snsProvider == null) {
            result.errorCode = NXToyErrorCode.SNS_GET_USERINFO_FAILED.getCode();
            result.errorText = localeManager.getStringEx(R.string.npres_get_userinfo_fail, "");
            result.errorDetail = localeManager.getStringEx(R.string.npres_get_userinfo_fail, "");
            listener.onResult(result);
            return;
        }

        snsProvider.getUserInfo(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                ToyLog.d("getUserInfo(sns) result.", "errorCode", errorCode, "errorDetail", errorDetail, "bundle", bundle);
                // Failure starts with the generic text and swaps in a service-specific one for
                // four token errors; for example, VKONTAKTE_GET_ACCESSTOKEN_FAILED gets the
                // VKontakte text, while any other code keeps the generic text.
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    result.errorCode = errorCode;
                    result.errorText = localeManager.getString(R.string.npres_get_userinfo_fail);
                    result.errorDetail = errorDetail;
                    NXToyErrorCode errorCodeEnum = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode);
                    switch (errorCodeEnum) {
                        case FACEBOOK_GET_ACCESSTOKEN_FAILED:
                            result.errorText = localeManager.getString(R.string.npres_fbgetting_access_token_failed);
                            break;
                        case TWITTER_GET_REQUEST_TOKEN_FAIL:
                            result.errorText = localeManager.getString(R.string.npres_twitter_getting_access_token_failed);
                            break;
                        case VKONTAKTE_GET_ACCESSTOKEN_FAILED:
                            result.errorText = localeManager.getString(R.string.npres_vkontakte_getting_access_token_failed);
                            break;
                        case AMAZON_GET_TOKEN_FAILED:
                            result.errorText = localeManager.getString(R.string.npres_amazon_getting_access_token_failed);
                            break;
                    }
                    listener.onResult(result);
                    return;
                }
                // The bundle is read only on success. Bundle.getInt gives 0 for a missing gender
                // or age key, and the two token fields fall back to "" when their key is missing
                // or null.
                NXToyUserInfo resultUserInfo = result.result.npsnUserInfo;
                resultUserInfo.memType = snsType;
                resultUserInfo.subID = bundle.getString("KEY_ID");
                resultUserInfo.name = bundle.getString("KEY_PERSON_NAME");
                resultUserInfo.pictureUrl = bundle.getString("KEY_PICTURE_URL");
                // The account number comes from the current session, not from the plugin.
                resultUserInfo.npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                resultUserInfo.email = bundle.getString("KEY_EMAIL");
                resultUserInfo.gender = bundle.getInt("KEY_GENDER");
                resultUserInfo.age_range_max = bundle.getInt("KEY_AGERANGE_MAX");
                resultUserInfo.age_range_min = bundle.getInt("KEY_AGERANGE_MIN");
                resultUserInfo.birthDay = bundle.getString("KEY_BIRTHDAY");
                resultUserInfo.firstName = bundle.getString("KEY_FIRSTNAME");
                resultUserInfo.middleName = bundle.getString("KEY_MIDDLENAME");
                resultUserInfo.lastName = bundle.getString("KEY_LASTNAME");
                resultUserInfo.thirdPartyToken = bundle.getString("KEY_ACCESSTOKEN", "");
                resultUserInfo.fbBizToken = bundle.getString("KEY_FB_BIZ_TOKEN", "");
                listener.onResult(result);
            }
        });
    }

    /**
     * Asks each plugin for its access token one at a time, adding only successful answers and
     * skipping failures silently. The listener is called once, after the last plugin answers; for
     * example, with three plugins where the second fails, the list holds two tokens. An empty
     * plugin list is answered at once with an empty list.
     */
    public void getTokenList(final Activity activity, final NPListener listener) {
        if(listener == null) {
            ToyLog.d("getTokenList listener param is null.");
            return;
        }

        final List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        final NXAuthTokenResult tokenResult = new NXAuthTokenResult();
        tokenResult.requestTag = NXToyRequestTag.GetTokenList.getValue();
        tokenResult.result.list = new ArrayList<NXAuthToken>();
        if(snsList.isEmpty()) {
            listener.onResult(tokenResult);
            return;
        }
        // A single listener instance carries the chain: its index field counts the plugins that
        // have answered, and passing `this` to the next plugin keeps that counter. If a plugin
        // never calls back, the listener is never answered.
        snsList.get(0).getAccessToken(activity, new NPAuthListener() {
            private int index = 0;
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXAuthToken authToken = new NXAuthToken();
                    authToken.sns = bundle.getString("KEY_SNS_NAME");
                    authToken.accessToken = bundle.getString("KEY_ACCESSTOKEN");
                    authToken.secretToken = bundle.getString("KEY_SECRETTOKEN");
                    tokenResult.result.list.add(authToken);
                }
                ++index;
                // The index is incremented before this test, so the chain ends right after the
                // plugin at position size - 1 has answered.
                if(index != snsList.size()) {
                    snsList.get(index).getAccessToken(activity, this);
                } else {
                    listener.onResult(tokenResult);
                }
            }
        });
    }

    /**
     * Asks each plugin in turn whether it is connected, using the same chained-listener pattern as
     * getTokenList. It adds entries only for plugins whose service name is "facebook", "twitter"
     * or "amazon"; plugins with any other name are queried but left out of the list.
     */
    public void queryAllConnectionStatus(final Activity activity, final NPListener listener) {
        if(listener == null) {
            ToyLog.d("getTokenList listener param is null.");
            return;
        }

        final List<NPAuthPlugin> snsList = NXPProviderManager.getInstance().getAllSNSList();
        final NXAuthConnectionStatusListResult result = new NXAuthConnectionStatusListResult();
        result.requestTag = NXToyRequestTag.GetSnsConnectionStatus.getValue();
        result.result.list = new ArrayList<NXAuthConnectionStatus>();

        if(snsList.isEmpty()) {
            listener.onResult(result);
            return;
        }

        snsList.get(0).isConnect(activity, new NPAuthListener() {
            private int index = 0;
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                NXAuthConnectionStatus connectionStatus = new NXAuthConnectionStatus();
                // The index is read before it is incremented, so the name belongs to the plugin
                // that just answered.
                connectionStatus.name = snsList.get(index).getServiceName();
                int type = NXToyLoginType.LoginTypeDefault.getValue();
                switch (connectionStatus.name) {
                    case "facebook" :
                        type = NXToyLoginType.LoginTypeFaceBook.getValue();
                        break;
                    case "twitter" :
                        type = NXToyLoginType.LoginTypeTwitter.getValue();
                        break;
                    case "amazon" :
                        type = NXToyLoginType.LoginTypeAmazon.getValue();
                        break;
                }
                if(type != NXToyLoginType.LoginTypeDefault.getValue()) {
                    connectionStatus.type = type;
                    // Connected means both that the plugin reported success and that the session
                    // flag is on; for example, a signed-in Twitter plugin whose flag was cleared
                    // by disconnectFromNpsn reports 0.
                    connectionStatus.isConnect = (errorCode == NXToyErrorCode.SUCCESS.getCode()) && NXToySessionManager.getInstance().getSnsEnable(type) ? 1 : 0;
                    result.result.list.add(connectionStatus);
                }
                ++index;
                if(index < snsList.size()) {
                    snsList.get(index).isConnect(activity, this);
                } else {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * GET SNS FRIEND
     * @param context
     * @param filterType FRIEND_FILTER_TYPE_FRIENDS(friends) | FRIEND_FILTER_TYPE_INVITES(invites)
     * @param listener
     */
    public void getFriends(final Context context, final String filterType, final  NPListener listener) {
        // The provider comes from the current session login type rather than from a parameter, and
        // the type is logged before the null-listener check.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        ToyLog.it(NXToyIntegrationTestCode.GetSNSFriendList, "Get SNS friend list." , "filterType", filterType , "SNSType", currentLoginType);

        if(listener == null) {
            ToyLog.d("getFriends(Context, String, NPListener) listener param is null!!");
            return;
        }

        final Context appContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(appContext);
        final NPAuthPlugin snsProvider = getSnsProvider(currentLoginType);
        // Any login type without a supported plugin, not only a guest login, is answered with the
        // literal detail "guest".
        if(snsProvider == null) {
            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                    localeManager.getString(R.string.npres_get_friend_failed),
                    "guest"));
            return;
        }

        snsProvider.getFriendsAll(appContext, new NPAuthFriendsListener() {
            @Override
            public void onResult(int errorCode, final String errorDetail, boolean hasNext, final List<NPAuthUser> snsFriends) {
                // The two token failures keep the plugin's own code and get service-specific text;
                // every other failure becomes TWITTER_GET_FRIENDS_FAIL for a Twitter login or
                // GET_FRIENDS_FAILED otherwise.
                if(errorCode == NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode()) {
                    listener.onResult(new NXToyFriendsResult(errorCode,
                            localeManager.getString(R.string.npres_fbgetting_access_token_failed),
                            errorDetail));
                    return;
                }
                else if(errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                    listener.onResult(new NXToyFriendsResult(errorCode,
                            localeManager.getString(R.string.npres_twitter_getting_access_token_failed),
                            errorDetail));
                    return;
                }
                else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (currentLoginType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                        listener.onResult(new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                localeManager.getString(R.string.npres_get_friend_failed),
                                errorDetail));
                    } else {
                        listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                localeManager.getString(R.string.npres_get_friend_failed),
                                errorDetail));
                    }
                    return;
                }

                // The member IDs keep the order of snsFriends, because the server's reply is
                // paired with the friends by position.
                final List<String> memberIdList = new ArrayList<>();
                for(NPAuthUser user : snsFriends){
                    memberIdList.add(user.memID);
                }

                NXToyGetNPSNsRequest getNPSNsRequest = new NXToyGetNPSNsRequest(currentLoginType, memberIdList);
                NXToyRequestPostman.getInstance().postRequest(getNPSNsRequest, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult toyResult) {
                        ToyLog.d("GetNPSNs result:" + toyResult.toString());
                        if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXToyFriendsResult errorResult = new NXToyFriendsResult(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail);
                            listener.onResult(errorResult);
                            return;
                        }

                        // The cast relies on a successful GetNPSNs reply being an
                        // NXToyNPSNsResult.
                        NXToyNPSNsResult npsNsResult = (NXToyNPSNsResult) toyResult;
                        NXToyFriendsResult result = new NXToyFriendsResult();

                        result.result.friends = new ArrayList<>();
                        result.result.invites = new ArrayList<>();
                        List<Long> npSNs = npsNsResult.result.npSNs;

                        // The reply must hold one account number per friend. Otherwise pairing by
                        // position would attach numbers to the wrong people, so a size mismatch is
                        // answered as an error instead.
                        if (npSNs.size() == snsFriends.size()) {
                            for (int i = 0; i < npSNs.size(); i++) {
                                long lNpsn = npSNs.get(i).longValue();
                                // With "friends", entries whose number is 0 are skipped; with
                                // "invites", entries above 0 are skipped; any other filter keeps
                                // every entry. For example, numbers [5, 0, 7] with "invites" yield
                                // one invite, the friend at index 1.
                                if ((FRIEND_FILTER_TYPE_FRIENDS.equalsIgnoreCase(filterType) && lNpsn == 0)|| (FRIEND_FILTER_TYPE_INVITES.equalsIgnoreCase(filterType) && lNpsn > 0)) {
                                    continue;
                                }
                                NPAuthUser user = snsFriends.get(i);
                                NXToyUserInfo friend = makeFriendUserInfo(user, lNpsn, currentLoginType);
                                // Kept entries are sorted by number: 0 goes to invites and
                                // anything else goes to friends.
                                if(lNpsn == 0) {
                                    result.result.invites.add(friend);
                                } else {
                                    result.result.friends.add(friend);
                                }
                            }
                        } else {
                            ToyLog.e("mismatch friend size from server");
                            if (currentLoginType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                                listener.onResult(new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                        localeManager.getString(R.string.npres_mismatch_friend_size), ""));
                            } else {
                                listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                        localeManager.getString(R.string.npres_mismatch_friend_size), ""));
                            }
                            return;
                        }
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Get SNS friend list by flag for more info.
     * @param context
     * @param snsType
     * @param flagForMoreInfo value > 0 requests more info
     * @param filterType
     * @param listener
     */
    public void getFriends(final Context context, final int snsType,final int flagForMoreInfo, final String filterType, final NPListener listener) {
        ToyLog.it(NXToyIntegrationTestCode.GetSNSFriendList, "Get SNS friend list." , "filterType", filterType , "SNSType", snsType);

        if(listener == null) {
            ToyLog.d("getFriends listener param is null!!");
            return;
        }

        final NPAuthPlugin snsProvider = getSnsProvider(snsType);
        final Context appContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(appContext);
        if(snsProvider == null) {
            // Unlike the three-argument overload, this early error also carries the GetFriends
            // request tag.
            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                    localeManager.getString(R.string.npres_get_friend_failed),
                    "guest",
                    NXToyRequestTag.GetFriends.getValue()));
            return;
        }

        if(FRIEND_FILTER_TYPE_INVITES.equals(filterType)) {
            // Invites are refused for Facebook before the plugin is asked.
            if(snsType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                listener.onResult(new NXToyFriendsResult(NXToyErrorCode.FACEBOOK_NOT_SUPPORT.getCode(),
                        localeManager.getString(R.string.npres_get_friend_failed)));
                return;
            }

            snsProvider.getFriends(appContext, (flagForMoreInfo > 0), new NPAuthFriendsListener() {
                @Override
                public void onResult(int errorCode, final String errorDetail, boolean hasNext, final List<NPAuthUser> snsFriends) {
                    if(errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                        NXToyFriendsResult result = new NXToyFriendsResult(errorCode,
                                localeManager.getString(R.string.npres_twitter_getting_access_token_failed),
                                errorDetail);
                        listener.onResult(result);
                        return;
                    }
                    else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        // Failures other than the Twitter token error become
                        // TWITTER_GET_FRIENDS_FAIL for Twitter or GET_FRIENDS_FAILED for other
                        // types, and the plugin's detail is kept.
                        if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                            NXToyFriendsResult result = new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                    localeManager.getString(R.string.npres_get_friend_failed),
                                    errorDetail);
                            listener.onResult(result);
                        } else {
                            NXToyFriendsResult baseResult = new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                    localeManager.getString(R.string.npres_get_friend_failed),
                                    errorDetail);
                            listener.onResult(baseResult);
                        }
                        return;
                    }
                    final List<String> memberIdList = new ArrayList<>();
                    for(NPAuthUser user : snsFriends){
                        memberIdList.add(user.memID);
                    }
                    NXToyGetNPSNsRequest getNPSNsRequest = new NXToyGetNPSNsRequest(snsType, memberIdList);
                    NXToyRequestPostman.getInstance().postRequest(getNPSNsRequest, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult toyResult) {
                            ToyLog.d("GetNPSNs result:" + toyResult.toString());
                            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                NXToyFriendsResult errorResult = new NXToyFriendsResult(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail);
                                listener.onResult(errorResult);
                                return;
                            }
                            // linkWithSNS maps a member ID to the extra account numbers the server
                            // links to it; it may be null, and every use of it is guarded.
                            NXToyNPSNsResult npsnsResult = (NXToyNPSNsResult) toyResult;
                            Map<String, List<Long>> returnLinkWithSNS = npsnsResult.result.linkWithSNS;
                            List<Long> npSNs = npsnsResult.result.npSNs;
                            NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                            friendsResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                            friendsResult.result.friends = new ArrayList<>();
                            friendsResult.result.invites = new ArrayList<>();
                            if (npSNs.size() == snsFriends.size()) {
                                for (int i = 0; i < npSNs.size(); i++) {
                                    long lNpsn = npSNs.get(i);
                                    // An invite candidate must have no positive account number and
                                    // no linkWithSNS entry. So a friend with number 0 who is
                                    // linked to another account is left out, and the friends list
                                    // stays empty in this branch.
                                    if (lNpsn > 0) {
                                        continue;
                                    }
                                    NPAuthUser user = snsFriends.get(i);
                                    if(returnLinkWithSNS != null && returnLinkWithSNS.get(user.memID) != null) {
                                        continue;
                                    }
                                    NXToyUserInfo user_info = makeFriendUserInfo(user, lNpsn, snsType);
                                    friendsResult.result.invites.add(user_info);
                                }
                            } else {
                                ToyLog.e("mismatch friend size from server");
                                if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                                    listener.onResult(new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                            localeManager.getString(R.string.npres_mismatch_friend_size), ""));
                                } else {
                                    listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                            localeManager.getString(R.string.npres_mismatch_friend_size), ""));
                                }
                                return;
                            }
                            // hasNext is taken from the plugin's page, not from the server reply.
                            friendsResult.result.hasNext = hasNext ? 1 : 0;
                            listener.onResult(friendsResult);
                        }
                    });
                }
            });
        } else if(FRIEND_FILTER_TYPE_FRIENDS.equals(filterType)) {
            snsProvider.getFriends(appContext, (flagForMoreInfo > 0), new NPAuthFriendsListener() {
                @Override
                public void onResult(int errorCode, final String errorDetail, boolean hasNext, final List<NPAuthUser> snsFriends) {
                    if(errorCode == NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode()) {
                        listener.onResult(new NXToyFriendsResult(errorCode,
                                localeManager.getString(R.string.npres_fbgetting_access_token_failed),
                                errorDetail));
                        return;
                    }
                    else if(errorCode == NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode()) {
                        listener.onResult(new NXToyFriendsResult(errorCode,
                                localeManager.getString(R.string.npres_twitter_getting_access_token_failed),
                                errorDetail));
                        return;
                    }
                    else if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                    localeManager.getString(R.string.npres_get_friend_failed), errorDetail));
                        } else {
                            listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                    localeManager.getString(R.string.npres_get_friend_failed), errorDetail));
                        }
                        return;
                    }

                    final List<String> memberIdList = new ArrayList<>();
                    for(NPAuthUser user : snsFriends){
                        memberIdList.add(user.memID);
                    }
                    NXToyGetNPSNsRequest getNPSNsRequest = new NXToyGetNPSNsRequest(snsType, memberIdList);
                    NXToyRequestPostman.getInstance().postRequest(getNPSNsRequest, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult toyResult) {
                            ToyLog.d("GetNPSNs result:" + toyResult.toString());
                            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                NXToyFriendsResult errorResult = new NXToyFriendsResult(toyResult.errorCode, toyResult.errorText, toyResult.errorDetail);
                                listener.onResult(errorResult);
                                return;
                            }
                            NXToyNPSNsResult npsnsResult = (NXToyNPSNsResult) toyResult;
                            Map<String, List<Long>> returnLinkWithSNS = npsnsResult.result.linkWithSNS;
                            List<Long> npSNs = npsnsResult.result.npSNs;

                            NXToyFriendsResult friendsResult = new NXToyFriendsResult();
                            friendsResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                            friendsResult.result.friends = new ArrayList<>();
                            friendsResult.result.invites = new ArrayList<>();
                            // Each friend with a non-zero number is added once, plus one copy for
                            // each number linked in linkWithSNS. For example, member "a" with
                            // number 0 and links [11, 12] yields two entries with npsn 11 and 12,
                            // and a member with number 5 and no links yields one.
                            if (npSNs.size() == snsFriends.size()) {
                                for (int i = 0; i < npSNs.size(); i++) {
                                    long lNpsn = npSNs.get(i);
                                    NPAuthUser mainUser = snsFriends.get(i);
                                    NXToyUserInfo mainUserInfo = makeFriendUserInfo(mainUser, lNpsn, snsType);
                                    if(lNpsn != 0){
                                        friendsResult.result.friends.add(mainUserInfo);
                                    }
                                    if(returnLinkWithSNS != null && returnLinkWithSNS.get(mainUser.memID) != null) {
                                        List<Long> npSNs_lwS = returnLinkWithSNS.get(mainUser.memID);
                                        for(Long data : npSNs_lwS) {
                                            NXToyUserInfo user_info = new NXToyUserInfo();
                                            // The copy keeps the main entry's fields and replaces
                                            // only the account number.
                                            user_info.copyFrom(mainUserInfo);
                                            user_info.npsn = data;
                                            friendsResult.result.friends.add(user_info);
                                        }
                                    }
                                }
                            } else {
                                ToyLog.e("mismatch friend size from server");
                                if (snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                                    listener.onResult(new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                                            localeManager.getString(R.string.npres_mismatch_friend_size), ""));
                                } else {
                                    listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                                            localeManager.getString(R.string.npres_mismatch_friend_size), ""));
                                }
                                return;
                            }


                            friendsResult.result.hasNext = hasNext ? 1 : 0;
                            listener.onResult(friendsResult);
                        }
                    });
                }
            });
        } else {
            // For an unsupported filter the error code still depends on the service:
            // TWITTER_GET_FRIENDS_FAIL for Twitter and GET_FRIENDS_FAILED otherwise.
            if(snsType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                listener.onResult(new NXToyFriendsResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(),
                        localeManager.getString(R.string.npres_get_friend_failed),
                        "not supported filter type"));
            } else {
                listener.onResult(new NXToyFriendsResult(NXToyErrorCode.GET_FRIENDS_FAILED.getCode(),
                        localeManager.getString(R.string.npres_get_friend_failed),
                        "not supported filter type"));
            }
        }
    }

    public void invite(final Activity activity, final int provider, final List<String> memberIds, final String title,
                       final String message, final NPListener listener) {
        // only the facebook provider is used for invites
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        // This result is used only when the Facebook provider is missing; the callback builds its
        // own.
        final NXToyResult result = new NXToyResult();
        if(facebook == null) {
            if (listener != null) {
                result.errorCode = NXToyErrorCode.SNS_INVITE_FAILED.getCode();
                result.errorText = localeManager.getString(R.string.npres_get_userinfo_fail);
                result.errorDetail = localeManager.getString(R.string.npres_get_userinfo_fail);
                listener.onResult(result);
            }
            return;
        }

        // The null-listener check sits inside the callback, so the invite is sent even without a
        // listener. The plugin's code is passed on, with its detail as both text and detail.
        facebook.invite(activity, memberIds, title,message, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if(listener == null) {
                    ToyLog.d("sns invite listener param is null");
                    return;
                }

                NXToyResult result = new NXToyResult();
                result.errorCode = errorCode;
                result.errorText = errorDetail;
                result.errorDetail = errorDetail;
                listener.onResult(result);
            }
        });
    }

    /**
     * Both subID and memID get the plugin's member ID, and memType records which service the
     * friend came from; fields not copied, such as email and tokens, keep NXToyUserInfo's
     * defaults.
     */
    private NXToyUserInfo makeFriendUserInfo(NPAuthUser user, long npsn, int type) {
        NXToyUserInfo friend = new NXToyUserInfo();
        friend.npsn = npsn;
        friend.subID = user.memID;
        friend.memID = user.memID;
        friend.name = user.name;
        friend.gender = user.gender;
        friend.pictureUrl = user.pictureURL;
        friend.age_range_max = user.agerangeMax;
        friend.age_range_min = user.agerangeMin;
        friend.birthDay = user.birthDay;
        friend.memType = type;
        friend.firstName = user.firstName;
        friend.lastName = user.lastName;
        return friend;
    }

    /**
     * Only Facebook, Twitter and Amazon can resolve to a plugin; every other type returns null,
     * which callers report as unsupported.
     */
    private NPAuthPlugin getSnsProvider(int snsType) {
        NPAuthPlugin provider = null;

        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType);
        switch (loginType) {
            case LoginTypeFaceBook :
            case LoginTypeTwitter :
            case LoginTypeAmazon :
                provider = NXPProviderManager.getInstance().getProvider(snsType);
                break;
            default:
                break;
        }
        return provider;
    }

    /**
     * Extends getSnsProvider's set with Google and VKontakte; in this class only getUserInfo uses
     * it.
     */
    private NPAuthPlugin getLegacySnsProvider(int snsType) {
        NPAuthPlugin provider = null;

        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType);
        switch (loginType) {
            case LoginTypeFaceBook :
            case LoginTypeTwitter :
            case LoginTypeAmazon :
            case LoginTypeGoogle:
            case LoginTypeVKontakte:
                provider = NXPProviderManager.getInstance().getProvider(snsType);
                break;
            default:
                break;
        }
        return provider;
    }

    /**
     * The returned names are the same strings that queryAllConnectionStatus matches on; any type
     * other than the three listed returns null.
     */
    private String getSnsServiceName(int snsType) {
        String serviceName = null;

        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(snsType);
        switch (loginType) {
            case LoginTypeFaceBook:
                serviceName = "facebook";
                break;
            case LoginTypeTwitter:
                serviceName = "twitter";
                break;
            case LoginTypeAmazon:
                serviceName = "amazon";
            default:
                break;
        }
        return serviceName;
    }

    /**
     * A failure gets the fixed text "Please agree permission" and a success gets empty text.
     * Either way the plugin's message becomes the detail and the tag is RequestPermissions.
     */
    public void fbAddPermission(Activity activity, List<String> premissions, int audience, final NPListener listener) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            if(listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.RequestPermissions.getValue()));
            }
            return;
        }
        facebook.addPermission(activity, premissions, audience, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String s, Bundle bundle) {
                if(listener == null) {
                    ToyLog.d("fbAddPermission listener param is null");
                    return;
                }

                String resultMsg = "";
                if (errorCode != NXToyErrorCode.SUCCESS.getCode())
                    resultMsg = "Please agree permission";

                NXToyResult result = new NXToyResult(errorCode, resultMsg, s);
                result.requestTag = NXToyRequestTag.RequestPermissions.getValue();
                listener.onResult(result);
            }
        });
    }

    /**
     * This method and the analytics calls that follow forward straight to the Facebook plugin.
     * They have no listener, so a missing provider is only logged and the call is dropped.
     */
    public void fbLogPurchase(Double purchaseAmount, String currencyCode, String parameter) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        facebook.logPurchase(purchaseAmount, currencyCode, parameter);
    }
    public void fbLogEvent(String eventName) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        facebook.logEvent(eventName);
    }
    public void fbLogEvent(String eventName, String parameter) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        facebook.logEvent(eventName, parameter);
    }
    public void fbLogEvent(String eventName, double valueToSum) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        facebook.logEvent(eventName, valueToSum);
    }
    public void fbLogEvent(String eventName, double valueToSum, String parameter) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        facebook.logEvent(eventName, valueToSum, parameter);
    }
    public void fbActivateApp(Application application) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. facebook provider not found.");
            return;
        }
        facebook.activateApp(application);
    }

    /**
     * GetDeferredAppLinkData
     */
    public void fbFetchDeferredAppLink(Context context, final NPListener listener) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            if(listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.FetchDeferredAppLink.getValue()));
            }
            return;
        }
        facebook.fetchDeferredAppLinkData(context, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                NXToyAppLinkDataResult result = new NXToyAppLinkDataResult(errorCode, errorDetail, errorDetail);
                result.requestTag = NXToyRequestTag.FetchDeferredAppLink.getValue();
                if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String url = bundle.getString("KEY_URL");
                    result.result.url = url;
                }
                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Both the missing-provider answer and the plugin's answer carry the FACEBOOK share number in
     * shareAppNo, so the caller can tell which app handled the share.
     */
    public void fbShare(Activity activity, String title, String subject, String text, String url, final NPListener listener) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();

        if(facebook == null) {
            if(listener != null) {
                NXToyShareResult result = new NXToyShareResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type");
                result.result.shareAppNo = NXToyShareType.FACEBOOK.getType();
                listener.onResult(result);
            }
            return;
        }
        facebook.share(activity, null, title, subject, text, url, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if(listener != null) {
                    NXToyShareResult result = new NXToyShareResult(errorCode, errorDetail, errorDetail);
                    result.result.shareAppNo = NXToyShareType.FACEBOOK.getType();
                    listener.onResult(result);
                }
            }
        });
    }

    public void fbShareImage(Activity activity, Bitmap bitmap, final NPListener listener) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();

        if(facebook == null) {
            if(listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.ShareImageFacebook.getValue()));
            }
            return;
        }
        // The plugin's own result object is forwarded, with only its request tag overwritten.
        facebook.shareImage(activity, bitmap, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if(listener != null){
                    result.requestTag = NXToyRequestTag.ShareImageFacebook.getValue();
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     *
     * @param context
     * @param moreInfo  integer value > 0 : moreInfo = true;
     *                  integer value <= 0 : moreInfo = false;
     * @param listener
     */
    public void fbGetFriends(Context context, int moreInfo, final NPListener listener) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();

        if(facebook == null) {
            if(listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.GetFriends.getValue()));
            }
            return;
        }

        final Context appContext = context.getApplicationContext();
        facebook.getFriends(appContext, (moreInfo > 0), new NPAuthFriendsListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, boolean hasNext, List<NPAuthUser> friends) {
                if(listener == null) {
                    ToyLog.d("fbGetFriends listener param is null");
                    return;
                }

                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(appContext);
                    String errorText = localeManager.getStringEx(R.string.npres_get_friend_failed, "");
                    NXToyMapResult errorResult = new NXToyMapResult(errorCode, errorText, errorDetail);
                    errorResult.requestTag = NXToyRequestTag.GetFriends.getValue();
                    listener.onResult(errorResult);
                    return;
                }

                NXToyMapResult result = new NXToyMapResult();
                result.requestTag = NXToyRequestTag.GetFriends.getValue();
                result.result.put("friends", friends);
                result.result.put("hasNext", hasNext ? 1 : 0);

                listener.onResult(result);
            }
        });
    }

    public void fbSetIsDebugEnabled(boolean enabled) {
        NPFacebook facebook = NXPProviderManager.getInstance().getFacebookProvider();
        if(facebook == null) {
            ToyLog.d("Unsupported type. Facebook provider not found.");
            return;
        }
        facebook.setIsDebugEnabled(enabled);
    }

    /**
     * ALL opens the chooser dialog and returns. Any other type builds a text/plain send intent
     * bound to that app's package, with the body "[title]\nmessage\nurl"; for example, title "Hi",
     * message "Join" and url "u" give "[Hi]\nJoin\nu".
     */
    public void share(final Activity activity, int shareAppNo, String title, String message, String url, final NPListener listener) {
        NXToyShareType shareType = NXToyShareType.getShareTypeFromType(shareAppNo);

        if(shareType == NXToyShareType.ALL) {
            NPShareDialog dialog = NPShareDialog.newInstance(activity, title, message, url);
            if(listener != null) {
                dialog.setResultListener(listener);
            }
            // The dialog gets the listener only when one is given, so a null listener just shows
            // the dialog.
            dialog.showDialog(activity, "NPShareDialog");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "["+title+"]\n" + message + "\n" + url);
        intent.setPackage(shareType.getPackageName());

        if(NXActivityUtil.isIntentAvailable(activity, intent)) {
            // Facebook goes through fbShare and the plugin, not through the send intent, even when
            // the Facebook app can take the intent.
            if(shareType == NXToyShareType.FACEBOOK) {
                fbShare(activity, title, message, url, null, listener);
            } else {
                commonShareActivityForResult(activity, intent, shareType.getType(), NXToyErrorCode.SUCCESS.getCode(), "", listener);
            }
        } else {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+shareType.getPackageName()));
            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            commonShareActivityForResult(activity, intent2, shareType.getType(), NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", listener);
        }
    }

    /**
     * The callback is registered under the Share request tag before the activity starts, so the
     * returned result reaches it. resultCode and data are not read, so the reported code is the
     * one the caller chose before launch.
     */
    private void commonShareActivityForResult(final Activity activity, final Intent intent, final int shareType, final int errorCode, final String serverErrorMessage, final NPListener listener) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(NXToyRequestTag.Share.getValue(), new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                NXToyShareResult result = new NXToyShareResult(errorCode, serverErrorMessage, "");
                result.result.shareAppNo = shareType;
                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
        // The request code must equal the tag registered above, or NPActivityResultManager cannot
        // match the result to this callback.
        activity.startActivityForResult(intent, NXToyRequestTag.Share.getValue());
    }
}
