package com.callalin.platform.store.billing.vendor.interfaces;

import org.json.JSONObject;

/**
 * A product as the store describes it.
 */
public interface ProductInterface {
    String getProductId();

    /** inapp, subs (Google) or item, auto. */
    String getType();

    String getTitle();

    String getDescription();

    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();

    /** The store's own description of the product. */
    JSONObject toJson();
}
