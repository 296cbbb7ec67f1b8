/*
 * Wraps a store billing SDK in a singleton that turns the SDK's asynchronous callbacks into NXToy
 * result objects delivered to an NPListener. Each store operation first calls
 * initializeNexonStore, which reports an error right away or makes sure the store is initialized,
 * and only an error-free onInitialized goes on to call the Billing API. Payment and restore first
 * check the login session and pass the session's npsn into the store request objects. Store
 * transactions go through makeBillingResult, and requestTag on each result tells the caller which
 * operation it answers. State shared across calls lives in the NexonStore and VendorHolder
 * singletons, not in fields of this class.
 */
package kr.co.callalin.npaccount.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.RestoreInfo;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;
import com.callalin.platform.store.internal.Utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.listener.NPListener;

public class NXPBilling {
    private final String STORE_TYPE_META_ATTRIBUTE = "com.callalin.platform.store.type";

    /**
     * Initialization-on-demand holder: the JVM loads LazyHolder only on the first getInstance
     * call, and class initialization runs once under the JVM's lock, so exactly one instance is
     * built lazily without explicit synchronization.
     */
    private static class LazyHolder {
        private static final NXPBilling INSTANCE = new NXPBilling();
    }

    public static NXPBilling getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Reads the session type on every call instead of caching it, so payment and restore check the
     * login state current at call time against LoginTypeNotLogined.
     */
    private int getLoginType() {
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        ToyLog.d("Get Login Type. Type : " + loginType);
        return loginType;
    }

    /**
     * Nexon Store Billing Request Product API
     */
    public void requestProducts(final Context context, final List<String> productIds, final NPListener listener) {

        // Built before initialization but handed to Billing.requestProducts only after the store
        // reports a successful init. On success it maps each Product to an NXToyBillingProduct in
        // list order.
        Billing.RequestProductsCallback requestProductCallback = new Billing.RequestProductsCallback() {

            @Override
            public void onRequestProductsCompleted(List<Product> productList, Error error) {

                ToyLog.d("onRequestProductCompleted. error:" + error + "  list :" + productList);

                NXToyRequestProductsResult result = new NXToyRequestProductsResult();
                result.requestTag = NXToyRequestTag.BillingRequestProduct.getValue();

                // On a store error only the error fields are filled and result.result.products is
                // never assigned, so callers must check errorCode before reading products.
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                } else {
                    List<NXToyBillingProduct> products = new ArrayList<NXToyBillingProduct>();

                    for (Product product : productList) {
                        NXToyBillingProduct toyProduct = new NXToyBillingProduct();

                        toyProduct.type = product.getType();
                        // The boolean is stored as an int, with true becoming 1 and false becoming
                        // 0.
                        toyProduct.valid = product.isValid() ? 1 : 0;
                        toyProduct.priceAmountMicros = product.getPriceAmountMicros();

                        // These null checks leave the product's own defaults in place instead of
                        // overwriting them with null when the store omits a field.
                        if (product.getProductId() != null) {
                            toyProduct.productId = product.getProductId();
                        }

                        if (product.getLocalizedDescription() != null) {
                            toyProduct.localizedDescription = product.getLocalizedDescription();
                        }

                        if (product.getLocalizedPrice() != null) {
                            toyProduct.localizedPrice = product.getLocalizedPrice();
                        }

                        if (product.getLocalizedTitle() != null) {
                            toyProduct.localizedTitle = product.getLocalizedTitle();
                        }

                        if (product.getPriceCurrencyCode() != null) {
                            toyProduct.priceCurrencyCode = product.getPriceCurrencyCode();
                        }

                        BillingPeriod period = product.getSubscriptionPeriod();
                        if (period != null) {
                            // The period unit is carried as its enum constant name string, so the
                            // receiving side gets text rather than the store enum type.
                            toyProduct.subscriptionPeriod = new NXToyBillingPeriod(period.numberOfPeriods,
                                    period.unit.name());
                        }

                        Map<BillingDiscount.Mode, BillingDiscount> subscriptionIntroductory = product
                                .getSubscriptionIntroductory();
                        // Map keys are unique, so each of the three slots is filled at most once;
                        // a mode outside the three named cases falls to default and is dropped.
                        if (subscriptionIntroductory != null) {
                            NXToyBillingSubscriptionIntroductory subScriptionInfo = new NXToyBillingSubscriptionIntroductory();
                            for (Map.Entry<BillingDiscount.Mode, BillingDiscount> entry : subscriptionIntroductory
                                    .entrySet()) {
                                BillingDiscount.Mode mode = entry.getKey();
                                BillingDiscount value = entry.getValue();

                                NXToyBillingPeriod PeriodToySubscription = new NXToyBillingPeriod(
                                        value.period.numberOfPeriods, value.period.unit.name());
                                int cycles = value.cycles;
                                NXToyBillingPrice PriceToySubscription = null;
                                // A discount without a price keeps a null NXToyBillingPrice
                                // instead of a price object with empty fields.
                                if (value.price != null) {
                                    PriceToySubscription = new NXToyBillingPrice(value.price.localizedPrice,
                                            value.price.priceAmountMicros, value.price.priceCurrencyCode);
                                }

                                NXToyBillingDiscount discount = new NXToyBillingDiscount(PeriodToySubscription, cycles,
                                        PriceToySubscription);

                                switch (mode) {
                                    case FreeTrial:
                                        subScriptionInfo.freeTrial = discount;
                                        break;
                                    case PayAsYouGo:
                                        subScriptionInfo.payAsYouGo = discount;
                                        break;
                                    case PayUpFront:
                                        subScriptionInfo.payUpFront = discount;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            toyProduct.subscriptionIntroductory = subScriptionInfo;
                        }

                        // The store's raw product detail JSON is exposed as its toString form for
                        // callers needing fields not mapped above.
                        if (product.getOriginalProductDetailJson() != null) {
                            toyProduct.skuDetailJsonStr = product.getOriginalProductDetailJson().toString();
                        }

                        products.add(toyProduct);
                    }
                    result.result.products = products;
                }
                ToyLog.d("billingRequestProducts result:" + result);

                listener.onResult(result);
            }
        };

        // If initialization fails, the init error's code, message and description become the
        // result and the product query is never sent.
        initializeNexonStore(context, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initError) {
                if (initError != null) {
                    NXToyRequestProductsResult result = new NXToyRequestProductsResult(initError.code, initError.message,
                            initError.description, NXToyRequestTag.BillingRequestProduct.getValue());

                    listener.onResult(result);
                } else {
                    Billing.requestProducts(productIds, requestProductCallback);
                }
            }
        });
    }

    /**
     * Nexon Store Billing Payment API
     */
    public void payment(final Activity activity, final NXPPaymentInfo paymentInfo, final NPListener listener) {
        // The login check runs synchronously before any store work, so a logged-out caller gets
        // its listener invoked on the calling thread and no payment UI opens.
        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            listener.onResult(
                    new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                            "not logged in user",
                            "not logged in user",
                            NXToyRequestTag.BillingPayment.getValue()));
            return;
        }

        // For a null paymentInfo the same ParameterInvalidError message fills both the error text
        // and the detail.
        if (paymentInfo == null) {
            listener.onResult(
                    new NXToyBillingResult(
                            Constants.ErrorCode.ParameterInvalidError.getValue(),
                            Constants.ErrorCode.ParameterInvalidError.getMessage(),
                            Constants.ErrorCode.ParameterInvalidError.getMessage(),
                            NXToyRequestTag.BillingPayment.getValue()));
            return;
        }

        // The npsn is captured now as a string, so the payment is tied to the session that existed
        // when payment was called, even if init completes later.
        final String npsn = String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());

        Billing.RequestPaymentCallback callback = new Billing.RequestPaymentCallback() {

            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                // The single transaction is wrapped in a one-element list to reuse
                // makeBillingResult; its error is then also copied to the top-level result, so
                // callers can test errorCode without opening billingTransactions.
                NXToyResult paymentResult = makeBillingResult(Collections.singletonList(transaction));
                Error error = transaction.getError();
                if (error != null) {
                    paymentResult.errorCode = error.getCode();
                    paymentResult.errorText = error.getMessage();
                    paymentResult.errorDetail = error.getDescription();
                }

                paymentResult.requestTag = NXToyRequestTag.BillingPayment.getValue();

                listener.onResult(paymentResult);
            }
        };

        // createPaymentInfo runs before store initialization, so it executes even when
        // initialization later fails.
        final PaymentInfo storePaymentInfo = paymentInfo.createPaymentInfo(npsn);

        initializeNexonStore(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initError) {
                if (initError != null) {
                    NXToyBillingResult result = new NXToyBillingResult(initError.code, initError.message,
                            initError.description, NXToyRequestTag.BillingPayment.getValue());
                    listener.onResult(result);
                    return;
                }

                Billing.requestPayment(storePaymentInfo, activity, callback);
            }
        });
    }

    /**
     * Nexon Store Billing Information Restore API
     */
    public void restore(final Activity activity, NXPRestoreInfo restoreInfo, final boolean showProgressIndicator,
                        final NPListener listener) {
        // Passes a null filter, which the full overload turns into a null set meaning no product
        // filtering.
        restore(activity, restoreInfo, showProgressIndicator, null, listener);
    }

    public void restore(final Activity activity, NXPRestoreInfo restoreInfo, final boolean showProgressIndicator,
                        final List<String> filterProducts, final NPListener listener) {

        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            // Unlike payment, restore error results carry an empty billingTransactions list, so
            // callers can iterate it without a null check.
            NXToyBillingResult result = new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    "not logged in user", "not logged in user", NXToyRequestTag.BillingRestore.getValue());
            result.result.billingTransactions = new ArrayList<NXToyBillingTransaction>();
            listener.onResult(result);
            return;
        }

        final String npsn = String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());

        Billing.RestoreCallback callback = new Billing.RestoreCallback() {

            @Override
            public void onRestored(List<Transaction> transactions) {
                // No top-level error is copied here; failures of individual restored transactions
                // show only in each entry's error fields.
                NXToyResult result = makeBillingResult(transactions);
                result.requestTag = NXToyRequestTag.BillingRestore.getValue();

                ToyLog.d("billingRestore with RestoreInfo result:" + result);

                listener.onResult(result);
            }
        };

        // A null restoreInfo is replaced by a default NXPRestoreInfo so createRestoreInfo always
        // has an object to build from.
        if (restoreInfo == null) {
            ToyLog.d("RestoreInfo is null.");
            restoreInfo = new NXPRestoreInfo();
        }

        final RestoreInfo storeRestoreInfo = restoreInfo.createRestoreInfo(npsn);
        // When Utility.isNullOrEmpty accepts the list, null is passed down; otherwise duplicates
        // collapse, so ["a","a","b"] becomes the set {"a","b"}.
        final Set<String> filterProductsSet = !Utility.isNullOrEmpty(filterProducts) ? new HashSet<>(filterProducts) : null;
        initializeNexonStore(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initError) {
                if (initError != null) {
                    NXToyBillingResult result = new NXToyBillingResult(initError.code, initError.message,
                            initError.description, NXToyRequestTag.BillingRestore.getValue());
                    // Kept consistent with the not-logged-in path: an init failure also returns an
                    // empty, non-null transaction list.
                    result.result.billingTransactions = new ArrayList<NXToyBillingTransaction>();
                    listener.onResult(result);
                    return;
                }

                Billing.restore(activity, storeRestoreInfo, showProgressIndicator, filterProductsSet, callback);
            }
        });
    }

    /**
     * Finishes the transaction identified by the stamp token.
     */
    public void finishForServerless(final Context context, final String stampToken, final NPListener listener) {

        Billing.FinishCallback finishCallback = new Billing.FinishCallback() {
            @Override
            public void onFinished(Transaction transaction) {

                // Same shaping as payment: one-element list for the transaction details, plus the
                // transaction's error mirrored onto the top-level result.
                NXToyResult result = makeBillingResult(Collections.singletonList(transaction));
                Error error = transaction.getError();
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                }

                result.requestTag = NXToyRequestTag.BillingFinish.getValue();

                listener.onResult(result);
            }
        };

        initializeNexonStore(context, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initError) {
                if (initError != null) {
                    NXToyBillingResult result = new NXToyBillingResult(initError.code, initError.message,
                            initError.description, NXToyRequestTag.BillingFinish.getValue());
                    listener.onResult(result);
                    return;
                }
                Billing.finish(stampToken, finishCallback);
            }
        });
    }

    /**
     * Delegates teardown to NexonStore; if isInitialized then reports false, the next billing call
     * will run the full initialization path again.
     */
    public void dispose() {
        NexonStore.dispose();
    }

    /**
     * Guards run in a fixed order: null context, already initialized, missing store type, vendor
     * not loaded, then initialization. Every early exit calls the callback synchronously inside
     * this call, so callers must not assume onInitialized arrives later.
     */
    public void initializeNexonStore(final Context context, final NexonStore.InitializeCallback initializeCallback) {
        if (context == null) {
            initializeCallback.onInitialized(
                    new NexonStore.Error(Constants.ErrorCode.StoreInitializeFailError.getValue(),
                            Constants.ErrorCode.StoreInitializeFailError.getMessage(),
                            "Context is null."));
            return;
        }

        if (NexonStore.isInitialized()) {
            // An already initialized store short-circuits with a null error, so repeated billing
            // calls do not re-run vendor selection or NexonStore.initialize.
            initializeCallback.onInitialized(null);
            return;
        }



        // The configured store type is upper-cased and trimmed before the empty check and vendor
        // lookup, so "abc " becomes "ABC".
        String storeType = NXPApplicationConfigManager.getInstance().getStoreType().toUpperCase().trim();
        if (Utility.isNullOrEmpty(storeType)) {
            ToyLog.d("in initialize, Missing com.callalin.platform.store.type value in AndroidManifest.xml");
            initializeCallback.onInitialized(
                    new NexonStore.Error(Constants.ErrorCode.StoreUserSettingError.getValue(),
                            Constants.ErrorCode.StoreUserSettingError.getMessage(),
                            Constants.ErrorCode.StoreUserSettingError.getMessage()));
            return;
        }


        // VendorHolder picks the vendor implementation for the store type; a null vendor interface
        // afterwards means none could be loaded, reported as StoreLibraryNotFound.
        VendorHolder.getInstance().initialize(storeType);
        if (VendorHolder.getInstance().getVendorInterface() == null) {
            initializeCallback.onInitialized(
                    new NexonStore.Error(Constants.ErrorCode.StoreLibraryNotFound.getValue(),
                            Constants.ErrorCode.StoreLibraryNotFound.getMessage(),
                            Constants.ErrorCode.StoreLibraryNotFound.getMessage()));
            return;
        }

        // When NXStringUtil.isNotNull accepts the configured client ID it is passed as the store
        // user ID; otherwise the overload without a user ID is used.
        String storeUserId = NXPApplicationConfigManager.getInstance().getClientId();
        if (NXStringUtil.isNotNull(storeUserId)) {
            NexonStore.initialize(storeUserId, context, initializeCallback);
        } else {
            NexonStore.initialize(context, initializeCallback);
        }
    }

    /**
     * Converts store transactions in their given order; an empty list gives an empty
     * billingTransactions list and a result with no top-level error set.
     */
    private NXToyResult makeBillingResult(List<Transaction> transactions) {
        NXToyBillingResult result = new NXToyBillingResult();
        List<NXToyBillingTransaction> billingTransactions = new ArrayList<>();

        for (Transaction transaction : transactions) {
            NXToyBillingTransaction billingTransaction = new NXToyBillingTransaction();

            // State is mapped through its numeric value via getStateFromValue, while the product
            // type below is mapped by enum constant name.
            if (transaction.getState() != null) {
                billingTransaction.state = NXToyBillingTransaction.State
                        .getStateFromValue(transaction.getState().getValue());
            }

            if (transaction.getProductId() != null) {
                billingTransaction.productId = transaction.getProductId();
            }

            if (transaction.getStampId() != null) {
                billingTransaction.stampId = transaction.getStampId();
            }

            if (transaction.getStampToken() != null) {
                billingTransaction.stampToken = transaction.getStampToken();
            }

            if (transaction.getServicePayloadString() != null) {
                billingTransaction.servicePayload = transaction.getServicePayloadString();
            }

            if (transaction.getProductType() != null) {
                // valueOf requires every store product type name to exist in
                // NXToyBillingTransaction.Type; a name missing there throws
                // IllegalArgumentException out of the store callback.
                billingTransaction.type = NXToyBillingTransaction.Type.valueOf(transaction.getProductType().name());
            }

            Error error = transaction.getError();
            if (error != null) {
                // Writes into the error object already held by the new NXToyBillingTransaction, so
                // that object must exist when the transaction is constructed.
                billingTransaction.error.code = error.getCode();
                billingTransaction.error.message = error.getMessage();
                billingTransaction.error.description = error.getDescription();
            }

            billingTransactions.add(billingTransaction);
        }

        result.result.billingTransactions = billingTransactions;

        return result;
    }

    /**
     * A failed initialization is only logged, and no listener exists to report it; a vendor that
     * does not implement VendorSubscriptionInterface makes the call do nothing.
     */
    public void openSubscriptionManagement(final Activity activity, final String productId) {
        initializeNexonStore(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initError) {
                if (initError != null) {
                    ToyLog.d("store is not initialized and cannot be moved.");
                    return;
                }

                VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
                if (vendorInterface instanceof VendorSubscriptionInterface) {
                    VendorSubscriptionInterface vendorSubscriptionInterface = (VendorSubscriptionInterface) vendorInterface;
                    vendorSubscriptionInterface.openSubscriptionManagement(activity, productId);
                }
            }
        });
    }

    /**
     * Same flow as openSubscriptionManagement but without a product, and it likewise does nothing
     * for vendors lacking subscription support.
     */
    public void openPaymentMethodsManagement(final Activity activity) {
        initializeNexonStore(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initError) {
                if (initError != null) {
                    ToyLog.d("store is not initialized and cannot be moved.");
                    return;
                }

                VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
                if (vendorInterface instanceof VendorSubscriptionInterface) {
                    VendorSubscriptionInterface vendorSubscriptionInterface = (VendorSubscriptionInterface) vendorInterface;
                    vendorSubscriptionInterface.openPaymentMethodsManagement(activity);
                }
            }
        });
    }

    /**
     * Cancels an abnormal purchase through the vendor manager.
     * <p>
     * It is Only for Google Play store(android).
     */
    public void onNewIntent(Intent intent) {
        // Does not initialize the store: if no vendor has been loaded yet, getVendorInterface is
        // null and only the log line runs.
        VendorInterface vendorManager = VendorHolder.getInstance().getVendorInterface();
        // The vendor is recognized by a substring of its runtime class name rather than by type,
        // so any class whose name contains that text matches.
        if (vendorManager != null && vendorManager.getClass().getName().contains("GooglePlayBillingManager")) {
            Method method = null;
            try {
                // getDeclaredMethod finds only a no-argument method declared on the vendor's exact
                // class, not an inherited one; setAccessible lets a non-public method be invoked.
                method = vendorManager.getClass().getDeclaredMethod("cancelPurchaseIfAbnormallyPurchase");
                method.setAccessible(true);
                // The return value is ignored, and the three reflection exceptions are printed and
                // swallowed, so onNewIntent never propagates them to the caller.
                method.invoke(vendorManager);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else
            ToyLog.d("vendorManager is not GooglePlayBillingManager");
    }
}
