/*
 * Holds an immutable price: the display string, the amount in micros and the currency code.
 * toString prints the class name followed by the JSON string of these fields.
 */
package com.callalin.platform.store.billing.model;

import com.callalin.core.util.NXJsonUtil;

public class BillingPrice {
    public final String localizedPrice;
    public final long   priceAmountMicros;
    public final String priceCurrencyCode;

    public BillingPrice(final String localizedPrice, final long priceAmountMicros, final String priceCurrencyCode) {
        this.localizedPrice = localizedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String toString() {
        return BillingPrice.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }
}
