package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * What a payment is for: the product, the paying user and what the game attaches to the stamp.
 * Serverless payments stay open (and the progress bar up) until the game finishes them.
 */
public class PaymentInfo {
    private final String productId;
    private final String userId;
    private final JSONObject meta;
    private final JSONObject servicePayload;
    private final String itemId;
    private final String characterId;
    private final boolean serverless;

    public PaymentInfo(String productId, String userId, JSONObject meta, JSONObject servicePayload,
                       String itemId, String characterId, boolean serverless) {
        this.productId = productId;
        this.userId = userId;
        this.meta = meta;
        this.servicePayload = servicePayload;
        this.itemId = itemId;
        this.characterId = characterId;
        this.serverless = serverless;
    }

    public String getProductId() { return productId; }
    public String getUserId() { return userId; }
    public JSONObject getMeta() { return meta; }
    public JSONObject getServicePayload() { return servicePayload; }
    public String getItemId() { return itemId; }
    public String getCharacterId() { return characterId; }
    public boolean isServerless() { return serverless; }
}
