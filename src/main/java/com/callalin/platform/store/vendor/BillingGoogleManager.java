/*
 * Adapts an IabHelper-based Google Play billing helper to VendorInterface, covering
 * initialization, product lookup, purchase, inventory restore, consumption and disposal.
 * initializeIAB must finish successfully first. Every other operation checks isReadyVendor, which
 * requires the helper to exist and its setup to be complete, and otherwise reports
 * BillingIabNotInitializedError or an empty result. Each operation starts one asynchronous helper
 * call and answers through the caller's callback. The shared converter turns vendor response codes
 * into Constants.ErrorCode values, and a busy helper becomes BillingIabInProgressError.
 * consumeProduct chains queryInventory into vendorConsume. A purchase completes only after the
 * hosting activity forwards its result through handleActivityResult.
 */
package com.callalin.platform.store.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.util.IabHelper;
import com.callalin.platform.store.vendor.util.IabResult;
import com.callalin.platform.store.vendor.util.Inventory;
import com.callalin.platform.store.vendor.util.Purchase;
import com.callalin.platform.store.vendor.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BillingGoogleManager implements VendorInterface
{
    private static final String TAG = BillingGoogleManager.class.getName();

    /**
     * Request code passed to launchPurchaseFlow. handleActivityResult hands only results carrying
     * this code to the helper.
     */
    public static final int REQUEST_CODE_BILLING = 10248;

    /**
     * 아이템 프로덕트 타입의 market type
     */
    private static final String MARKET_TYPE = "gps";

    /**
     * Stays null until initIabHelper runs. isReadyVendor derives readiness from this object alone,
     * so there is no separate ready flag.
     */
    private IabHelper iabHelper;

    /**
     * Shared by the init, purchase and consume listeners, and only called on failure results. For
     * example, response 7 becomes BillingItemNotVendorConsumedError, and any code outside 1 to 8
     * falls into the default branch as the generic BillingVendorError.
     */
    private Constants.ErrorCode.ConvertVendorCodeToErrorCode convertVendorCodeToErrorCode = new Constants.ErrorCode.ConvertVendorCodeToErrorCode() {
        @Override
        public Constants.ErrorCode convertCode(int vendorCode) {
            Constants.ErrorCode translateCode = Constants.ErrorCode.BillingVendorError;

            // Google billing response codes; unknown codes map to a generic vendor error
            switch (vendorCode) {
                case 1: // user canceled
                    translateCode = Constants.ErrorCode.BillingVendorPurchaseUserCancel;
                    break;
                case 2: // service unavailable
                    translateCode = Constants.ErrorCode.BillingVendorServiceUnavailableError;
                    break;
                case 3: // billing unavailable
                    translateCode = Constants.ErrorCode.BillingVendorUnavailableError;
                    break;
                case 4: // item unavailable
                    translateCode = Constants.ErrorCode.BillingVendorItemUnavailableError;
                    break;
                case 5: // developer error
                    translateCode = Constants.ErrorCode.BillingVendorDeveloperError;
                    break;
                case 6: // error
                    translateCode = Constants.ErrorCode.BillingVendorError;
                    break;
                case 7: // item already owned
                    translateCode = Constants.ErrorCode.BillingItemNotVendorConsumedError;
                    break;
                case 8: // item not owned
                    translateCode = Constants.ErrorCode.BillingVendorItemNotOwned;
                    break;
                default:
                    translateCode = Constants.ErrorCode.BillingVendorError;
                    break;
            }

            return translateCode;
        }
    };

    /**
     * Holds the pending setup callback so that setup completion reports to it and then clears it.
     */
    private IABInitCallback iabInitCallback = null;

    /**
     * Builds a fresh helper and starts its asynchronous setup, which later reports success or a
     * converted failure. Exceptions thrown synchronously while constructing or starting setup are
     * reported straight to the callback parameter as BillingVendorError.
     */
    private void initIabHelper(Context context, final IABInitCallback callback) {

        this.iabInitCallback = callback;

        try
        {
            // Each call assigns a new helper, so from here on isReadyVendor reflects only this
            // helper's setup state.
            iabHelper = new IabHelper(context, null);

            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {


                    Logger.d(TAG, "In initIabHelper, iabInitCallback : " + iabInitCallback);
                    // Reads the field rather than the captured parameter. Because the field is
                    // cleared after reporting, a second completion for this helper finds null and
                    // reports nothing.
                    if (iabInitCallback != null) {
                        if (!result.isFailure()) {
                            iabInitCallback.onSuccess();
                        } else {

                            // The failure response is converted and reported as a value and
                            // message pair. For example, response 3 becomes
                            // BillingVendorUnavailableError.
                            int code = result.getResponse();
                            Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(code);

                            iabInitCallback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
                        }

                        iabInitCallback = null;
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "In initIabHelper exception:" + e.toString());
            if (callback != null) {
                Constants.ErrorCode code = Constants.ErrorCode.BillingVendorError;
                callback.onFailedToRequest(code.getValue(), code.getMessage());
            }
        }
    }

    /**
     * Consumes one owned Purchase asynchronously and reports through the optional callback. A busy
     * helper maps to BillingIabInProgressError, and any other thrown Exception or Error maps to
     * UnknownError.
     */
    private void vendorConsume(Purchase purchase, final IABConsumeCallback callback) {

        try
        {
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (result.isFailure()) {
                        Logger.d(TAG, "consume failed. result:" + result.toString());
                        if (callback != null) {
                            Constants.ErrorCode code = convertVendorCodeToErrorCode.convertCode(result.getResponse());
                            callback.onFailed(code);
                        }
                    } else {
                        Logger.d(TAG, "consume finished");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException aipe) {
            Logger.e(TAG, "Error consuming purchase:" + purchase + " Another async operation in progress.");
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error consuming purchase:" + purchase + "  exception:" + e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        } catch (Error e) {
            Logger.e(TAG, "Error consuming purchase:" + purchase + "  error:" + e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    /**
     * Looks up one product id with item details requested and reports its details or an error.
     * With a null callback it returns without querying, because every outcome is delivered only
     * through the callback.
     */
    @Override
    public void checkPurchasableProduct(final String productId, final IABPurchasableProductCallback callback)
    {

        if (callback == null)
        {
            Logger.d(TAG, "param callback is null!!");
            return;
        }
        if (isNotReadyVendor() == true)
        {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }

        // Readiness is checked before the id, so an uninitialized helper reports
        // BillingIabNotInitializedError even when the id is also empty.
        if (Utility.isNullOrEmpty(productId) == true)
        {
            Logger.d(TAG, "In checkPurchasableProduct, productId parameter is invalid. productId:" + productId);
            callback.onResult(null, Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        try
        {
            String[] productIds = { productId };
            // The single id is wrapped in a one-element list because the helper queries a list of
            // SKUs.
            final List<String> list = Arrays.asList(productIds);

            iabHelper.queryInventoryAsync(true, list, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // The result code is not consulted here. A missing inventory or detail list is
                    // reported as BillingVendorAccountInvalidError.
                    if (inventory == null || inventory.getAllSkuDetails() == null)
                    {
                        callback.onResult(null, Constants.ErrorCode.BillingVendorAccountInvalidError);
                    }
                    else {
                        List<SkuDetails> purchasableList = inventory.getAllSkuDetails();
                        Logger.d(TAG, "purchasableList count:" + purchasableList.size());

                        for (SkuDetails detail : purchasableList) {
                            Logger.d(TAG, "detail:" + detail.toString());
                            // Only an exact, case-sensitive SKU match counts. If no detail
                            // matches, the loop falls through to
                            // BillingVendorItemUnavailableError.
                            if (productId.equals(detail.getSku())) {
                                GoogleStoreProductDetails storeProductDetails = new GoogleStoreProductDetails(detail);
                                callback.onResult(storeProductDetails, null);

                                // Returning right after the first match keeps the callback from
                                // being invoked a second time with the not-found error.
                                return;
                            }
                        }
                        callback.onResult(null, Constants.ErrorCode.BillingVendorItemUnavailableError);
                    }
                }
            });

        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Logger.e(TAG, "In checkPurchasableProduct, Another async operation in progress. " + e.toString());

            if(callback != null)
            {
                callback.onResult(null, Constants.ErrorCode.BillingIabInProgressError);
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "In checkPurchasableProduct, exception:" + e.toString());
            if(callback != null)
            {
                callback.onResult(null, Constants.ErrorCode.UnknownError);
            }

        }

    }

    /**
     * Finds the owned purchase for productId through queryInventory, then consumes it. The
     * callback is optional in every branch.
     */
    @Override
    public void consumeProduct(final String productId, final IABConsumeCallback callback)
    {
        Logger.d(TAG, "[consumeProduct] productId:" + productId + "  callback:" + callback);

        if (isNotReadyVendor() == true)
        {
            if(callback != null)
            {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        if (Utility.isNullOrEmpty(productId) == true)
        {
            if(callback != null)
            {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        // queryInventory always delivers a non-null list in its shown paths, and that list is
        // empty on any failure. An inventory failure therefore surfaces below as
        // BillingVendorItemNotOwned.
        queryInventory(new IABQueryInventoryCallback() {
            @Override
            public void onResult(List<PurchaseInterface> list) {
                Logger.d(TAG, "In consumeProduct, queryInven result:" + list.toString());

                Purchase purchase = null;

                // Owning nothing and a failed inventory query cannot be told apart here. Both
                // report BillingVendorItemNotOwned.
                if((list == null) || list.isEmpty() == true)
                {
                    if(callback != null)
                    {
                        callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                    }
                    return;
                }

                for(PurchaseInterface itr : list)
                {
                    Logger.d(TAG, "In consumeProduct, productId:" + productId + ", restoreProductId:" + itr.getProductId());

                    // The first owned purchase whose product id equals productId wins.
                    if(productId.equals(itr.getProductId()))
                    {
                        // The list comes from queryInventory, which builds only
                        // GoogleStorePurchase wrappers, and their origin object is the wrapped
                        // Purchase, so this cast holds.
                        purchase = (Purchase) itr.getOriginPurchaseObject();
                        break;
                    }
                }

                // An id that is absent from the owned list is treated as already consumed and
                // reported as BillingVendorItemNotOwned.
                if(purchase == null)
                {
                    Logger.d(TAG, "In consumeProduct, purchase object not exist. Already consumed");
                    if(callback != null)
                    {
                        callback.onFailed(Constants.ErrorCode.BillingVendorItemNotOwned);
                    }
                }
                else
                {
                    vendorConsume(purchase, callback);
                }
            }
        });
    }

    /**
     * Asks the helper to dispose only when its setup has completed. The field is left assigned
     * afterwards.
     */
    @Override
    public void dispose()
    {
        Logger.d(TAG, "[dispose]");

        if (!isNotReadyVendor()) {
            iabHelper.disposeWhenFinished();
        }
    }

    /**
     * Expects the payload to be Base64 of a JSON object with a stamp_id string. For example, a
     * payload that decodes to {"stamp_id":"abc"} yields "abc". A null payload, undecodable text,
     * invalid JSON or a missing key all yield null, because getString throws on a missing key and
     * the exception is caught.
     */
    @Override
    public String getStampIdFromDeveloperPayload(String developerPayload)
    {
        String stampId = null;
        try
        {
            if(developerPayload != null)
            {
                String payload = Utility.base64DecodeStr(developerPayload);
                JSONObject developerObj = new JSONObject(payload);

                stampId = developerObj.getString("stamp_id");
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "In getStampIdFromDeveloperPayload, exception:" + e.toString());
        }

        return stampId;
    }

    @Override
    public String getStoreType()
    {
        return MARKET_TYPE;
    }

    /**
     * Returns true without touching the helper for any other request code, for example requestCode
     * 1. For REQUEST_CODE_BILLING it returns the helper's answer, or true when the helper is not
     * ready.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        boolean result = true;

        if (requestCode == REQUEST_CODE_BILLING) {
            Logger.d(TAG, "[handleActivityResult]  requestCode:" + requestCode + "  resultCode:" + resultCode + "  intent:" + data);
            if (isReadyVendor()) {
                result = iabHelper.handleActivityResult(requestCode, resultCode, data);
            } else {
                Logger.e(TAG, "In handleActivityResult, IAB not initialized");
            }
        }

        return result;
    }

    /**
     * Succeeds at once if a helper is already set up, so repeated calls do not rebuild it.
     * Otherwise clientId must be non-empty and only the context reaches initIabHelper.
     */
    @Override
    public void initializeIAB(Context context, String clientId, final IABInitCallback callback)
    {
        Logger.d(TAG, "Process initializeIAB, context:" + context + "  clientId:" + clientId + "  callback:" + callback);

        //이미 init iabHelper 성공했다면 그 이후 요청이 들어오면 성공리턴 (option)
        if(isReadyVendor())
        {
            if(callback != null)
            {
                callback.onSuccess();
            }
            return;
        }

        // clientId is only checked for presence and is not passed on. An empty one reports
        // StoreInitializeFailError.
        if(Utility.isNullOrEmpty(clientId) == true)
        {
            if(callback != null)
            {
                Constants.ErrorCode code = Constants.ErrorCode.StoreInitializeFailError;
                callback.onFailedToRequest(code.getValue(), code.getMessage());

                Logger.d(TAG, "Parameter is invalid. clientId:" + clientId);
            }

            return;
        }

        initIabHelper(context, callback);
    }

    @Override
    public boolean isNotReadyVendor()
    {
        return !isReadyVendor();
    }

    @Override
    public boolean isReadyVendor()
    {
        // Both conditions are needed: the helper exists only after initIabHelper, and its setup
        // completes only when the asynchronous setup finishes.
        return (iabHelper != null) && (iabHelper.isCompleteSetup());
    }

    /**
     * Launches the purchase flow for productId using REQUEST_CODE_BILLING. The listener fires only
     * after the activity result is forwarded through handleActivityResult. developerPayLoad and a
     * Bundle holding accountId travel with the request.
     */
    @Override
    public void purchaseProduct(final Activity activity, final String productId, final String developerPayLoad, String accountId, final IABPurchaseCallback callback)
    {
        Logger.d(TAG, "[purchaseProduct] productId:" + productId + "  payload:" + developerPayLoad +" activity:" + activity + "   callback:" + callback);

        if (isNotReadyVendor() == true)
        {
            if(callback != null)
            {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }


        // Checked only after readiness, so an uninitialized helper reports
        // BillingIabNotInitializedError even when productId is empty or the activity is null.
        if ((Utility.isNullOrEmpty(productId) == true) || (activity == null))
        {
            if(callback != null)
            {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        // accountId is not validated, so a null value is still stored under the "accountId" key.
        final String purchaseReqId = accountId;
        Bundle bundle = new Bundle();
        bundle.putString("accountId", purchaseReqId);

        try
        {
            iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_BILLING, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase payment)
                {
                    Logger.d(TAG, "onIabPurchaseFinished  result:" + result.toString() + "  payment:" + payment);
                    if (result.isFailure())
                    {
                        // For example, response 1 is converted to BillingVendorPurchaseUserCancel
                        // before it reaches the callback.
                        int code = result.getResponse();
                        Constants.ErrorCode errorCode = convertVendorCodeToErrorCode.convertCode(code);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }

                        return;
                    }

                    Logger.d(TAG, "Vendor Purchase successful");

                    PurchaseInterface purchaseData;

                    // This try also covers onSuccess. An exception thrown inside the caller's
                    // onSuccess is therefore reported back to the same callback as
                    // InternalParseError.
                    try {
                        purchaseData = new GoogleStorePurchase(payment);

                        if (callback != null) {
                            callback.onSuccess((GoogleStorePurchase) purchaseData);
                        }
                    } catch (Exception e) {

                        if (callback != null) {
                            callback.onFailed(Constants.ErrorCode.InternalParseError);
                        }
                    }
                }
            }, developerPayLoad, bundle);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Logger.e(TAG, "In purchaseProduct, Another async operation in progress." + e.toString());

            if(callback != null)
            {
                callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "In purchaseProduct exception:" + e.toString());
            if(callback != null)
            {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    /**
     * Restores owned purchases as a list and never reports an error code. Not ready, query
     * failure, busy helper, and any thrown Exception or Error all deliver an empty list.
     */
    @Override
    public void queryInventory(final IABQueryInventoryCallback callback)
    {
        Logger.d(TAG, "[queryInventory]  callback:" + callback);

        if (isNotReadyVendor() == true) {
            if (callback != null) {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
            return;
        }

        try
        {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                {
                    if (result.isFailure()) {
                        Logger.d(TAG, "Failed to query inventory: " + result.toString());
                        if (callback != null) {
                            callback.onResult(new ArrayList<PurchaseInterface>());
                        }
                    } else {
                        Logger.d(TAG, "Query inventory was successful.");
                        // On success the inventory is used without a null check. Each purchase is
                        // wrapped and added in the order the helper returns them.
                        List<Purchase> paymentList = inventory.getAllPurchases();
                        List<PurchaseInterface> restoreItemList = new ArrayList<PurchaseInterface>();

                        for (Purchase payment : paymentList) {
                            Logger.d(TAG, "queryInventory payment:" + payment.toString());
                            PurchaseInterface purchase = null;
                            // A per-item try means one purchase that fails wrapping is logged and
                            // skipped while the others are still returned.
                            try {
                                purchase = new GoogleStorePurchase(payment);
                                restoreItemList.add(purchase);
                            } catch (Exception e) {
                                Logger.d(TAG, "[In QueryInventory], JsonException e:" + e.toString());
                            }
                        }
                        if (callback != null) {
                            callback.onResult(restoreItemList);
                        }
                    }
                }
            });
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Logger.e(TAG, "In Iabhelper.startSetup, failed to query inventory. Another async operation in progress. e:" + e.toString());

            if(callback != null)
            {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "In Iabhelper.startSetup, failed to query inventory.  exception:" + e.toString());
            if(callback != null)
            {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        } catch (Error e) {
            Logger.e(TAG, "In Iabhelper.startSetup, failed to query inventory.  error:" + e.toString());

            if(callback != null)
            {
                callback.onResult(new ArrayList<PurchaseInterface>());
            }
        }
    }

    /**
     * Fetches details for the given ids. On success it reports one product per SkuDetails the
     * helper returned, with a null error. Ids the store does not know are simply absent and raise
     * no error.
     */
    @Override
    public void requestProductDetails(final List<String> productIds, final IABProductDetailsCallback callback)
    {

        Logger.d(TAG, "[requestProductDetail] productIds" + productIds + "  callback:" + callback);

        if (isNotReadyVendor() == true) {
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        // A null or empty id list is rejected with BillingParameterInvalidError before any query
        // is started.
        if((productIds == null) || (productIds.size() < 1))
        {
            if (callback != null) {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        try
        {
            iabHelper.queryInventoryAsync(true, productIds, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // As in checkPurchasableProduct, the result code is ignored, and a missing
                    // inventory or detail list is reported as BillingVendorAccountInvalidError.
                    if (inventory == null || inventory.getAllSkuDetails() == null) {
                        Logger.d(TAG, "In requestProductDetail, google account is invalid. relogin google account");

                        if (callback != null) {
                            callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingVendorAccountInvalidError);
                        }
                    } else {

                        // With a null callback the result list is never built.
                        if (callback != null) {
                            List<SkuDetails> itemList = inventory.getAllSkuDetails();
                            List<ProductInterface> resultItems = new ArrayList<ProductInterface>();

                            for (int i = 0; i < itemList.size(); ++i) {
                                ProductInterface storeProductDetails = new GoogleStoreProductDetails(itemList.get(i));
                                resultItems.add(storeProductDetails);
                            }

                            Logger.d(TAG, "queryInventory result list count:" + itemList.size());

                            callback.onResult(resultItems, null);
                        }
                    }
                }
            });
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            Logger.e(TAG, "In requestProductDetail, another IAB operation in progress" + e.toString());

            if(callback != null)
            {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.BillingIabInProgressError);
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "In requestProductDetail, exception:" + e.toString());
            if(callback != null)
            {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.UnknownError);
            }

        }
        catch (Error e)
        {
            Logger.e(TAG, "In requestProductDetail, error:" + e.toString());
            if(callback != null)
            {
                callback.onResult(new ArrayList<ProductInterface>(), Constants.ErrorCode.UnknownError);
            }
        }

    }
}
