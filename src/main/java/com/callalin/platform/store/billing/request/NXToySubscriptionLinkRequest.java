/*
 * Builds a POST request to /sdk/v1/subscription/link. It ties a subscription id to the purchase
 * data JSON string, which is sent as plain text in the body. The store ticket goes in the
 * X-Toy-Ticket header, and the response is mapped to NXToySubscriptionLinkResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToySubscriptionLinkResult;

import java.util.HashMap;
import java.util.Map;

public class NXToySubscriptionLinkRequest extends NXToyStoreRequest {

    public NXToySubscriptionLinkRequest(String subscriptionId, String jsonPurchaseData) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/subscription/link");

        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("subscription_id", subscriptionId);
        // The purchase data is placed in the body as the caller's string, without parsing or
        // Base64 encoding.
        bodyParam.put("purchase_data", jsonPurchaseData);
        super.setMessageBody(bodyParam);

        Map<String, String> putParam = new ArrayMap<>();
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXToySubscriptionLinkResult.class);
    }
}
