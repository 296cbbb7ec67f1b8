package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.push.interfaces.NXPPushFactory;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.v1.NXPPushFactoryV1;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * <b>개요</b><br>
 * 토이플랫폼 푸시 및 광고 수신 설정 기능 인터페이스 구현 class <br>
 *
 * Push Service와 관련된 토이플랫폼 인터페이스 제공 <br>
 *
 * 해당 class에서는 각각의 버전에 따라
 * {@link NXPPushFactory} 와 {@link NXPPushService} , {@link NXPPushSetting} ,
 * {@link NXPPushMenu}의 구현체를 매칭하는 작업을 진행한다. <br>
 */
public class NXPPush {
    /**
     * 기본 버전
     */
    public static final int VERSION1 = 1;

    /**
     * 두번째 버전
     */
    public static final int VERSION2 = 2;

    /**
     * Holds the application context rather than an Activity, so this static field cannot keep a
     * screen alive.
     */
    private static Context context;
    private static boolean isInitialized;
    private static String pushKey;
    /**
     * Created and registered at most once, so repeated initialize calls never add a second
     * callback.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallback;

    private NXPPush() {

    }

    /**
     * Push와 관련된 lifecycle event를 활용하기 위한 Activitylifecylcecallbacks를 생성하는 초기화 메서드
     * @param context : Application Context
     */
    public static void initialize(Context context) {
        // The application context is taken even when an Activity is passed in, as
        // showPushSettingDialog does.
        NXPPush.context = context.getApplicationContext();

        if (lifecycleCallback == null) {
            lifecycleCallback = new NXPActivityLifecycleCallbackAdapter() {
                @Override
                public void onActivityStarted(Activity activity) {
                    ToyLog.d("onActivityStarted activity:" + activity);
                    String launcherActivityName = NXActivityUtil.getLuancherActivityName(activity);
                    String currentActivityName = activity.getClass().getName();

                    // Only a start of the launcher activity passes its intent on; starts of any
                    // other activity are ignored.
                    if (!currentActivityName.equals(launcherActivityName)) {
                        ToyLog.d("activity Name:" + currentActivityName + "  launcherActivityName:" + launcherActivityName);
                        return;
                    }

                    NXPPush.onNewIntent(activity.getIntent());
                }
            };
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifecycleCallback);
        }


        // Set on every call. The entry points below read it only to decide whether to call
        // initialize first.
        isInitialized = true;
    }

    /**
     * @return : 초기화 여부
     */
    public static boolean isIsInitialized() {
        return isInitialized;
    }

    /**
     * onNewIntent 이벤트를 전달하기 위한 메서드이다.
     * 푸시 클릭 이벤트를 처리하기 위해 버전별 Service의 기능을 호출한다.
     * {@link NXPPushService#handlePushClickEvent(Context, Bundle)}
     * @param intent : onNewIntent 이벤트에서 전달되는 intent 값
     */
    public static void onNewIntent(Intent intent) {
        ToyLog.d("NXPPush.onNewIntent");

        if (intent == null) {
            ToyLog.d("intent extra is null");
            return;
        }

        // This runs before the context check, so the launch log is sent even when initialize has
        // not run yet.
        sendAppLaunchLog(intent);


        Bundle clickEventBundle = intent.getBundleExtra("toy_push_click_event_extra");
        // Without a context the click is not handled, and the extra is left on the intent
        // untouched.
        if (context == null) {
            ToyLog.d("NXPPush is not initialized. context is null");
            return;
        }
        // Replaces the extra with an empty Bundle. A later start with the same intent then stops
        // at the isEmpty check below, so a click is handled only once.
        intent.putExtra("toy_push_click_event_extra", new Bundle());

        ToyLog.d("intent extra :" + clickEventBundle + " , Context:" + context);

        if (clickEventBundle == null || clickEventBundle.isEmpty()) {
            ToyLog.d("skipped the onActivityStarted event.");
            return;
        }


        //FCM 요청에 의해 푸시가 보여진 경우, 노치바에서 삭제해준다.
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id 1 is cancelled, and only when the helper reports a count
        // of 0 for that id.
        int defaultPushId = 1;
        int notificationCount = new NPFcmUtil().getValidNotificationCount(context, manager, defaultPushId);

        if (notificationCount == 0) {
            manager.cancel(defaultPushId);
        }

        // A new factory is built on every call, so a changed push version in the config applies to
        // the next event.
        NXPPushService pushService = createPushFactory().createService();
        ToyLog.d("push click event handled");
        pushService.handlePushClickEvent(context, clickEventBundle);
    }


    /**
     * 푸시 서비스를 초기화하고 푸시 토큰을 등록한다.
     * @param context : NULL이 아닌 Context가 필요하다.
     * @param pushKey : Push Token이다.
     */
    public static void registerPush(Context context, String pushKey) {

        if (!isInitialized) {
            initialize(context);
        }

        // Stored before the request is sent, so setPolicy later passes this key even if
        // registration fails.
        NXPPush.pushKey = pushKey;
        NXPPushService pushService = createPushFactory().createService();
        pushService.registerPush(context, pushKey);
    }

    /**
     * 사용자 푸시 동의 정보를 조회하기 위한 인터페이스 메서드이다.
     * 각 버전별 Service의 기능을 호출한다.
     * {@link NXPPushSetting#getPolicy(Context, NPListener)}
     *
     * @param context  : NULL이 아닌 Context가 필요하다.
     * @param listener : 서버 응답 결과를 전달하기 위한 리스너 객체이다.
     */
    public static void getPolicy(Context context, NPListener listener) {
        if (!isInitialized) {
            initialize(context);
        }

        NXPPushSetting pushSetting = createPushFactory().createSetting();
        pushSetting.getPolicy(context, listener);
    }

    /**
     * 사용자 푸시 동의 설정을 하기 위한 인터페이스 메서드이다.
     * 각 버전별 Service의 기능을 호출한다.
     * {@link NXPPushSetting#setPolicy(Context, NXPPushPolicies, String, NPListener)}
     *
     * @param context  : NULL이 아닌 Context가 필요하다.
     * @param policies : 게임과 토이쪽 푸시에 대한 동의 정보가 포함된 객체이다.
     * @param listener : 서버 응답 결과를 전달하기 위한 리스너 객체이다.
     */
    public static void setPolicy(Context context, NXPPushPolicies policies, NPListener listener) {
        if (!isInitialized) {
            initialize(context);
        }

        NXPPushSetting pushSetting = createPushFactory().createSetting();
        pushSetting.setPolicy(context, policies, pushKey, listener);
    }

    /**
     * 광고 수신 설정창을 불러오기 위한 인터페이스 메서드이다.
     * 각 버전별 MenuService 의 기능을 호출한다.
     * {@link NXPPushMenu#showMenu(Activity, NXPPushSetting, NXPPushMenuOption, NPListener)}
     * @param activity : NULL이 아닌 Activity 객체가 필요하다.
     * @param option : {@link NXPPushMenuOption}
     * @param listener : 서버 응답 결과를 전달하기 위한 리스너 객체이다.
     */
    public static void showPushSettingDialog(Activity activity, NXPPushMenuOption option, NPListener listener) {
        if (!isInitialized) {
            initialize(activity);
        }

        NXPPushFactory pushFactory = createPushFactory();
        NXPPushSetting pushSetting = pushFactory.createSetting();
        NXPPushMenu pushMenu = pushFactory.createMenu();

        pushMenu.showMenu(activity, pushSetting, option, listener);
    }


    /**
     * 버전에 따라 적합한 PushFactory 클래스를 제공해주는 메서드이다.
     * 버전이 {@link NXPPush#VERSION1} 일 경우에는 {@link NXPPushFactoryV1} 클래스를 반환하고
     * {@link NXPPush#VERSION2} 일 경우에는 {@link NXPPushFactoryV2} 클래스를 반환한다.
     *
     * @return
     * {@link NXPPushFactory}
     */
    private static NXPPushFactory createPushFactory() {
        // Any version other than VERSION1 or VERSION2 falls back to the V1 factory.
        int serviceVersion = getPushServiceVersion();
        NXPPushFactory pushFactory = null;

        switch (serviceVersion) {
            case VERSION1:
                pushFactory = new NXPPushFactoryV1();
                break;
            case VERSION2:
                pushFactory = new NXPPushFactoryV2();
                break;

            default:
                pushFactory = new NXPPushFactoryV1();
                break;
        }

        return pushFactory;
    }

    /**
     * 현재 사용중인 버전을 알려주기 위한 메서드
     * @return : 사용중인 버전값을 반환하는데, 해당 버전값은 {@link NXPApplicationConfigManager#getPushVersion()}
     * 값을 이용한다.
     */
    public static int getPushServiceVersion() {
        return NXPApplicationConfigManager.getInstance().getPushVersion();
    }


    /**
     * 수신한 푸시 메시지를 처리하기 위한 메서드이다.
     *
     * @param context : NULL이 아닌 Context값이 필요하다.
     * @param notificationMessage : 수신한 푸시 메시지 값
     * {@link NXPNotificationMessage}
     */
    public static void onPushReceive(Context context, NXPNotificationMessage notificationMessage) {
        if (!isInitialized) {
            initialize(context);
        }

        NXPPushService pushService = createPushFactory().createService();
        pushService.handlePushReceiveEvent(context, notificationMessage);
    }


    private static void sendAppLaunchLog(Intent intent) {
        Bundle bundle = intent.getExtras();
        Uri data = intent.getData();

        NXPNotificationMessage pushMessage = null;
        if (bundle != null && bundle.keySet().contains("NOTIFICATION_MESSAGE")) {
            pushMessage = bundle.getParcelable("NOTIFICATION_MESSAGE");
        }

        // Nothing is logged when the intent has neither a data Uri nor a notification message. The
        // flag written below stays on the intent, so delivering the same intent again logs the
        // launch only once.
        if ((data == null && pushMessage == null) || intent.getBooleanExtra("toy_push_launch_logged", false)) {
            return;
        }
        intent.putExtra("toy_push_launch_logged", true);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pushlogtype", "2");
        paramMap.put("ostype", "1");
        // Unlike the receive log, ostype is fixed to "1" here and the service id comes from the
        // app config rather than from the message.
        paramMap.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());


        if (pushMessage != null) {
            paramMap.put("pushid", pushMessage.pushId);
            paramMap.put("meta", pushMessage.metaString);
            paramMap.put("contenttype", Integer.toString(pushMessage.styleInfo.styleType.getType()));
            paramMap.put("body", pushMessage.body);
            paramMap.put("subject", pushMessage.subject);
            paramMap.put("bigcontenttext", pushMessage.bigContentText);
            paramMap.put("bigcontenttitle", pushMessage.bigContentTitle);
            paramMap.put("contenturl", pushMessage.url);
            paramMap.put("push_sound", pushMessage.sound);
            paramMap.put("iconurl", pushMessage.iconUrl);
            paramMap.put("console", pushMessage.console);

            if (pushMessage.bigPictureImageInfo != null) {
                paramMap.put("thumbnail", pushMessage.bigPictureImageInfo.imgUrl);
            }

            // abgroup is sent as a number, and only when the string is numeric; otherwise the key
            // is left out.
            if (NXStringUtil.isNumeric(pushMessage.abGroup)) {
                paramMap.put("abgroup", Integer.parseInt(pushMessage.abGroup));
            }
        }

        if (data != null) {
            paramMap.put("url", data.toString());

            try {
                // A pushId query parameter replaces the pushid taken from the message, because it
                // is put later.
                String pushId = data.getQueryParameter("pushId");
                if (NXStringUtil.isNotEmpty(pushId)) {
                    paramMap.put("pushid", pushId);
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }

        String paramsString = NXJsonUtil.toJsonString(paramMap);
        NXLog.getInstance().sendNXLog("TOY_PushLog", paramsString);
    }

}
