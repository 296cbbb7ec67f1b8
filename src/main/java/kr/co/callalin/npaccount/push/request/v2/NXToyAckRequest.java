/*
 * Builds a POST request to /sdk/push/ack that reports a received push message back to the server.
 * The body combines the message's own identifying fields with the service id from the current
 * session and the device UUID from common preferences. The response is read as a plain
 * NXToyResult.
 */
package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXToyAckRequest extends NXToyPushRequest {

    public NXToyAckRequest(NXPNotificationMessage msg) {
        super();


        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/push/ack");

        Map<String, Object> map = new HashMap<>();
        map.put("svcId", NXToySessionManager.getInstance().getSession().getServiceId());
        map.put("pushId", msg.pushId);
        map.put("messageId", msg.messageId);
        map.put("udid", NXToyCommonPreferenceController.getInstance().getUUID2());
        map.put("npsn",msg.npsn);
        map.put("platform",msg.platform);
        map.put("countryCode",msg.countryCode);
        map.put("abGroup",msg.abGroup);
        map.put("console",msg.console);
        // utc is sent as a number, and only when it is numeric: a value of "540" goes into the
        // body as 540, while a non-numeric value leaves the utc key out of the body entirely.
        if (NXStringUtil.isNumeric(msg.utc))
            map.put("utc",Integer.parseInt(msg.utc));


        setMessageBody(map);
        setResultClass(NXToyResult.class);
    }

}
