/*
 * Turns a tap on a notification button into its action. The tap arrives as an intent carrying a
 * parceled message and button info. Intents missing either piece, or whose button action is
 * NotDefined, are dropped. Otherwise the click is logged, then the button's action is dispatched:
 * open a web URL, open an app or deep link, launch the app with click details, or post an upstream
 * request. IntentService runs each intent on its worker thread, one at a time.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.request.NXPToyUpstreamRequest;
import kr.co.callalin.npaccount.stats.NXLog;

public class NXPNotificationService extends IntentService {

    public NXPNotificationService(String name) {
        super(name);
    }

    /**
     * The platform creates a manifest-declared service through a public no-argument constructor,
     * so this one must stay.
     */
    public NXPNotificationService() {
        super("NXPNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no extras to act on, so this work item ends without effect.
        if(intent == null)
            return;

        // These extra keys must match the ones the sender used to put the parceled message and
        // button info.
        NXPNotificationMessage message = intent.getParcelableExtra("NOTIFICATION_MESSAGE");
        NXPNotificationButtonInfo buttonInfo = intent.getParcelableExtra("BUTTON_INFO");

        // Both the click log and the dispatch switch dereference actionInfo, so all three must be
        // present.
        if(message == null || buttonInfo == null || buttonInfo.actionInfo == null)
            return;

        // Action.of maps any unknown code to NotDefined (for example 7), so such buttons are
        // neither logged nor acted on.
        if (buttonInfo.actionInfo.action == NXPNotificationActionInfo.Action.NotDefined)
            return;

        // Logging runs before dispatch, so the click is sent before any activity starts or request
        // is posted.
        sendActionClickLog(message, buttonInfo);

        switch (buttonInfo.actionInfo.action){
            case WebLink:
                handleWebLinkAction(buttonInfo.actionInfo);
                break;
            case DeepLink:
                handleDeepLinkAction(message, buttonInfo.actionInfo);
                break;
            case AppLink:
                handleAppLinkAction(buttonInfo.actionInfo);
                break;
            case AppLaunch:
                handleAppLaunchAction(message);
                break;
            case Upstream:
                handleUpstreamAction(message, buttonInfo);
                break;
            // Video lands here. Nothing is opened, and sendActionClickLog sent no log for it
            // either.
            default:
                break;
        }

    }

    /**
     * Collects the message and button fields into a flat map and sends it as JSON under the
     * "TOY_PushLog" name. NXLog is initialized with the application on every call, so it is ready
     * even when this service is the first to use it.
     */
    private void sendActionClickLog(NXPNotificationMessage message, NXPNotificationButtonInfo buttonInfo) {
        NXLog.getInstance().initialize(getApplication());
        Map<String, Object> nxLog = new HashMap<>();
        nxLog.put("pushlogtype", "1");
        nxLog.put("toyserviceid", message.svcId);
        nxLog.put("pushid", message.pushId);
        nxLog.put("meta", message.metaString);
        nxLog.put("ostype", Integer.toString(message.platform));
        // styleInfo is always set by the message's Bundle constructor, defaulting to Normal, so
        // the type can be read here.
        nxLog.put("contenttype", Integer.toString(message.styleInfo.styleType.getType()));
        nxLog.put("pushactiontype", Integer.toString(buttonInfo.actionInfo.action.getValue()));
        nxLog.put("body", message.body);
        nxLog.put("subject", message.subject);
        nxLog.put("bigcontenttext", message.bigContentText);
        nxLog.put("bigcontenttitle", message.bigContentTitle);
        nxLog.put("contenturl", message.url);
        nxLog.put("push_sound", message.sound);
        nxLog.put("iconurl", message.iconUrl);
        nxLog.put("console", message.console);
        if(message.bigPictureImageInfo != null) {
            nxLog.put("thumbnail", message.bigPictureImageInfo.imgUrl);
        }

        // abgroup is added only for numeric strings, as an Integer so it becomes a JSON number.
        // For example, "3" is logged as 3, while "B" is left out.
        if(NXStringUtil.isNumeric(message.abGroup)) {
            nxLog.put("abgroup", Integer.parseInt(message.abGroup));
        }

        nxLog.put("actionname", buttonInfo.name);
        // The cases fall through on purpose. DeepLink adds actionytype and actionurl, then sends.
        // WebLink, AppLink and Upstream add actionurl, then send. AppLaunch only sends. Any other
        // action sends nothing.
        switch (buttonInfo.actionInfo.action) {
            case DeepLink:
                nxLog.put("actionytype", buttonInfo.actionInfo.actionType.getType());// 액션 타입, 0 메일, 1 경매, 2 매점, 3 공지, 4 커뮤니티, etc 
            case WebLink:
            case AppLink:
            case Upstream:
                nxLog.put("actionurl", buttonInfo.actionInfo.url);
            case AppLaunch:
                NXLog.getInstance().sendNXLog("TOY_PushLog", NXJsonUtil.toJsonString(nxLog));
                break;
            default:
                break;
        }
    }

    /**
     * Launches the app through the builder's launching intent. It passes the click ids in a Bundle
     * under "toy_push_click_event_extra" and the whole message under "NOTIFICATION_MESSAGE", so
     * the started activity can report the click.
     */
    private void handleAppLaunchAction(final NXPNotificationMessage message) {
        Intent appLaunchIntent = NXPNotificationIntentBuilder.getLaunchingIntent(NXPNotificationService.this);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, since there is
        // no calling activity task to join.
        appLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Click Information을 추가시켜줌.
        appLaunchIntent.putExtra("toy_push_click_event_extra", getClickInformationBundle(message));
        appLaunchIntent.putExtra("NOTIFICATION_MESSAGE", message);
        startActivity(appLaunchIntent);
    }

    private void handleDeepLinkAction(final NXPNotificationMessage message, NXPNotificationActionInfo actionInfo) {
        // Deep links use the same open-app intent as app links, built from the store-specific URL
        // chosen in NXPNotificationActionInfo.
        Intent appOpenIntent = NXPNotificationIntentBuilder.getOpenAppIntent(NXPNotificationService.this, actionInfo.url);
        appOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appOpenIntent);
    }

    private void handleWebLinkAction(NXPNotificationActionInfo actionInfo) {
        Intent webIntent = NXPNotificationIntentBuilder.getOpenWebIntent(NXPNotificationService.this, actionInfo.url);
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(webIntent);
    }

    private void handleAppLinkAction(NXPNotificationActionInfo actionInfo) {
        Intent appOpenIntent = NXPNotificationIntentBuilder.getOpenAppIntent(NXPNotificationService.this, actionInfo.url);
        appOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(appOpenIntent);
    }

    /**
     * Sends the button and message to the server through the shared postman singleton. The
     * callback only writes the result to the debug log.
     */
    private void handleUpstreamAction(NXPNotificationMessage message, NXPNotificationButtonInfo buttonInfo) {
        // do request
        NXPToyUpstreamRequest request = new NXPToyUpstreamRequest(buttonInfo, message);
        NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
        postman.postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                ToyLog.d("handleUpstreamAction request was successful. response:" + result);
            }
        });
    }

    /**
     * toy push의 click 이벤트를 전달하기 위한 정보를 Bundle에 담아서 반환.
     * @param message 클릭된 toy push에 대한 Message Object.
     * @return toy push click 이벤트를 전달하기 위한 정보가 담긴 Bundle.
     */
    private Bundle getClickInformationBundle(NXPNotificationMessage message){
        // The ids go under the message class's key constants, so receivers read them with the same
        // keys. Each is "" when the original push bundle lacked it.
        Bundle clickInformationBundle = new Bundle();
        clickInformationBundle.putString(NXPNotificationMessage.KEY_GOOGLE_MESSAGE_ID, message.messageId);
        clickInformationBundle.putString(NXPNotificationMessage.KEY_PUSH_ID, message.pushId);

        return clickInformationBundle;
    }

}
