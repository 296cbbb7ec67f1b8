/*
 * Request to the Mailbox server that sends plain JSON. The constructor sets the base URL and a
 * Content-Type header of application/json, and setMessageBody turns a map into JSON bytes without
 * encryption.
 */
package com.callalin.core.requestpostman.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

public class NXToyMailboxRequest extends NXToyRequest {
    public static final String MAILBOX_API_PATH = "/api/sdk/v1/";
    private static final String MAILBOX_API_VERSION = "v1";

    public NXToyMailboxRequest() {
        super.setHttpURLWithoutPath(
                NXPApplicationConfigManager
                        .getInstance()
                        .getServerURL(NXPApplicationConfigInterface.ServerType.Mailbox)
        );

        // The ArrayMap is only a carrier here; its entries are copied into the parent's HashMap,
        // so their order is not kept.
        Map<String, String> headerFiledInfo = new ArrayMap<>();
        headerFiledInfo.put("Content-Type", "application/json");
        super.putMessageHeader(headerFiledInfo);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // Sets the body for every method, including GET, unlike the Store request. The bytes use
        // the platform default charset.
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }
}
