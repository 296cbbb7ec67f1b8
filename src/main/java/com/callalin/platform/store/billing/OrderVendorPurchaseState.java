/*
 * Starts the vendor purchase flow on the order's activity for the transaction's product, passing
 * the server-issued payload and the encrypted user id. On success it saves the purchase data and
 * consume token, then routes by product type: in-app purchases go to server purchase verification
 * and subscriptions go to server linking. A user cancel moves the order to the cancel state, and
 * every other failure goes to the fail state.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;

class OrderVendorPurchaseState extends OrderState {

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-purchase in Android In-App Billing");
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        vendorInterface.purchaseProduct(
                order.getActivity(),
                transaction.getProductId(),
                transaction.getPayload(), // developerPayload
                transaction.getEncryptedUserId(),
                new VendorInterface.IABPurchaseCallback() {
            @Override
            public void onSuccess(PurchaseInterface purchaseDetail) {
                ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase success");
                // The consume token saved here is the one later used to consume or acknowledge the
                // purchase at the vendor.
                transaction.setPurchaseData(purchaseDetail.getPurchaseData());
                transaction.setConsumeToken(purchaseDetail.getConsumeToken());
                transaction.setState(Transaction.State.VendorPurchased);

                switch (transaction.getProductType()) {
                    case Inapp:
                        order.setOrderState(new OrderPurchaseState());
                        break;
                    case Subscription:
                        // Subscriptions need the vendor's original id. A purchase detail without
                        // the subscription interface is sent to onFailed with
                        // ParameterInvalidError, after the purchase data has already been saved.
                        if (purchaseDetail instanceof SubscriptionPurchaseInterface) {
                            SubscriptionPurchaseInterface spi = (SubscriptionPurchaseInterface) purchaseDetail;
                            transaction.setOriginalId(spi.getOriginalId());
                            order.setOrderState(new OrderSubscriptionLinkState());
                        }
                        else {
                            onFailed(Constants.ErrorCode.ParameterInvalidError);
                        }
                        break;
                }

            }

            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase failure");
                transaction.setError(Error.createError(errorCode));
                // Only the user-cancel code goes to OrderCancelState, and the error is recorded on
                // the transaction in both cases.
                if (errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                    order.setOrderState(new OrderCancelState());
                } else {
                    order.setOrderState(new OrderFailState());
                }
            }
        });
    }
}
