/*
 * Builds a POST request to /sdk/v1/subscription/issue. It has the same shape as NXToyIssueRequest,
 * except that the third JSON object is sent as subscription_payload instead of stamp_payload. The
 * user, product and client ids and the issue type are joined by the store's market type and
 * package name. The user type is always "toy". The response is mapped to
 * NXToySubscriptionIssueResult.
 */
package com.callalin.platform.store.billing.request;

import androidx.collection.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToySubscriptionIssueResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NXToySubscriptionIssueRequest extends NXToyStoreRequest {

    public NXToySubscriptionIssueRequest(String userId, String productId, String clientId, JSONObject gameMeta, JSONObject service, JSONObject subscriptionPayload, String issueType){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/subscription/issue");

        // Each JSON object is turned into its string form and Base64-encoded. A null argument
        // throws NullPointerException before anything is sent.
        String base64GameMeta = Utility.base64EncodeStr(gameMeta.toString());
        String base64Service = Utility.base64EncodeStr(service.toString());
        String base64SubscriptionPayload = Utility.base64EncodeStr(subscriptionPayload.toString());

        Map<String, Object> bodyParam = new HashMap<>();
        bodyParam.put("user_id", userId);
        bodyParam.put("user_type", "toy");
        bodyParam.put("market_type", NexonStore.getMarketType());
        bodyParam.put("product_id", productId);
        bodyParam.put("client_id", clientId);
        bodyParam.put("issue_type", issueType);
        bodyParam.put("game_meta", base64GameMeta);
        bodyParam.put("service_payload", base64Service);
        bodyParam.put("subscription_payload", base64SubscriptionPayload);
        // The package name comes from the store, so only the product, client and user identify the
        // purchase on the caller's side.
        bodyParam.put("package_name", NexonStore.getPackageName());
        super.setMessageBody(bodyParam);

        Map<String, String> putParam = new ArrayMap<>();
        putParam.put("X-Toy-Ticket", NexonStore.getTicket());
        super.putMessageHeader(putParam);

        super.setResultClass(NXToySubscriptionIssueResult.class);
    }
}
