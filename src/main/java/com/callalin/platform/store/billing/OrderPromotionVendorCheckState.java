/*
 * Asks the store vendor whether the transaction's product can be bought and, on success, copies
 * its price and currency code into the transaction's stamp parameters, then moves the order to the
 * promotion issue step. A vendor error code, or a missing product detail with no error, records an
 * error on the transaction and moves the order to the fail state. The rest of the work runs in the
 * vendor's callback, so process can return before the next state is set.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.ProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPromotionVendorCheckState extends OrderState {

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        vendorInterface.checkPurchasableProduct(transaction.getProductId(), new VendorInterface.IABPurchasableProductCallback() {
            @Override
            public void onResult(ProductInterface productDetail, Constants.ErrorCode errorCode) {
                // A non-null error code wins even if a product detail also came back, and the
                // vendor's code is wrapped as the transaction error.
                if (errorCode != null) {
                    transaction.setError(Error.createError(errorCode));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                if (productDetail == null) {
                    ToyLog.d("In OrderVendorCheckState, productDetails is null!!! internal logic error.");
                    transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                //set currency and price to stamp parameter
                JSONObject stampParameters = transaction.getStampParameters();
                try {
                    // The price is stored as micros in string form, e.g. 1990000 becomes
                    // "1990000". A JSONException is only printed, and the order still proceeds
                    // without these keys.
                    stampParameters.put("price", String.valueOf(productDetail.getPriceAmountMicros()));
                    stampParameters.put("currency", productDetail.getPriceCurrencyCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                transaction.setStampParameters(stampParameters);

                transaction.setState(Transaction.State.VendorChecked);
                order.setOrderState(new OrderPromotionIssueState());
            }
        });
    }
}
