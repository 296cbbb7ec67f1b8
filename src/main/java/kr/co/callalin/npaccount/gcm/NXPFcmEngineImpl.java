/*
 * Engine-side FcmInterface implementation that forwards notification metadata to NXPUnity and
 * NXPUnreal. It falls back to the owning service's notifyNotification to post a system
 * notification. Local pushes are forwarded only in the foreground; in the background they are
 * posted as non-remote notifications.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmEngineImpl implements NXPBaseFcmMessagingService.FcmInterface{
    NXPBaseFcmMessagingService fcmMessagingService;
    public NXPFcmEngineImpl(NXPBaseFcmMessagingService service){
        fcmMessagingService = service;
    }

    @Override
    public void onLocalPush(Context context, Bundle messageData, NXPNotificationMessage notificationMessage) {
        ToyLog.d("Received local notification on Engine onLocalPush");
        if(NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground at Engine.");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notificationMessage.metaString);
            NXPUnreal.forwardNotification(notificationMessage);
        }
        else{
            fcmMessagingService.notifyNotification(context, notificationMessage, messageData, false);
        }
    }

    /**
     * Non-forced messages are posted only if forwarding throws. Forced messages are always posted
     * after forwarding, whether or not it failed, and the catch blocks skip forced messages, so
     * none is posted twice.
     */
    public void notifyNotification(NXPNotificationMessage notificationMessage, Bundle messageData){
        ToyLog.d("NXFcm Notification : Engine notifyNotification");
        Context context = fcmMessagingService.getApplicationContext();
        boolean isForce = notificationMessage.isForce;
        try {
            ToyLog.d("Notify Engine sendMessage");
            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notificationMessage.metaString);
            NXPUnreal.forwardNotification(notificationMessage);

        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to
            // fall back when the native engine library is missing.
            e.printStackTrace();
            if(!isForce) {
                fcmMessagingService.notifyNotification(context, notificationMessage, messageData, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(!isForce) {
                fcmMessagingService.notifyNotification(context, notificationMessage, messageData, true);
            }
        }

        if(isForce){
            fcmMessagingService.notifyNotification(context, notificationMessage, messageData, true);

        }
    }
}
