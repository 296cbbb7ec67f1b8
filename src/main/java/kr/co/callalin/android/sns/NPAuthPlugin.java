package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A login provider. NPAccount logs in through login(); token providers answer the id and token it signs in with,
 * dialog providers sign in themselves and answer the toy result and session.
 */
public abstract class NPAuthPlugin {

    private static final String NPSNS_PREF_NAME = "NPAuthPlugin";

    protected Context applicationContext;

    /** JSON of the current NXToySession, set by NPAccount before login(). */
    protected String extraData;

    public NPAuthPlugin(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    protected SharedPreferences getPref() {
        return applicationContext.getSharedPreferences(NPSNS_PREF_NAME + "_" + getServiceName(), Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean next, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract String getServiceName();

    public boolean needToLinkMemIdToNpsn() {
        return false;
    }

    public boolean supportSocialConnectWithGuest() {
        return false;
    }

    /**
     * Every page of getFriends, as one list.
     */
    public void getFriendsAll(final Context context, final NPAuthFriendsListener listener) {
        final List<NPAuthUser> all = new ArrayList<>();
        getFriends(context, false, new NPAuthFriendsListener() {
            @Override
            public void onResult(int resultCode, String resultDesc, boolean hasNext, List<NPAuthUser> friends) {
                if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(resultCode, resultDesc, false, all);
                    return;
                }
                if (friends != null) {
                    all.addAll(friends);
                }
                if (hasNext) {
                    getFriends(context, true, this);
                } else {
                    listener.onResult(resultCode, resultDesc, false, all);
                }
            }
        });
    }

    /**
     * NXPSignIn of a token provider: logs in, and gives the provider's id with its token as the password.
     */
    protected void signInWithLogin(Activity activity, final int loginType, final NXPProviderAuthenticationListener listener) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int code, String description, Bundle data) {
                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onFailure(code, description);
                    return;
                }
                listener.onSuccess(new NXPProviderAuthenticationInfo(loginType, data.getString("KEY_ID"), data.getString("KEY_ACCESSTOKEN"), data.getString("KEY_EMAIL")));
            }
        });
    }
}
