/*
 * Public billing entry points between the caller and the vendor library. Product queries go
 * straight to the vendor and are mapped into Product objects. Payments and finishing wrap a
 * Transaction in an Order, whose process callback reports the final state, while promo simulation
 * calls the vendor directly without an Order. Restores query one-time purchases first and
 * subscriptions second, merging both into one list. A shared LoadingProgressBar is shown when a
 * payment or restore starts and dismissed as results come back; finish also dismisses it.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {
    /**
     * Duplicates are removed through a HashSet before trimming, so the request order is not
     * preserved, and ids that are empty after trimming are dropped.
     */
    public static void requestProducts(List<String> productIds, final RequestProductsCallback callback) {
        final List<String> identifierProductIds = new ArrayList<>();
        HashSet<String> mSet = new HashSet<>(productIds);
        for(String id : mSet) {
            id = id.trim();
            if(Utility.isNotEmpty(id)) {
                identifierProductIds.add(id);
            }
        }

        final VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        vendor.requestProductDetails(identifierProductIds, new VendorInterface.IABProductDetailsCallback() {
            @Override
            public void onResult(List<ProductInterface> productInterfaces, Constants.ErrorCode errorCode) {
                List<Product> resultProducts = new ArrayList<Product>();
                Error error = null;

                if (errorCode != null) {
                    error = Error.createError(errorCode);
                } else {
                    List<String> notFoundProductIds = new ArrayList<>(identifierProductIds);
                    for(ProductInterface productInterface : productInterfaces) {
                        Product product = new Product(productInterface);
                        resultProducts.add(product);
                        // remove drops a single matching entry, so each returned product clears
                        // one requested id from the not-found list.
                        notFoundProductIds.remove(productInterface.getProductId());
                    }
                    for (String productId : notFoundProductIds) {
                        resultProducts.add(new Product(productId));
                    }
                }

                callback.onRequestProductsCompleted(resultProducts, error);
            }
        });
    }

    /**
     * Use the request method below this method.
     */
    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, Activity activity, RequestPaymentCallback callback) {
        // Delegates with no service payload.
        requestPayment(productId, userId, meta, null, activity, callback);
    }

    @Deprecated
    public static void requestPayment(String productId, String userId, JSONObject meta, JSONObject servicePayload, Activity activity, final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);
        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    /**
     * Item and character ids go into the stamp parameters only when non-empty; with both empty, an
     * empty JSON object is sent.
     */
    public static void requestPayment(final PaymentInfo paymentInfo, Activity activity, final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);
        final String itemId = paymentInfo.getItemId();
        final String characterId = paymentInfo.getCharacterId();

        JSONObject stampParameters = new JSONObject();
        try{
            if (Utility.isNotEmpty(itemId)) {
                stampParameters.put("item_id", itemId);
            }

            if (Utility.isNotEmpty(characterId)) {
                stampParameters.put("character_id", characterId);
            }
        } catch (JSONException e) {
            // A JSON failure is only logged, and the payment continues with whatever parameters
            // were already added.
            ToyLog.e("in requestPayment exception: " + e.getMessage());
        }

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setStampParameters(stampParameters);

        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                // The bar is dismissed on any error, and on success only when the payment is not
                // serverless. A successful serverless payment leaves it showing, and finish
                // dismisses it later. Unlike the deprecated overloads, this one requires a
                // non-null callback.
                if (transaction.getError() != null) {
                    LoadingProgressBar.dismiss();
                }

                if (transaction.getError() == null && !paymentInfo.isServerless()) {
                    LoadingProgressBar.dismiss();
                }

                callback.onRequestPaymentCompleted(transaction);
            }
        });
    }

    /**
     * The two restore phases run one after the other: subscriptions are queried only once one-time
     * purchases have returned. The caller receives a single combined list, with one-time purchases
     * first.
     */
    public static void restore(final Activity activity, final RestoreInfo restoreInfo, boolean useProgressbar, Set<String> filterProductIds, final RestoreCallback callback) {
        final Set<String> filterProductIdSet = filterProductIds;
        final boolean useProgressBar = useProgressbar;
        final Activity visibleActivity = activity;

        if(useProgressBar) {
            LoadingProgressBar.show(visibleActivity);
        }

        final List<Transaction> restoredTransaction = new LinkedList<>();
        Restore.restore(restoreInfo, filterProductIdSet, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactions) {
                restoredTransaction.addAll(transactions);
                Restore.restoreSubscriptions(restoreInfo, filterProductIdSet, new Restore.RestoreCallback() {
                    @Override
                    public void onRestored(List<Transaction> transactions) {
                        // Dismissed whether or not the bar was shown at the start.
                        LoadingProgressBar.dismiss();

                        restoredTransaction.addAll(transactions);
                        callback.onRestored(restoredTransaction);
                    }
                });
            }
        });
    }

    /**
     * Forwards activity results to the vendor and does nothing when no vendor library is present.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        if ( vendor != null ) {
            vendor.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Finishes a verified one-time purchase identified by its stamp token. A null or empty token
     * fails at once with BillingParameterInvalidError and no Order is created. Otherwise the
     * transaction starts in the Verified state and the Order carries it on. Either way the
     * progress bar is dismissed before the callback.
     */
    public static void finish(final String stampToken, final FinishCallback callback) {
        Transaction transaction = new Transaction(Transaction.State.Verified)
                .setProductType(Transaction.Type.Inapp)
                .setStampToken(stampToken);
        if (Utility.isNullOrEmpty(stampToken)) {
            LoadingProgressBar.dismiss();
            transaction.setError(Error.createError(Constants.ErrorCode.BillingParameterInvalidError));
            callback.onFinished(transaction);
            return;
        }

        Order order = new Order(transaction);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                callback.onFinished(transaction);
            }
        });
    }

    /**
     * Runs a vendor purchase without an Order, so a success leaves the transaction in the
     * Initialized state with only the purchase data and consume token filled in. When no vendor is
     * present it returns without calling back.
     */
    public static void simulatePromoPayment(final Activity activity, final String productId, final RequestPaymentCallback callback) {
        final VendorInterface vendor = VendorHolder.getInstance().getVendorInterface();
        if (vendor == null){
            return;
        }

        final Transaction transaction = new Transaction(Transaction.State.Initialized);
        transaction.setProductId(productId);
        transaction.setProductType(Transaction.Type.Inapp);


        // Only the gps market type supports this; other stores fail with
        // BillingVendorServiceUnavailableError.
        if (!NexonStore.MARKET_TYPE_GOOGLE_STORE.equals(vendor.getStoreType())) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingVendorServiceUnavailableError));
            transaction.setState(Transaction.State.Failed);
            callback.onRequestPaymentCompleted(transaction);

            ToyLog.d("Promo purchase service unavailable in store");
            return;
        }

        vendor.checkPurchasableProduct(productId, new VendorInterface.IABPurchasableProductCallback() {
            @Override
            public void onResult(ProductInterface productInterface, Constants.ErrorCode errorCode) {
                if (errorCode != null) {
                    transaction.setError(Error.createError(errorCode));
                    transaction.setState(Transaction.State.Failed);
                    callback.onRequestPaymentCompleted(transaction);
                    return;
                }

                // No error but no product is reported as an UnknownError failure.
                if (productInterface == null) {
                    ToyLog.d("In OrderVendorCheckState, productDetails is null!!! internal logic error.");
                    transaction.setState(Transaction.State.Failed);
                    transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                    callback.onRequestPaymentCompleted(transaction);
                    return;
                }

                String developerPayload = getDummyPayload();

                vendor.purchaseProduct(activity, productId, "", developerPayload, new VendorInterface.IABPurchaseCallback() {
                    @Override
                    public void onSuccess(PurchaseInterface purchaseInterface) {
                        ToyLog.d( "Promo " + "Vendor purchase succeed.");
                        transaction.setPurchaseData(purchaseInterface.getPurchaseData());
                        transaction.setConsumeToken(purchaseInterface.getConsumeToken());
                        callback.onRequestPaymentCompleted(transaction);
                    }

                    @Override
                    public void onFailed(Constants.ErrorCode failedCode) {
                        ToyLog.d( "Promo " + "Vendor purchase failure.");
                        transaction.setError(Error.createError(failedCode));
                        // A user cancel maps to Canceled, so callers can tell it apart from other
                        // failures.
                        if (failedCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                            transaction.setState(Transaction.State.Canceled);
                        } else {
                            transaction.setState(Transaction.State.Failed);
                        }

                        callback.onRequestPaymentCompleted(transaction);
                    }
                });
            }
        });
    }

    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> products, Error error);
    }

    public interface RequestPaymentCallback {
        void onRequestPaymentCompleted(Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    public interface FinishCallback {
        void onFinished(Transaction transaction);
    }

    /**
     * Encrypts a constant string with the COMMON crypto type and a 0L argument, then hex-encodes
     * the bytes for use as the developer payload.
     */
    private static String getDummyPayload() {
        return NXByteUtil.bytesToHexString(new NXCrypto().encrypt("store.billing.simulate.promo".getBytes(), NXToyCryptoType.COMMON, 0L));
    }
}
