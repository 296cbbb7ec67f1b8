package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.model.BillingPrice;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.SubscriptionProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play vendor, on the Play Billing Library (BillingClient, 2.x). The developer payload of a purchase is
 * kept in the store's preferences until the purchase is consumed, so that a restore finds the stamp of a purchase
 * that was paid but not consumed.
 */
public class GooglePlayBillingManager implements VendorInterface, VendorSubscriptionInterface, PurchasesUpdatedListener {
    private static final String MARKET_TYPE = "gps";
    private static final String PREFERENCES_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    private static final String PAYLOAD_KEY_PREFIX = "developerPayload.";
    private static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";
    private static final String PAYMENT_METHODS_URL = "https://play.google.com/store/paymentmethods";

    private BillingClient billingClient;
    private Context context;
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private IABPurchaseCallback purchaseCallback;

    private static Constants.ErrorCode convertCode(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return Constants.ErrorCode.BillingVendorServiceTimeout;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return Constants.ErrorCode.BillingVendorFeatureNotSupported;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return Constants.ErrorCode.BillingVendorServiceDisconnected;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return Constants.ErrorCode.BillingVendorPurchaseUserCancel;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return Constants.ErrorCode.BillingVendorServiceUnavailableError;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return Constants.ErrorCode.BillingVendorUnavailableError;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return Constants.ErrorCode.BillingVendorItemUnavailableError;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return Constants.ErrorCode.BillingVendorDeveloperError;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return Constants.ErrorCode.BillingItemNotVendorConsumedError;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return Constants.ErrorCode.BillingVendorItemNotOwned;
            default:
                return Constants.ErrorCode.BillingVendorError;
        }
    }

    @Override
    public String getStoreType() {
        return MARKET_TYPE;
    }

    @Override
    public void initializeIAB(Context context, String clientId, final IABInitCallback callback) {
        ToyLog.d("GooglePlayBillingManager initializeIAB. clientId:" + clientId);
        if (isReadyVendor()) {
            callback.onSuccess();
            return;
        }
        if (Utility.isNullOrEmpty(clientId)) {
            Constants.ErrorCode code = Constants.ErrorCode.StoreInitializeFailError;
            callback.onFailedToRequest(code.getValue(), code.getMessage());
            return;
        }

        this.context = context.getApplicationContext();
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                ToyLog.d("onBillingSetupFinished. responseCode:" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    Constants.ErrorCode code = convertCode(billingResult.getResponseCode());
                    callback.onFailedToRequest(code.getValue(), code.getMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ToyLog.d("onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public boolean isReadyVendor() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void dispose() {
        ToyLog.d("GooglePlayBillingManager dispose");
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // the Play Billing Library runs its own activity and answers through onPurchasesUpdated
        return false;
    }

    @Override
    public void requestProductDetails(List<String> productIds, final IABProductDetailsCallback callback) {
        if (!isReadyVendor()) {
            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }
        if (Utility.isNullOrEmpty(productIds)) {
            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }
        querySkuDetails(productIds, callback);
    }

    @Override
    public void checkPurchasableProduct(final String productId, final IABPurchasableProductCallback callback) {
        if (!isReadyVendor()) {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }
        if (Utility.isNullOrEmpty(productId)) {
            callback.onResult(null, Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }
        querySkuDetails(Collections.singletonList(productId), new IABProductDetailsCallback() {
            @Override
            public void onResult(List<ProductInterface> products, Constants.ErrorCode errorCode) {
                if (errorCode != null) {
                    callback.onResult(null, errorCode);
                    return;
                }
                for (ProductInterface product : products) {
                    if (productId.equals(product.getProductId())) {
                        callback.onResult(product, null);
                        return;
                    }
                }
                callback.onResult(null, Constants.ErrorCode.BillingVendorItemUnavailableError);
            }
        });
    }

    /** Asks Play for the in-app products, then for the subscriptions, among the ids. */
    private void querySkuDetails(final List<String> productIds, final IABProductDetailsCallback callback) {
        final List<ProductInterface> products = new ArrayList<>();
        querySkuDetails(BillingClient.SkuType.INAPP, productIds, products, new Runnable() {
            @Override
            public void run() {
                querySkuDetails(BillingClient.SkuType.SUBS, productIds, products, new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(products, null);
                    }
                });
            }
        });
    }

    private void querySkuDetails(String skuType, List<String> productIds, final List<ProductInterface> products, final Runnable next) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    ToyLog.d("querySkuDetailsAsync failed. responseCode:" + billingResult.getResponseCode());
                } else {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        products.add(new GooglePlayProduct(skuDetails));
                    }
                }
                next.run();
            }
        });
    }

    @Override
    public void purchaseProduct(Activity activity, String productId, String developerPayload, String accountId, IABPurchaseCallback callback) {
        ToyLog.d("[purchaseProduct] productId:" + productId + "  payload:" + developerPayload + "  activity:" + activity);
        if (!isReadyVendor()) {
            callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if (activity == null || skuDetails == null) {
            callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }
        if (purchaseCallback != null) {
            callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            return;
        }

        getPreferences().edit().putString(PAYLOAD_KEY_PREFIX + productId, developerPayload).apply();
        purchaseCallback = callback;

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        if (Utility.isNotEmpty(accountId)) {
            builder.setObfuscatedAccountId(accountId);
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            ToyLog.d("launchBillingFlow failed. responseCode:" + billingResult.getResponseCode());
            purchaseCallback = null;
            callback.onFailed(convertCode(billingResult.getResponseCode()));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        IABPurchaseCallback callback = purchaseCallback;
        purchaseCallback = null;
        ToyLog.d("onPurchasesUpdated. responseCode:" + billingResult.getResponseCode() + ", purchases:" + purchases);
        if (callback == null) {
            return;
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || Utility.isNullOrEmpty(purchases)) {
            callback.onFailed(convertCode(billingResult.getResponseCode()));
            return;
        }

        Purchase purchase = purchases.get(0);
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                callback.onSuccess(new GooglePlayPurchase(purchase));
                break;
            case Purchase.PurchaseState.PENDING:
                callback.onFailed(Constants.ErrorCode.BillingVendorPurchasePendingTransaction);
                break;
            default:
                callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseUnhandledTransaction);
                break;
        }
    }

    /**
     * The activity got a new intent while the Play purchase screen was up (the game was started again): that
     * purchase flow won't answer, so its order ends as canceled by the user.
     */
    private void cancelPurchaseIfAbnormallyPurchase() {
        IABPurchaseCallback callback = purchaseCallback;
        purchaseCallback = null;
        if (callback != null) {
            ToyLog.d("Cancel the purchase in progress.");
            callback.onFailed(Constants.ErrorCode.BillingVendorPurchaseUserCancel);
        }
    }

    @Override
    public void consumeProduct(String consumeToken, final IABConsumeCallback callback) {
        if (!isReadyVendor()) {
            callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }
        if (Utility.isNullOrEmpty(consumeToken)) {
            callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }
        final String productId = findProductIdOfPurchase(BillingClient.SkuType.INAPP, consumeToken);
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed(convertCode(billingResult.getResponseCode()));
                    return;
                }
                if (productId != null) {
                    getPreferences().edit().remove(PAYLOAD_KEY_PREFIX + productId).apply();
                }
                callback.onSuccess();
            }
        });
    }

    @Override
    public void acknowledgePurchase(String consumeToken, final IABConsumeCallback callback) {
        if (!isReadyVendor()) {
            callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }
        if (Utility.isNullOrEmpty(consumeToken)) {
            callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(consumeToken).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(convertCode(billingResult.getResponseCode()));
                }
            }
        });
    }

    @Override
    public void queryPurchases(IABQueryPurchasesCallback callback) {
        callback.onResult(queryPaidPurchases(BillingClient.SkuType.INAPP));
    }

    @Override
    public void querySubscriptionPurchase(IABQueryPurchasesCallback callback) {
        callback.onResult(queryPaidPurchases(BillingClient.SkuType.SUBS));
    }

    private List<PurchaseInterface> queryPaidPurchases(String skuType) {
        List<PurchaseInterface> result = new ArrayList<>();
        if (!isReadyVendor()) {
            return result;
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchasesResult.getPurchasesList() == null) {
            ToyLog.d("queryPurchases failed. type:" + skuType + ", responseCode:" + purchasesResult.getResponseCode());
            return result;
        }
        for (Purchase purchase : purchasesResult.getPurchasesList()) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                result.add(new GooglePlayPurchase(purchase));
            }
        }
        return result;
    }

    private String findProductIdOfPurchase(String skuType, String purchaseToken) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchaseToken.equals(purchase.getPurchaseToken())) {
                    return purchase.getSku();
                }
            }
        }
        return null;
    }

    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload) {
        try {
            if (Utility.isNotEmpty(developerPayload)) {
                return new JSONObject(Utility.base64DecodeStr(developerPayload)).getString("stamp_id");
            }
        } catch (Exception e) {
            ToyLog.e("In getStampIdFromDeveloperPayload, exception:" + e);
        }
        return null;
    }

    @Override
    public boolean isPromotionPurchase(PurchaseInterface purchase) {
        // a purchase no stamp was issued for: a promotion code redeemed at Play
        return Utility.isNullOrEmpty(purchase.getDeveloperPayload());
    }

    @Override
    public void openSubscriptionManagement(Activity activity, String productId) {
        String url = SUBSCRIPTIONS_URL;
        if (Utility.isNotEmpty(productId)) {
            url += "?sku=" + productId + "&package=" + activity.getPackageName();
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void openPaymentMethodsManagement(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PAYMENT_METHODS_URL)));
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** A Play product: SkuDetails. */
    private static class GooglePlayProduct implements SubscriptionProductInterface {
        private final SkuDetails skuDetails;

        GooglePlayProduct(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }

        @Override public String getProductId() { return skuDetails.getSku(); }
        @Override public String getType() { return skuDetails.getType(); }
        @Override public String getTitle() { return skuDetails.getTitle(); }
        @Override public String getDescription() { return skuDetails.getDescription(); }
        @Override public String getPrice() { return skuDetails.getPrice(); }
        @Override public long getPriceAmountMicros() { return skuDetails.getPriceAmountMicros(); }
        @Override public String getPriceCurrencyCode() { return skuDetails.getPriceCurrencyCode(); }

        @Override
        public JSONObject toJson() {
            try {
                return new JSONObject(skuDetails.getOriginalJson());
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public BillingPeriod getSubscriptionPeriod() {
            String period = skuDetails.getSubscriptionPeriod();
            return Utility.isNullOrEmpty(period) ? null : new BillingPeriod(period);
        }

        @Override
        public Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory() {
            if (Utility.isNullOrEmpty(skuDetails.getSubscriptionPeriod())) {
                return null;
            }
            Map<BillingDiscount.Mode, BillingDiscount> introductory = new EnumMap<>(BillingDiscount.Mode.class);
            if (Utility.isNotEmpty(skuDetails.getFreeTrialPeriod())) {
                introductory.put(BillingDiscount.Mode.FreeTrial,
                        new BillingDiscount(new BillingPeriod(skuDetails.getFreeTrialPeriod()), 1, null));
            }
            if (Utility.isNotEmpty(skuDetails.getIntroductoryPricePeriod())) {
                int cycles = skuDetails.getIntroductoryPriceCycles();
                BillingPrice price = new BillingPrice(skuDetails.getIntroductoryPrice(),
                        skuDetails.getIntroductoryPriceAmountMicros(), skuDetails.getPriceCurrencyCode());
                introductory.put(cycles > 1 ? BillingDiscount.Mode.PayAsYouGo : BillingDiscount.Mode.PayUpFront,
                        new BillingDiscount(new BillingPeriod(skuDetails.getIntroductoryPricePeriod()), cycles, price));
            }
            return introductory;
        }
    }

    /** A Play purchase; its developer payload is the one kept when it was bought here. */
    private class GooglePlayPurchase implements SubscriptionPurchaseInterface {
        private final Purchase purchase;

        GooglePlayPurchase(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public String getProductId() {
            return purchase.getSku();
        }

        @Override
        public String getPurchaseData() {
            try {
                JSONObject receipt = new JSONObject();
                receipt.put("order_id", purchase.getOrderId());
                receipt.put("product_id", purchase.getSku());
                receipt.put("payload", getDeveloperPayload());
                receipt.put("receipt", purchase.getOriginalJson());
                return Utility.base64EncodeStr(receipt.toString());
            } catch (JSONException e) {
                ToyLog.e("getPurchaseData exception:" + e);
                return null;
            }
        }

        @Override
        public String getConsumeToken() {
            return purchase.getPurchaseToken();
        }

        @Override
        public String getDeveloperPayload() {
            return getPreferences().getString(PAYLOAD_KEY_PREFIX + purchase.getSku(), "");
        }

        @Override
        public String getOriginalId() {
            return purchase.getPurchaseToken();
        }

        @Override
        public String toString() {
            return purchase.getOriginalJson();
        }
    }
}
