/*
 * Declares the push entry points an implementation must provide: registering a push key, reacting
 * to a notification click, and reacting to a received push message.
 */
package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;
import android.os.Bundle;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public interface NXPPushService {
    void registerPush(Context context, String pushKey);
    /** 푸시클릭
     *
     * @param bundle 푸시 클릭 intent의 bundle
     */
    void handlePushClickEvent(Context context, Bundle bundle);

    /** 푸시 수신
     */
    void handlePushReceiveEvent(Context context, NXPNotificationMessage bundle);

}
