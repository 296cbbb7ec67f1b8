/*
 * Auth plugin whose login and second authentication run web flows through NXPNexonJapanOAuth,
 * while its other operations answer the listener at once with fixed results. Each login or
 * second-auth call creates its own NXPNexonJapanOAuth holding the listener, so the web dialog's
 * outcome reaches that listener. getUserInfo forwards to isConnect, which reports SUCCESS with no
 * data. logout and getAccessToken also report SUCCESS, the latter with empty token strings.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NXPSecondAuthentication;

public class NXPNexonJapan extends NPAuthPlugin implements NXPSecondAuthentication {
    public static final String KEY_SECOND_AUTH_DATA_SECURITY_ID = "securityId";
    public static String SERVICE_NAME = "NexonJapan";

    public NXPNexonJapan(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        NXPNexonJapanOAuth service = new NXPNexonJapanOAuth(listener);
        service.signIn(activity);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
        }
    }

    @Override
    public boolean isConnected() {
        // Returns false regardless of any login, even though isConnect reports success.
        return false;
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        isConnect(context, new NPAuthListener() {

            @Override
            public void onResult(int errorCode, String errorMessage, Bundle data) {

                if (listener != null) {
                    listener.onResult(errorCode, errorMessage, data);
                }
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean reloadFlag,
            NPAuthFriendsListener listener) {
        if (listener != null) {
            // Reports the fixed code 90200 with no friends data and without checking any login
            // state.
            listener.onResult(90200, null, false, null);
        }
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (listener != null) {
            Bundle data = new Bundle();
            // The token keys are present, but both values are empty strings.
            data.putString("KEY_ACCESSTOKEN", "");
            data.putString("KEY_SECRETTOKEN", "");

            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, data);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", null);
        }
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void showSecondAuthentication(Activity activity, Bundle bundle, NPAuthListener listener) {
        NXPNexonJapanOAuth service = new NXPNexonJapanOAuth(listener);
        // The security id is read under "securityId" and falls back to an empty string when
        // missing; the bundle itself must be non-null.
        service.processSecondAuthentication(activity, bundle.getString(KEY_SECOND_AUTH_DATA_SECURITY_ID, ""));
    }
}
