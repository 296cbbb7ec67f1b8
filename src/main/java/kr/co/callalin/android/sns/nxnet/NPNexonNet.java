package kr.co.callalin.android.sns.nxnet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxnet.ui.NPNXNetAuthDialog;

/**
 * NXNet login: the NXNet login page (NPNXNetAuthDialog) redirects back with a ticket, which NPAccount signs in with.
 */
public class NPNexonNet extends NPAuthPlugin {

    public static final String SERVICE_NAME = "nxnet";

    private static final String REDIRECT_URI = "nxnet://login/complete";

    private String ticket;

    public NPNexonNet(Activity activity) {
        super(activity);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        NPNXNetInfo info = new NPNXNetInfo(NXPApplicationConfigManager.getInstance().getServiceId(), REDIRECT_URI);
        final NPNXNetAuthDialog dialog = new NPNXNetAuthDialog(activity, info);
        dialog.errorCode = NXToyErrorCode.NXNET_USER_CANCELED.getCode();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog.errorCode != NXToyErrorCode.SUCCESS.getCode() || dialog.bundle == null) {
                    listener.onResult(dialog.errorCode, dialog.errorDetail, null);
                    return;
                }
                ticket = dialog.bundle.getString(NPNXNetAuthDialog.CODE_TICKET);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ID", ticket);
                bundle.putString("KEY_ACCESSTOKEN", ticket);
                bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            }
        });
        dialog.show();
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        ticket = null;
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        getAccessToken(context, listener);
    }

    @Override
    public void getFriends(Context context, boolean next, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        if (ticket == null) {
            listener.onResult(NXToyErrorCode.NXNET_TOKEN_REQUIRED.getCode(), "not logged in", null);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", ticket);
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(isConnected() ? NXToyErrorCode.SUCCESS.getCode() : NXToyErrorCode.NXNET_TOKEN_REQUIRED.getCode(), "", null);
    }

    @Override
    public boolean isConnected() {
        return ticket != null;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
