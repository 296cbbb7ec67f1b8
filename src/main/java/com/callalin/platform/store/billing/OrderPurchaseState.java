/*
 * Sends the stamp id and the vendor purchase data to the server to confirm an in-app purchase. It
 * then stores the stamp id and stamp token the server returns and moves the order to the vendor
 * pre-consume step. Missing inputs, a server error or an incomplete response each record an error
 * and fail the order. For three server error codes the purchase is also consumed at the vendor
 * with the transaction's consume token, and the order fails whether or not that consume succeeds.
 * The server reply arrives in a listener, so the state change happens after process returns.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState {

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server purchase");
        String stampId = transaction.getStampId();
        String purchaseData = transaction.getPurchaseData();

        // An empty string is rejected just like null, so no request is sent and the order fails at
        // once with ParameterInvalidError.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode error = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(error.getValue(), error.getMessage(), error.getMessage()));
            order.setOrderState(new OrderFailState());

            ToyLog.d("Parameter is invalid. stampId:" + stampId + "   purchaseData:" + purchaseData);
            return;
        }

        NXToyPurchaseRequest request = new NXToyPurchaseRequest(stampId, purchaseData);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Any code other than success is mapped to a store error code through Utility
                // before it is stored. The raw code is still used for the checks below.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));

                    // For these three codes the vendor purchase is consumed before the order
                    // fails. Any other error code fails the order straight away.
                    if (result.errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue() ||
                            result.errorCode == Constants.ErrorCode.PurchaseCanceled.getValue() ||
                            result.errorCode == Constants.ErrorCode.InvalidTransactionFlow.getValue()) {
                        final String purchaseData = order.getTransaction().getPurchaseData();

                        String productId = null;

                        // The product id is read only for the log line below. If parsing throws a
                        // JSONException, the id stays null and the consume still runs.
                        try {
                            JSONObject jsonObject = new JSONObject(Utility.base64DecodeStr(purchaseData));
                            productId = jsonObject.optString("product_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //consume
                        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
                        // Both outcomes end in the fail state and keep the server error set above.
                        // A consume failure is only logged.
                        vendorInterface.consumeProduct(transaction.getConsumeToken(), new VendorInterface.IABConsumeCallback() {
                            @Override
                            public void onSuccess() {
                                ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Success to consume at store");
                                order.setOrderState(new OrderFailState());
                            }

                            @Override
                            public void onFailed(Constants.ErrorCode errorCode) {
                                ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Failed to consume at store");
                                order.setOrderState(new OrderFailState());
                            }
                        });

                        ToyLog.i("receipt is invalid. force consume completed. productId:" + productId);
                    }
                    else {
                        order.setOrderState(new OrderFailState());
                    }

                    return;
                }

                // The cast relies on the postman returning an NXToyPurchaseResult for this request
                // once the code is success.
                NXToyPurchaseResult purchaseResult = (NXToyPurchaseResult) result;
                String stampId = purchaseResult.stamp_id;
                String stampToken = purchaseResult.stamp_token;

                // Both fields must be non-empty. Otherwise the order fails with
                // ServerResponseInvalidError even though the server reported success.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(stampToken)) {
                    ToyLog.e("stampId shouldn't be null  stampId:" + stampId + ", stampToken:" + stampToken);
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);

                    order.setOrderState(new OrderFailState());
                    return;
                }

                // The server's stamp id replaces the one sent in the request before the state
                // advances.
                transaction.setStampId(stampId);
                transaction.setStampToken(stampToken);

                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderVendorPreConsumeState());
            }
        });
    }
}
