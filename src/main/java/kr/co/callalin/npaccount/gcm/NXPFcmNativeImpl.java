/*
 * FcmInterface implementation for non-engine apps. A local push received in the foreground is only
 * logged, while one received in the background is posted through the service's notifyNotification
 * as a non-remote notification.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPFcmNativeImpl implements NXPBaseFcmMessagingService.FcmInterface{
    NXPBaseFcmMessagingService fcmMessagingService;
    public NXPFcmNativeImpl(NXPBaseFcmMessagingService service){
        fcmMessagingService = service;
    }

    @Override
    public void notifyNotification(NXPNotificationMessage notificationMessage, Bundle messageData) {

    }

    @Override
    public void onLocalPush(Context context, Bundle messageData, NXPNotificationMessage notificationMessage) {
        // No notification is shown for a foreground local push.
        if(NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d("Received local notification on foreground.");
        }
        else{
            fcmMessagingService.notifyNotification(context, notificationMessage, messageData, false);
        }
    }
}
