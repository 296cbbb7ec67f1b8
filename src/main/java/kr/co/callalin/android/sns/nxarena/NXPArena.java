package kr.co.callalin.android.sns.nxarena;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog;

/**
 * Arena login: its screen signs in itself and answers the toy result and session (toyresult / toysession).
 */
public class NXPArena extends NPAuthPlugin {

    public static final String SERVICE_NAME = "arena";

    public NXPArena(Activity activity) {
        super(activity);
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        NXPArenaLoginDialog dialog = NXPArenaLoginDialog.newInstance(activity, extraData);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPArenaLoginDialog.TAG);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), null, null);
    }

    @Override
    public void getFriends(Context context, boolean next, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle data = new Bundle();
        data.putString("KEY_ACCESSTOKEN", "");
        data.putString("KEY_SECRETTOKEN", "");
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, data);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.UNSUPPORTED.getCode(), null, null);
    }

    /**
     * The session in use is an Arena login.
     */
    @Override
    public boolean isConnected() {
        return NXToySessionManager.getInstance().getSession().getType() == NXToyLoginType.LoginTypeNXArena.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
