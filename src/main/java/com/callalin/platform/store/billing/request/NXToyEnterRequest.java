/*
 * Builds a GET request to /sdk/v1/enter. The market type, client id and package name are sent as
 * query parameters, and the store ticket goes in the X-Toy-Ticket header. The response is mapped
 * to NXToyEnterResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.b.a_2;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyEnterResult;

import java.util.Map;

public class NXToyEnterRequest extends NXToyStoreRequest {
    public NXToyEnterRequest(String clientId) {
        super.setMethod(NXToyRequestMethod.GET);
        // The three values are joined straight into the query string, so each one appears in the
        // URL exactly as its text reads.
        super.addPathToHttpURL("/sdk/v1/enter?market_type=" + NexonStore.getMarketType() + "&client_id=" + clientId
                + "&package_name=" + NexonStore.getPackageName());

        Map<String, String> putParam = new a_2<>();
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXToyEnterResult.class);
    }
}
