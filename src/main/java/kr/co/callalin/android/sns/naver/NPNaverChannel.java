package kr.co.callalin.android.sns.naver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Naver (channel) login: Naver's login screen gives an access token, Naver's profile API the user's id and e-mail.
 */
public class NPNaverChannel extends NPAuthPlugin implements NXPSignIn {

    public static final String SERVICE_NAME = "naver";

    private static final String PROFILE_API_URL = "https://openapi.naver.com/v1/nid/me";

    public NPNaverChannel(Activity activity) {
        super(activity);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (!success) {
                    listener.onResult(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.getCode(), "user canceled", null);
                    return;
                }
                getUserInfo(applicationContext, listener);
            }
        });
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        OAuthLogin.getInstance().logout(context);
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(final Context context, final NPAuthListener listener) {
        final String token = OAuthLogin.getInstance().getAccessToken(context);
        if (token == null) {
            listener.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.getCode(), "not connected", null);
            return;
        }
        // the profile API is a network call: off the main thread, and the answer back on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = OAuthLogin.getInstance().requestApi(context, token, PROFILE_API_URL);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject profile = new JSONObject(answer);
                            JSONObject response = profile.optJSONObject("response");
                            if (response == null) {
                                listener.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.getCode(), profile.optString("message"), null);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_ID", response.getString("id"));
                            bundle.putString("KEY_EMAIL", response.optString("email"));
                            bundle.putString("KEY_ACCESSTOKEN", token);
                            bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
                            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                        } catch (JSONException e) {
                            ToyLog.d("Naver profile parse failed :" + e);
                            listener.onResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.getCode(), e.toString(), null);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void getFriends(Context context, boolean next, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        getUserInfo(context, listener);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.NAVERCHN_NOT_CONNECTED.getCode(), "", null);
    }

    @Override
    public boolean isConnected() {
        return OAuthLogin.getInstance().getAccessToken(applicationContext) != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /** The Naver id, with the Naver access token as its password. */
    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        signInWithLogin(activity, NXToyLoginType.LoginTypeNaverChannel.getValue(), listener);
    }
}
