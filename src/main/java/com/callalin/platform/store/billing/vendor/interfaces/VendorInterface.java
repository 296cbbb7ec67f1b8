package com.callalin.platform.store.billing.vendor.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;

import java.util.List;

/**
 * A store's billing library, as the store core uses it. VendorHolder picks the one of the app's store type.
 */
public interface VendorInterface {

    /** The market type the store server knows this store by (gps, sgs, one). */
    String getStoreType();

    void initializeIAB(Context context, String clientId, IABInitCallback callback);

    boolean isReadyVendor();

    void dispose();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback);

    void checkPurchasableProduct(String productId, IABPurchasableProductCallback callback);

    void purchaseProduct(Activity activity, String productId, String developerPayload, String accountId, IABPurchaseCallback callback);

    void consumeProduct(String consumeToken, IABConsumeCallback callback);

    /** The in-app purchases the store holds as paid and not consumed. */
    void queryPurchases(IABQueryPurchasesCallback callback);

    String getStampIdFromDeveloperPayload(String developerPayload);

    /** A purchase that was not made through an issued stamp (a promotion code). */
    boolean isPromotionPurchase(PurchaseInterface purchase);

    interface IABInitCallback {
        void onSuccess();

        void onFailedToRequest(int errorCode, String errorMessage);
    }

    interface IABProductDetailsCallback {
        void onResult(List<ProductInterface> products, Constants.ErrorCode errorCode);
    }

    interface IABPurchasableProductCallback {
        void onResult(ProductInterface product, Constants.ErrorCode errorCode);
    }

    interface IABPurchaseCallback {
        void onSuccess(PurchaseInterface purchase);

        void onFailed(Constants.ErrorCode errorCode);
    }

    interface IABConsumeCallback {
        void onSuccess();

        void onFailed(Constants.ErrorCode errorCode);
    }

    interface IABQueryPurchasesCallback {
        void onResult(List<PurchaseInterface> purchases);
    }
}
