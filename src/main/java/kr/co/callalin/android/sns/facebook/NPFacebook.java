package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Facebook login. NXPProviderManager registers it only when the Facebook SDK is on the class path, which this build does not hold yet.
 */
public class NPFacebook extends NPAuthPlugin {

    public static final String SERVICE_NAME = "facebook";

    public NPFacebook(Activity activity) {
        super(activity);
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "facebook login is not in this build", null);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
    }

    @Override
    public void getFriends(Context context, boolean next, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
