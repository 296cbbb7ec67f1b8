/*
 * Receives FCM messages and tokens and turns them into system notifications or engine callbacks.
 * onNewToken saves each token through NPFcmUtil. onMessageReceived first boots push and logging if
 * NXPPush is not initialized, then copies the data payload into a Bundle. Messages without a
 * senderNPSN key go to notifyOtherNotification. Others become an NXPNotificationMessage, go to
 * NXPPush.onPushReceive, and are shown or forwarded depending on foreground state and isEngine.
 * isEngine also picks the FcmInterface used for local pushes and engine delivery, and
 * notifyNotification is the shared path that builds and posts the notification.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Iterator;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;
import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.stats.NXLog;

public class NXPBaseFcmMessagingService  extends FirebaseMessagingService {
    /**
     * Set during construction and fixed afterwards; it picks the FcmInterface implementation and
     * the foreground branch of onMessageReceived.
     */
    private boolean isEngine;
    final private String KEY_SENDER = "senderNPSN";
    /**
     * Created by each constructor after isEngine is decided, so it matches that flag.
     */
    FcmInterface fcmInterface;

    /**
     * isEngine becomes true when NXPUnity or NXPUnreal returns a non-null engine class; otherwise
     * it keeps the default false.
     */
    public NXPBaseFcmMessagingService() {
        super();
        ToyLog.d("NXFcmNoti : NXPBaseFcmMessagingService");
        if(NXPUnity.getUnityPlayerClass() != null || NXPUnreal.getUnrealClass() != null){
            isEngine = true;
        }
        // Must come after the isEngine assignment, because the implementation choice reads it.
        createImplOfFcmInterface();
    }

    public NXPBaseFcmMessagingService(String subClassName, boolean isEngine){
        super();
        ToyLog.d("Init FCM Notification : " + subClassName + " / isEngine : " + isEngine);
        this.isEngine = isEngine;
        createImplOfFcmInterface();
    }



    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ToyLog.d("Notification onNewToken", "token", token);
        NPFcmUtil fcmUtil = new NPFcmUtil();
        // The service itself serves as the Context; the token is saved with the current version
        // code, so initializeFCM will find it cached.
        fcmUtil.storeRegistrationToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message can arrive when the app was not started, so the push module is initialized
        // here; the app managers and logging are set up only when no session exists.
        if (!NXPPush.isIsInitialized()){
            NXPPush.initialize(this);
            if(NXToySessionManager.getInstance().getSession() == null) {
                ToyLog.setupLogcatLogger(getPackageManager());
                NXPApplicationManager.getInstance().onCreate(getApplication());
                NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(getApplication());
                NXLog.getInstance().initialize(getApplication());
                ToyLog.e("In onMessageReceived, NXToySession is null.");
            }
        }
        Bundle messageData = new Bundle();
        // Map<String, Object> 을 Bundle로 변경
        Map<String, String> dataMap = remoteMessage.getData();
        // Only the data payload is copied; every value is a String, so putString keeps it
        // unchanged.
        Iterator iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> pair = (Map.Entry) iterator.next();
            messageData.putString(pair.getKey(), pair.getValue());

        }

        // 메시지 ID를 Bundle에 추가
        String messageId = remoteMessage.getMessageId();
        if(NXStringUtil.isNotNull(messageId)) {
            messageData.putString("google.message_id", messageId);
        }

        // SenderNPSN 가 없는 푸시는 모두 타플조인 푸쉬로 간주한다.
        if(messageData.isEmpty() || !messageData.containsKey(KEY_SENDER)) {
            ToyLog.d( "Message bundle is empty");
            // Messages with no data or without senderNPSN end here and never reach
            // NXPPush.onPushReceive.
            notifyOtherNotification(messageData, dataMap);
        }
        else{
            NXPNotificationMessage notificationMessage = new NXPNotificationMessage(this, messageData);

            // NXPPush gets the message before any display decision, in foreground and background
            // alike.
            NXPPush.onPushReceive(this, notificationMessage);

            if(NXApplicationUtil.isRunningForeground(this)) {
                ToyLog.d( "Received message on foreground." );

                // In the foreground, engine builds forward through notify, while native apps post
                // a notification only when the message is marked isForce; otherwise nothing is
                // displayed.
                if(isEngine){
                    ToyLog.d("Engine received notification. message is " + messageData);
                    notify(notificationMessage, messageData);
                }else{
                    ToyLog.d("Native App received notification.");
                    if(notificationMessage.isForce){
                        notifyNotification(this, notificationMessage, messageData, true);
                    }
                }

            }else{
                ToyLog.d( "Received notification on Background. messageData length : " + messageData.keySet().size() + ",  messageData : " + messageData);
                // In the background every message with senderNPSN is posted, whatever isEngine or
                // isForce says.
                notifyNotification(this, notificationMessage, messageData, true);
            }
        }
    }

    /**
     * Builds the message from the bundle and passes it to the FcmInterface chosen at construction;
     * NXPFcmMessagingService overrides this method.
     */
    public void onLocalPush(Context context, Bundle messageData){
        fcmInterface.onLocalPush(context, messageData, new NXPNotificationMessage(context, messageData));
    }

    /**
     * Engine delivery hook; the base class hands it to fcmInterface, and NXPFcmMessagingService
     * overrides it with its own forwarding.
     */
    protected void notify(NXPNotificationMessage notificationMessage, Bundle messageData){

        ToyLog.d("Call Engine notifyNotification");
        fcmInterface.notifyNotification(notificationMessage, messageData);
    }
    /**
     * isRemotePush is passed to the builder: remote messages use true, and background local pushes
     * from the FcmInterface implementations use false.
     */
    protected void notifyNotification(Context context, NXPNotificationMessage notificationMessage, Bundle messageData, boolean isRemotePush) {
        ToyLog.d("Context :" + context + ", NXPNotificationMessage:" + notificationMessage + ",  bundle:" + messageData + ", isRemotePush:" + isRemotePush);

        NXPNotificationBuilder builder = new NXPNotificationBuilder(context);

        // Grouping is set only from API 20; banner-style messages get packageName + ".Banner",
        // which NPFcmUtil.getValidNotificationCount matches, and all others share the package-name
        // group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if(notificationMessage.styleInfo.styleType != NXPNotificationStyleInfo.StyleType.Banner){
                builder.setGroup(context.getPackageName());
            }else{
                builder.setGroup(context.getPackageName() + ".Banner");
            }

        }

        // The same ID read from shared preferences goes to both the builder and the manager, so
        // the built notification and the posted ID agree.
        int currentNotificationId = NXPNotificationSharedPreferenceUtils.getCurrentNotificationId(context);

        Notification notification = builder.build(context, notificationMessage, isRemotePush, currentNotificationId);

        NXPNotificationManager.getInstance().notify(context, notification, currentNotificationId);
    }


    private void createImplOfFcmInterface(){
        if(isEngine){
            fcmInterface = new NXPFcmEngineImpl(this);
        }else{
            fcmInterface = new NXPFcmNativeImpl(this);
        }
    }

    public interface FcmInterface{
        void onLocalPush(Context context, Bundle messageData, NXPNotificationMessage notificationMessage);

        void notifyNotification(NXPNotificationMessage notificationMessage, Bundle messageData);
    }


    private void notifyOtherNotification(Bundle messageData, Map<String, String> idDataMap){
        // Handled only when the app's boolean meta-data flag checked here is true; otherwise the
        // message is dropped.
        if(NXApplicationUtil.getAppMetaDataTypeBoolean(this, "useTapjoyNoti")){
            String json = NXJsonUtil.toJsonString(idDataMap);
            if(NXApplicationUtil.isRunningForeground(this)) {
                // In the foreground the raw data map is sent as JSON to OnMessageReceived on the
                // NPAccount object through NXPUnity, and no notification is shown.
                NXPUnity.unitySendMessage("NPAccount", "OnMessageReceived", json);
            }else {

                // body 값이 없으면 message 값을 body로 사용한다.
                if(NXStringUtil.isNull(messageData.getString("body", ""))){
                    // Example: data {message: "Hi"} with no body gets body set to "Hi" before the
                    // message object is built.
                    String title = messageData.getString("message", "");
                    messageData.putString("body", title);
                }

                NXPNotificationMessage notificationMessage = new NXPNotificationMessage(this, messageData);
                notifyNotification(this, notificationMessage, messageData, true);
            }
        }
    }
}
