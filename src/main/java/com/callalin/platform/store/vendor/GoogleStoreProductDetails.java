/*
 * Read-only ProductInterface view over one SkuDetails in which every getter forwards to it and the
 * product id comes from the SKU. BillingGoogleManager builds these from the results of its
 * product-detail queries.
 */
package com.callalin.platform.store.vendor;

import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.vendor.util.SkuDetails;

import org.json.JSONObject;

public class GoogleStoreProductDetails implements ProductInterface
{
    private SkuDetails skuDetails = null;

    /**
     * The argument is not null-checked, so passing null defers the failure to the first getter
     * call as a NullPointerException.
     */
    public GoogleStoreProductDetails(SkuDetails skuDetails)
    {
        this.skuDetails = skuDetails;
    }

    @Override
    public String getDescription() {
        return skuDetails.getDescription();
    }

    @Override
    public String getPrice() {
        return skuDetails.getPrice();
    }

    @Override
    public long getPriceAmountMicros() {
        return skuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    @Override
    public String getProductId() {
        return skuDetails.getSku();
    }

    @Override
    public String getTitle() {
        return skuDetails.getTitle();
    }

    @Override
    public String getType() {
        return skuDetails.getType();
    }

    @Override
    public JSONObject toJson() {
        return skuDetails.toJson();
    }

    @Override
    public String toString() {
        // Uses Object's default text rather than the SKU details, so logs show only the class name
        // and hash.
        return super.toString();
    }
}
