/*
 * v1 push service in which only registration does work: it posts a register request with the push
 * key and logs the server result. Click and receive events are only logged.
 */
package kr.co.callalin.npaccount.push.v1;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.request.v1.NXToyRegisterPushRequest;

public class NXPPushServiceImplV1 implements NXPPushService {

    @Override
    public void registerPush(Context context, String pushKey) {

        ToyLog.d("RegisterPush with pushKey:" + pushKey);
        NXToyRegisterPushRequest request = new NXToyRegisterPushRequest(pushKey);
        // The outcome reaches only the log; a caller of registerPush gets neither a result nor an
        // error.
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                ToyLog.d(nxToyResult.toString());
            }
        });

    }

    @Override
    public void handlePushClickEvent(Context context, Bundle bundle) {
        // No click handling beyond logging the bundle.
        ToyLog.d("v1 PushServiceImplV1 pushClickEvent  bundle: " + bundle);
    }

    @Override
    public void handlePushReceiveEvent(Context context, NXPNotificationMessage msg) {

        // Received messages are only logged; no ack request is sent here.
        ToyLog.d("v1 PushServiceImplV1 pushReceiveEvent, bundle:" + msg );

    }


}
