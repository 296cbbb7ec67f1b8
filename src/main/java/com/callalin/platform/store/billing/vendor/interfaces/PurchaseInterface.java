package com.callalin.platform.store.billing.vendor.interfaces;

/**
 * A purchase the store holds.
 */
public interface PurchaseInterface {
    String getProductId();

    /** Base64 of the JSON the store server verifies: order_id, product_id, payload and the store's receipt. */
    String getPurchaseData();

    /** What consumes or acknowledges the purchase at the store. */
    String getConsumeToken();

    String getDeveloperPayload();
}
