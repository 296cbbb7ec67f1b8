/*
 * Request to the Push server with a JSON body. The constructor sets the base URL and fixes two
 * headers, Content-Type application/json and the current time-zone offset, and setMessageBody
 * turns a map into JSON bytes without encryption, whatever the method.
 */
package com.callalin.core.requestpostman.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

public class NXToyPushRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";

    public NXToyPushRequest() {
        super();

        // The server base is set before the headers, and later paths are added to it with
        // addPathToHttpURL.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push));

        Map<String, String> requestHeaderInfo = new ArrayMap<>();
        requestHeaderInfo.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        // The offset is read once, at construction, so a request object kept across a time-zone
        // change still sends the old offset.
        requestHeaderInfo.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());

        super.putMessageHeader(requestHeaderInfo);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // Any previous body is replaced outright. The bytes use the platform default charset.
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }

}
