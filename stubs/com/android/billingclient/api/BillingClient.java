/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing 2.x), which Maven Central does not
 * serve: written from the calls of com.callalin.platform.store.vendor.GooglePlayBillingManager, with only what it calls.
 * Play's side is com.callalin.standin.StandInPlayBilling: it answers unpaid unless a test's own call set a purchase paid.
 */

package com.android.billingclient.api;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final android.content.Context context;
    private final PurchasesUpdatedListener listener;
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(android.content.Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(android.content.Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final android.content.Context context;
        private PurchasesUpdatedListener listener;

        private Builder(android.content.Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static com.callalin.standin.StandInPlayBilling play() {
        return com.callalin.standin.StandInPlayBilling.current();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final java.util.List<SkuDetails> list = new java.util.ArrayList<>();
        for (String json : play().skuDetails(params.type, params.skus)) {
            try {
                list.add(new SkuDetails(json));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /** The purchase screen: answers through the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final com.callalin.standin.StandInPlayBilling.FlowResult flow =
                play().purchase(context.getPackageName(), params.skuDetails.getSku(), params.obfuscatedAccountId);
        mainHandler.post(() -> {
            java.util.List<Purchase> purchases = null;
            if (flow.purchaseJson != null) {
                try {
                    purchases = java.util.Collections.singletonList(new Purchase(flow.purchaseJson));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            listener.onPurchasesUpdated(new BillingResult(flow.responseCode), purchases);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final int code = play().consume(params.purchaseToken);
        mainHandler.post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code = play().acknowledge(params.purchaseToken);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        java.util.List<Purchase> list = new java.util.ArrayList<>();
        for (String json : play().owned(skuType)) {
            try {
                list.add(new Purchase(json));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
    }
}
