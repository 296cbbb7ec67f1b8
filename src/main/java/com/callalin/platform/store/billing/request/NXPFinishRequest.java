/*
 * Builds a POST request to /api/v1/finish that carries the stamp token with a fixed finish type of
 * "normal". Unlike the other requests in this package, its path is under /api rather than /sdk.
 * The store ticket goes in the X-Toy-Ticket header, and the response is mapped to NXPFinishResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXPFinishResult;

import java.util.HashMap;
import java.util.Map;

public class NXPFinishRequest extends NXToyStoreRequest {

    public NXPFinishRequest(String stampToken) {
        super.setMethod(NXToyRequestMethod.POST);

        super.addPathToHttpURL("/api/v1/finish");

        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("stamp_token", stampToken);
        bodyParam.put("finish_type", "normal");
        super.setMessageBody(bodyParam);

        Map<String, String> putParam = new ArrayMap<>();
        // The ticket is read once, when the request is built, so a ticket that changes later is
        // not seen by this request.
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXPFinishResult.class);
    }
}
