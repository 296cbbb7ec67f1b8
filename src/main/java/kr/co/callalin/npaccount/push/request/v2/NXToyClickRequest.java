package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * Tells the push server that the user opened the push of pushId (FCM message messageId).
 */
public class NXToyClickRequest extends NXToyPushRequest {

    public NXToyClickRequest(String pushId, String messageId) {
        super();

        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/push/click");

        Map<String, Object> map = NXToyTokenRequest.userBody();
        map.put("pushId", pushId);
        map.put("messageId", messageId);

        setMessageBody(map);
        setResultClass(NXToyResult.class);
    }
}
