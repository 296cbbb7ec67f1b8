package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.internal.Utility;

/**
 * The game's payment request, as the engine bridges parse it from the game's JSON. meta and servicePayload are
 * JSON objects written as strings; they go with the stamp to the store server.
 */
public class NXPPaymentInfo {
    public String productId;
    public String itemId;
    public String characterId;
    public String meta;
    public String servicePayload;
    public boolean serverless;

    public PaymentInfo createPaymentInfo(String userId) {
        return new PaymentInfo(productId, userId, Utility.toJSONObject(meta), Utility.toJSONObject(servicePayload),
                itemId, characterId, serverless);
    }
}
