/*
 * Wraps a vendor product detail in a plain value object. It copies the text, price, currency and
 * id, and normalizes the vendor type so "item" reads as "inapp" and "auto" or "subs" read as
 * "subscription". The vendor detail itself is kept only for the subscription period, the
 * introductory discounts and the original JSON, so these return null when no detail was supplied.
 * Products built without a detail are marked not valid.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.SubscriptionProductInterface;

import java.util.Map;

import org.json.JSONObject;

public class Product {

    /**
     * Transient, so Java serialization leaves it out. It is null when the product was not built
     * from a vendor detail.
     */
    transient private ProductInterface productDetail;

    private String type; // ("inapp" or "subscription")
    private String localizedDescription;
    private String localizedPrice;
    private String localizedTitle;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String productId;
    private boolean valid;

    public Product(ProductInterface pi) {
        if (pi != null) {
            productDetail = pi;

            String type = pi.getType();
            // Any other vendor type string is kept as it is.
            if (type.equals("item")) {
                type = "inapp";
            }
            else if (type.equals("auto") || type.equals("subs")) {
                type = "subscription";
            }
            this.type = type;

            localizedDescription = pi.getDescription();
            localizedPrice = pi.getPrice();
            localizedTitle = pi.getTitle();
            priceAmountMicros = pi.getPriceAmountMicros();
            priceCurrencyCode = pi.getPriceCurrencyCode();
            productId = pi.getProductId();

            // valid is true only for products built from a non-null vendor detail.
            valid = true;
        } else {
            valid = false;
            priceAmountMicros = 0;
        }
    }

    /**
     * Holds a product id with no vendor detail. Every other field keeps its Java default, so the
     * string fields are null.
     */
    public Product(String productId) {
        this.productId = productId;
        valid = false;
        priceAmountMicros = 0;
    }

    /**
     * Unlike the id constructor, every string field here is empty rather than null.
     */
    public Product() {
        productDetail = null;
        type = "";
        localizedDescription = "";
        localizedPrice = "";
        localizedTitle = "";
        priceCurrencyCode = "";
        productId = "";
        valid = false;
    }

    public String getType() {
        return type;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    /**
     *
     * @return If it is not subscription products, return null.
     */
    public BillingPeriod getSubscriptionPeriod() {
        // The instanceof test also covers a null detail, which returns null.
        if (productDetail instanceof SubscriptionProductInterface) {
            return ((SubscriptionProductInterface)productDetail).getSubscriptionPeriod();
        }

        return null;
    }

    /**
     *
     * @return If it is not subscription products, return null.
     */
    public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
        if (productDetail instanceof SubscriptionProductInterface) {
            return ((SubscriptionProductInterface)productDetail).getSubscriptionIntroductory();
        }
        return null;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * @return original product detail json, or null if there is no product detail.
     */
    public JSONObject getOriginalProductDetailJson() {
        if(productDetail == null) return null;
        return productDetail.toJson();
    }

    @Override
    public String toString() {
        return Product.class.getSimpleName() + ": " +  NXJsonUtil.toJsonString(this);
    }

}
