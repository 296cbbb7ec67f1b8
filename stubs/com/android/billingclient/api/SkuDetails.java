/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 2.x), which Maven Central does not
 * serve: written from the calls of com.callalin.platform.store.vendor.GooglePlayBillingManager, with only what it calls.
 * Play's side is com.callalin.standin.StandInPlayBilling: it answers unpaid unless a test's own call set a purchase paid.
 */

package com.android.billingclient.api;

public class SkuDetails {
    private final String originalJson;
    private final org.json.JSONObject json;

    public SkuDetails(String originalJson) throws org.json.JSONException {
        this.originalJson = originalJson;
        this.json = new org.json.JSONObject(originalJson);
    }

    public String getSku() { return json.optString("productId"); }
    public String getType() { return json.optString("type"); }
    public String getTitle() { return json.optString("title"); }
    public String getDescription() { return json.optString("description"); }
    public String getPrice() { return json.optString("price"); }
    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }
    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }
    public String getSubscriptionPeriod() { return json.optString("subscriptionPeriod"); }
    public String getFreeTrialPeriod() { return json.optString("freeTrialPeriod"); }
    public String getIntroductoryPrice() { return json.optString("introductoryPrice"); }
    public long getIntroductoryPriceAmountMicros() { return json.optLong("introductoryPriceAmountMicros"); }
    public String getIntroductoryPricePeriod() { return json.optString("introductoryPricePeriod"); }
    public int getIntroductoryPriceCycles() { return json.optInt("introductoryPriceCycles"); }
    public String getOriginalJson() { return originalJson; }
}
