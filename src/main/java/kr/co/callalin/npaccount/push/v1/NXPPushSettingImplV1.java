/*
 * Turns push on or off on the server for v1, depending on whether the ad policy is enabled, and
 * records the agreement locally on success. Each callback writes a status string into the result
 * so the listener sees the state in effect afterwards. getPolicy does nothing, because v1 has no
 * policy API.
 */
package kr.co.callalin.npaccount.push.v1;

import android.content.Context;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v1.NXToyOffPushRequest;
import kr.co.callalin.npaccount.push.request.v1.NXToyOnPushRequest;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushSettingImplV1 implements NXPPushSetting {

    /**
     * Values stored with setPushAgree after a successful on or off request.
     */
    public static final int PUSH_AGREE = 1;
    public static final int PUSH_DISAGREE = 0;




    /**
     * The listener passed here is never called.
     */
    @Override
    public void getPolicy(Context context, NPListener listener) {
        //v1은 푸시정책 API사용 안함.
    }

    @Override
    public void setPolicy(Context context, NXPPushPolicies policies, String pushKey, final NPListener listener) {
        ToyLog.d("setPolicy, policies:" + policies + " , pushKey:" + pushKey);
        // The on/off choice depends only on the ad policy's enabled flag.
        if (!policies.getAdPolicy().isEnabled() ) { //푸쉬 권한 비활성
            sendOffPushRequest(context, pushKey, listener);
        } else { //푸쉬 권한 활성
            sendOnPushRequest(context, pushKey, listener);
        }
    }


    private void sendOnPushRequest(Context context,String pushKey, final NPListener listener) {
        NXToyOnPushRequest request = new NXToyOnPushRequest(pushKey);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // The cast relies on the postman returning the result type that belongs to this
                // request.
                NXToyOnPushResult result = (NXToyOnPushResult) nxToyResult;

                // On failure the status reports "off" and the stored agreement is left unchanged,
                // so local preferences only follow successful requests.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    result.result.status = "on";
                    NXToyCommonPreferenceController.getInstance().setPushAgree((PUSH_AGREE));
                } else {
                    result.result.status = "off";
                }

                // The listener is optional; the preference update above happens either way.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    private void sendOffPushRequest(Context context, String pushKey, final NPListener listener) {
        NXToyOffPushRequest request = new NXToyOffPushRequest(pushKey);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                NXToyOffPushResult result = (NXToyOffPushResult) nxToyResult;

                // Mirrors the on path: a failed off request reports "on" and leaves the stored
                // agreement as it was.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    result.result.status = "off";
                    NXToyCommonPreferenceController.getInstance().setPushAgree(PUSH_DISAGREE);
                }else{
                    result.result.status = "on";
                }

                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
