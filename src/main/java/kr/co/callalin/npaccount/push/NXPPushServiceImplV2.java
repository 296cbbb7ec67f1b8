/*
 * Performs the v2 push-service operations: it registers the device token with country and locale
 * codes, reports clicks, and acknowledges received messages. Each operation posts a request
 * through NXToyRequestPostman whose listener only logs the outcome, so nothing is retried and no
 * result reaches the caller. Receive handling first sends a "TOY_PushLog" entry built from the
 * message, then posts an ack. Click handling reads the push id and FCM message id from the bundle,
 * and no request is sent without a push id.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.request.v2.NXToyAckRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyClickRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyTokenRequest;
import kr.co.callalin.npaccount.stats.NXLog;

/**
 * <b>개요</b><br>
 * {@link NXPPushService} 인터페이스 구현 Class <br>
 *
 * 해당 클래스를 통해 NPAClient V2에서 지원되는 {@link NXPPushService} 기능들이 수행된다. <br>
 */
public class NXPPushServiceImplV2 implements NXPPushService {

    /**
     * Bundle key that parsePushId reads; the click-event bundle must carry the push id under this
     * key or the click is not reported.
     */
    private static final String PUSH_ID = "pushId";
    /**
     * Key for the FCM message id in the click bundle; a missing value becomes "" and is still sent
     * with the push id.
     */
    private static final String MESSAGE_ID = "google.message_id";

    /**
     * 푸시 토큰을 국가 코드, 언어 코드와 함께 서버로 전송한다.
     * 토큰이 비어있는 경우에는 요청하지 않는다.
     * 해당 메서드는 {@link NXToyTokenRequest} 를 이용하여 수행되며
     * 서버 응답이 실패인 경우에도 재시도하지 않고 결과에 해당하는 에러 메시지만을 출력한다.
     * 이때, 서버 응답은 {@link NXToyResult} 타입이다.
     *
     * @param context : NULL이 아닌 Application Context
     * @param fcmToken  : 푸시 토큰 값
     */
    @Override
    public void registerPush(Context context, String fcmToken) {
        // An empty token returns before any locale lookup or network request, so nothing is
        // registered.
        if (NXStringUtil.isNull(fcmToken)) {
            ToyLog.d("RegisterPush was failed. token is empty.");
            return;
        }

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        String countryCode;
        String localeCode;

        // Without a locale manager the codes come from the JVM default locale: for a default of
        // ko_KR, "ko_KR" is mapped for the locale code and "KR" for the country code.
        if (localeManager == null) {
            ToyLog.d("LocaleManager is null.");

            localeCode = NXLocale.getLocaleCode(Locale.getDefault().toString()).getLocaleCode();
            countryCode = NXLocale.getCountryCode(Locale.getDefault().getCountry()).getCountryCode();
        } else {
            localeCode = localeManager.getLocale().getLocaleCode();
            countryCode = localeManager.getCountry().getCountryCode();
        }


        // The listener only logs, so a failed registration changes no state and is not retried.
        NXToyTokenRequest tokenRequest = new NXToyTokenRequest(fcmToken, countryCode, localeCode);
        NXToyRequestPostman.getInstance().postRequest(tokenRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("RegisterPush was failed.  errorCode:" + result.errorCode + " , errorMessage:" + result.errorText);
                } else {
                    ToyLog.d("RegisterPush request was successful. response:" + result);
                }
            }
        });
    }

    /**
     * v2 API에서 제공하는 PushClick event 요청을 처리하기 위한 메서드이다.
     *
     * @param context : NULL이 아닌 Context값이 필요하다.
     * @param bundle : 인자로 들어오는 Bundle 값은 pushId와 FCM 메시지 ID가 포함되어 있다.
     */
    @Override
    public void handlePushClickEvent(Context context, Bundle bundle) {
        // Both parsers turn a null bundle or a missing key into "", so a null bundle leads to no
        // request instead of an exception.
        String pushId = parsePushId(bundle);
        String fcmMessageId = parseMessageId(bundle);

        // Only the push id gates the request; an empty FCM message id does not block it.
        if (NXStringUtil.isNotEmpty(pushId)) {
            NXToyClickRequest clickRequest = new NXToyClickRequest(pushId, fcmMessageId);

            NXToyRequestPostman.getInstance().postRequest(clickRequest, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {

                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        ToyLog.d("handlePushClickEvent error:" + result.errorCode + " , message:" + result.errorText);
                    } else {
                        ToyLog.d("handlePushClickEvent request was successful. response:" + result);
                    }
                }
            });
        }
    }


    /**
     * v2 API에서 제공하는 PushReceive event 요청을 처리하기 위한 메서드이다.
     * 해당 요청 이전에 NXLog에 수신 로그 기록을 요청한다.
     * @param context : NULL이 아닌 Context 값
     * @param notificationMessage : 수신한 푸시 메시지 값
     * {@link NXPNotificationMessage}
     */
    @Override
    public void handlePushReceiveEvent(Context context, NXPNotificationMessage notificationMessage) {

        // The log is sent before the push-id check, so messages without a push id are still
        // logged. The message and its styleInfo.styleType are dereferenced without null checks, so
        // callers must pass a fully built message.
        sendPushReceiveLog(notificationMessage);

        // The ack request is built from the whole message but is posted only when the message
        // carries a push id.
        if (NXStringUtil.isNotEmpty(notificationMessage.pushId)) {
            NXToyAckRequest ackRequest = new NXToyAckRequest(notificationMessage);
            NXToyRequestPostman.getInstance().postRequest(ackRequest, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {

                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        ToyLog.d("handlePushReceiveEventEvent error:" + result.errorCode + " , message:" + result.errorText);
                    } else {
                        ToyLog.d("handlePushReceiveEvent request was successful. response:" + result);
                    }
                }
            });
        }
    }

    /**
     * Uses pushlogtype "0" for receipt, unlike the "2" that NXPPush.sendAppLaunchLog sends on
     * launch. The OS type and service id come from the message, not from local configuration.
     */
    private void sendPushReceiveLog(NXPNotificationMessage message) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pushlogtype", "0");
        paramMap.put("ostype", Integer.toString(message.platform));
        paramMap.put("toyserviceid", message.svcId);
        paramMap.put("pushid", message.pushId);
        paramMap.put("meta", message.metaString);
        paramMap.put("contenttype", Integer.toString(message.styleInfo.styleType.getType()));
        paramMap.put("body", message.body);
        paramMap.put("subject", message.subject);
        paramMap.put("bigcontenttext", message.bigContentText);
        paramMap.put("bigcontenttitle", message.bigContentTitle);
        paramMap.put("contenturl", message.url);
        paramMap.put("push_sound", message.sound);
        paramMap.put("iconurl", message.iconUrl);
        paramMap.put("console", message.console);

        // The thumbnail is added only for messages that carry big-picture image info; otherwise
        // the key is left out of the map.
        if (message.bigPictureImageInfo != null) {
            paramMap.put("thumbnail", message.bigPictureImageInfo.imgUrl);
        }

        // The A/B group is sent as a number only when the string is numeric: "3" becomes 3, while
        // an empty or non-numeric value omits the key.
        if (NXStringUtil.isNumeric(message.abGroup)) {
            paramMap.put("abgroup", Integer.parseInt(message.abGroup));
        }

        String paramsString = NXJsonUtil.toJsonString(paramMap);
        NXLog.getInstance().sendNXLog("TOY_PushLog", paramsString);
    }

    private String parsePushId(Bundle bundle) {

        if (bundle == null) {
            return "";
        }

        // The "" default covers a bundle that lacks the key, so callers test for emptiness only
        // and never for null.
        String pushId = bundle.getString(PUSH_ID, "");
        return pushId;
    }

    private String parseMessageId(Bundle bundle) {

        if (bundle == null) {
            return "";
        }

        String messageId = bundle.getString(MESSAGE_ID, "");
        return messageId;
    }


}
