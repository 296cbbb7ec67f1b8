/*
 * Builds a POST request that reports a notification button press to the URL in that button's
 * action info. The identity fields npsn, token, meta and timestamp come from the notification
 * message, and index and name come from the button. All six go into one JSON body, and the reply
 * is parsed as a plain NXToyResult.
 */
package kr.co.callalin.npaccount.gcm.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

public class NXPToyUpstreamRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";

    public NXPToyUpstreamRequest(NXPNotificationButtonInfo info, NXPNotificationMessage notificationMessage) {
        super.setMethod(NXToyRequestMethod.POST);
        // The action URL is the request target; info and info.actionInfo must be non-null or the
        // constructor throws NullPointerException.
        super.setHttpURLWithoutPath(info.actionInfo.url);

        Map<String, String> headerMap = new ArrayMap<>();
        headerMap.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        // Declares that the body built below is JSON.
        super.putMessageHeader(headerMap);

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("npsn", notificationMessage.npsn);
        bodyMap.put("token", notificationMessage.token);
        bodyMap.put("meta", notificationMessage.metaString);
        bodyMap.put("timestamp", notificationMessage.timestamp);
        bodyMap.put("index", info.index);
        bodyMap.put("name", info.name);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        super.setMessageBody(NXJsonUtil.toJsonString(bodyMap).getBytes());
        super.setResultClass(NXToyResult.class);
    }
}
