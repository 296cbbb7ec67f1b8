/*
 * Builds a POST request to /sdk/v1/purchase. It pairs a stamp id with the purchase data string,
 * which goes in the body unchanged. The store ticket goes in the X-Toy-Ticket header, and the
 * response is mapped to NXToyPurchaseResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyPurchaseRequest extends NXToyStoreRequest
{
    public NXToyPurchaseRequest(String stampId, final String purchaseData){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/purchase");

        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("stamp_id", stampId);
        // Unlike the issue requests, this payload is not Base64-encoded.
        bodyParam.put("purchase_data", purchaseData);
        super.setMessageBody(bodyParam);

        Map<String, String> putParam = new ArrayMap<>();
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXToyPurchaseResult.class);
    }
}
