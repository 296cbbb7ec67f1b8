package kr.co.callalin.npaccount.push.request.v2;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device's FCM token for the user on the push server, with the country and language the pushes are
 * to be sent in (an empty token: the device has none).
 */
public class NXToyTokenRequest extends NXToyPushRequest {

    public NXToyTokenRequest(String fcmToken, String countryCode, String localeCode) {
        super();

        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/sdk/push/token");

        Map<String, Object> map = userBody();
        map.put("token", fcmToken);
        map.put("countryCode", countryCode);
        map.put("localeCode", localeCode);

        setMessageBody(map);
        setResultClass(NXToyResult.class);
    }

    /** What names the user and the device to the push server: the service, the user's npsn and the device's udid. */
    static Map<String, Object> userBody() {
        Map<String, Object> map = new HashMap<>();
        map.put("svcId", NXToySessionManager.getInstance().getSession().getServiceId());
        map.put("npsn", NXToySessionManager.getInstance().getSession().getNpsn());
        map.put("udid", NXToyCommonPreferenceController.getInstance().getUUID2());
        return map;
    }
}
