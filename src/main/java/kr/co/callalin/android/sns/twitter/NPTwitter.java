package kr.co.callalin.android.sns.twitter;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * Twitter login. NXPProviderManager registers it only when twitter4j is on the class path, which this build does not hold yet.
 */
public class NPTwitter extends NPAuthPlugin {

    public static final String SERVICE_NAME = "twitter";

    public NPTwitter(Activity activity) {
        super(activity);
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "twitter login is not in this build", null);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", null);
    }

    @Override
    public void getFriends(Context context, boolean next, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", null);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", null);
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
