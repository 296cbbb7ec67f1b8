/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 2.x), which Maven Central does not
 * serve: written from the calls of com.callalin.platform.store.vendor.GooglePlayBillingManager, with only what it calls.
 * Play's side is com.callalin.standin.StandInPlayBilling: it answers unpaid unless a test's own call set a purchase paid.
 */

package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;
    private final org.json.JSONObject json;

    public Purchase(String originalJson) throws org.json.JSONException {
        this.originalJson = originalJson;
        this.json = new org.json.JSONObject(originalJson);
    }

    public String getSku() { return json.optString("productId"); }
    public String getOrderId() { return json.optString("orderId"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public String getOriginalJson() { return originalJson; }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final java.util.List<Purchase> purchases;

        PurchasesResult(int responseCode, java.util.List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public java.util.List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
