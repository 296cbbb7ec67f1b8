/*
 * Builds a GET request to /sdk/v1/subscriptions for one user id, passed in the query string. The
 * store ticket goes in the X-Toy-Ticket header, and the response is mapped to
 * NXToyGetSubscriptionsResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult;

import java.util.Map;

public class NXToyGetSubscriptionsRequest extends NXToyStoreRequest {

    public NXToyGetSubscriptionsRequest(String userId) {
        super.setMethod(NXToyRequestMethod.GET);

        super.addPathToHttpURL("/sdk/v1/subscriptions?user_id=" + userId);

        Map<String, String> putParam = new ArrayMap<>();
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXToyGetSubscriptionsResult.class);
    }
}
