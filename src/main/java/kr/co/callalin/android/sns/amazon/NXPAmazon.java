package kr.co.callalin.android.sns.amazon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Login with Amazon: Amazon's authorization screen gives the user's id, name, e-mail and access token.
 */
public class NXPAmazon extends NPAuthPlugin {

    public static final String SERVICE_NAME = "amazon";

    public NXPAmazon(Activity activity) {
        super(activity);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        AuthorizationManager.authorize(activity, new AuthorizationManager.AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizationManager.AuthorizeResult result) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(result));
            }

            @Override
            public void onCancel() {
                listener.onResult(NXToyErrorCode.AMAZON_LOGIN_CANCELED.getCode(), "user canceled", null);
            }
        });
    }

    private static Bundle toBundle(AuthorizationManager.AuthorizeResult result) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ID", result.getUserId());
        bundle.putString("KEY_PERSON_NAME", result.getUserName());
        bundle.putString("KEY_EMAIL", result.getUserEmail());
        bundle.putString("KEY_ACCESSTOKEN", result.getAccessToken());
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        return bundle;
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        AuthorizationManager.signOut(context);
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        AuthorizationManager.AuthorizeResult result = AuthorizationManager.getAuthorization(context);
        if (result == null) {
            listener.onResult(NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), "not authorized", null);
            return;
        }
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", toBundle(result));
    }

    @Override
    public void getFriends(Context context, boolean next, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        getUserInfo(context, listener);
    }

    /** The access token of the authorized user (KEY_ACCESSTOKEN). */
    public void getAccessToken(NPAuthListener listener) {
        getAccessToken(applicationContext, listener);
    }

    /** The game's id at Amazon (Twitch Prime offers). */
    public String getAmazonGameId() {
        return NXPApplicationConfigManager.getInstance().getAmazonGameId();
    }

    public String getAmazonClientId() {
        return NXPApplicationConfigManager.getInstance().getAmazonClientId();
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.AMAZON_NOT_CONNECTED.getCode(), "", null);
    }

    @Override
    public boolean isConnected() {
        return AuthorizationManager.getAuthorization(applicationContext) != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
