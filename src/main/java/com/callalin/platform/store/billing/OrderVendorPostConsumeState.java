/*
 * Finishes the purchase at the vendor with the transaction's consume token: in-app products are
 * consumed and subscriptions are acknowledged. One callback serves both paths. Success marks the
 * transaction VendorPostConsumed and moves to payment completion, and any failure records the
 * error and fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;

class OrderVendorPostConsumeState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-consume in Android In-App Billing");

        final VendorInterface.IABConsumeCallback consumeCallback = new VendorInterface.IABConsumeCallback() {
            @Override
            public void onSuccess() {
                transaction.setState(Transaction.State.VendorPostConsumed);
                order.setOrderState(new OrderCompletePaymentState());
            }

            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Vendor consume failure - errorCode:" + errorCode.getValue() + ", errorMsg:" + errorCode.getMessage());
                transaction.setError(Error.createError(errorCode));
                order.setOrderState(new OrderFailState());
            }
        };

        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();

        // A missing vendor interface is reported through the same callback, so the order fails
        // with UnknownError.
        if (vendorInterface == null) {
            consumeCallback.onFailed(Constants.ErrorCode.UnknownError);
            return;
        }

        // OrderVendorCheckState sets this product type when it routes the order.
        switch (transaction.getProductType()) {
            case Inapp:
                vendorInterface.consumeProduct(transaction.getConsumeToken(), consumeCallback);
                break;
            case Subscription:
                // Acknowledging needs the subscription-capable vendor interface. A plain vendor
                // interface fails the order with ParameterInvalidError.
                if (vendorInterface instanceof VendorSubscriptionInterface) {
                    ((VendorSubscriptionInterface) vendorInterface).acknowledgePurchase(transaction.getConsumeToken(), consumeCallback);
                }
                else {
                    consumeCallback.onFailed(Constants.ErrorCode.ParameterInvalidError);
                }
                break;
        }
    }
}
