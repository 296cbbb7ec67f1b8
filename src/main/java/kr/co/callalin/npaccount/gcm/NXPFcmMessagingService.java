/*
 * Engine subclass of the base service that fixes isEngine to true, so the base picks
 * NXPFcmEngineImpl and sends foreground messages to notify. It overrides notify and onLocalPush
 * with the same forwarding and fallback rules as NXPFcmEngineImpl. It calls its own
 * notifyNotification directly instead of going through fcmInterface.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService {
    public NXPFcmMessagingService() {
        super("NXPFcmMessagingService", true);
        ToyLog.d("Init NXPFcmMessagingService");
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // All routing happens in the base class; this log line runs only after it finishes.
        super.onMessageReceived(remoteMessage);
        ToyLog.d("Engine onMessageReceived");
    }

    /**
     * Forced messages are posted once after forwarding; others are posted only if forwarding
     * throws, such as an UnsatisfiedLinkError when native code is missing.
     */
    protected void notify(NXPNotificationMessage notificationMessage, Bundle messageData){

        ToyLog.d("NXFcm Notification : Engine notifyNotification");
        boolean isForce = notificationMessage.isForce;
        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notificationMessage.metaString);
            NXPUnreal.forwardNotification(notificationMessage);

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if(!isForce) {
                notifyNotification(this, notificationMessage, messageData, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!isForce) {
                notifyNotification(this, notificationMessage, messageData, true);
            }
        }

        if(isForce){
            notifyNotification(this, notificationMessage, messageData, true);

        }
    }

    public void onLocalPush(Context context, Bundle messageData){
        ToyLog.d("Received local notification on Engine onLocalPush");
        // Built here rather than in the base onLocalPush, which this method replaces, so
        // fcmInterface is not used for local pushes.
        NXPNotificationMessage notificationMessage = new NXPNotificationMessage(context, messageData);
        if(NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notificationMessage.metaString);
            NXPUnreal.forwardNotification(notificationMessage);
        }
        else{
            // Background local pushes are posted with isRemotePush false.
            notifyNotification(context, notificationMessage, messageData, false);
        }
    }
}
