/*
 * Builds a POST request to /sdk/v1/restore for one user. The body carries the user id, the store's
 * market type and a fixed user type of "toy". The store ticket goes in the X-Toy-Ticket header,
 * and the response is mapped to NXToyRestoreResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRestoreRequest extends NXToyStoreRequest {
    public NXToyRestoreRequest(String userId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/restore");

        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("user_id", userId);
        // The market type is read from the store when the request is built, so it reflects the
        // store state at that moment.
        bodyParam.put("market_type", NexonStore.getMarketType());
        bodyParam.put("user_type", "toy");
        super.setMessageBody(bodyParam);

        Map<String, String> putParam = new ArrayMap<>();
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXToyRestoreResult.class);
    }
}
