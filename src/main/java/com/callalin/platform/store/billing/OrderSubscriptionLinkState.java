/*
 * Links a completed vendor subscription purchase on the server by sending the subscription id,
 * held as the stamp id, together with the vendor purchase data. On success the server's user id
 * and subscription id overwrite the transaction's values and the transaction is marked purchased.
 * The order then moves to the vendor pre-consume step, the same next step an in-app server
 * purchase takes. Missing inputs or a server error fail the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXToySubscriptionLinkRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionLinkResult;
import com.callalin.platform.store.internal.Utility;

public class OrderSubscriptionLinkState extends OrderState {

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server link");
        String subscriptionId = transaction.getStampId();
        String purchaseData = transaction.getPurchaseData();

        // An empty string counts as missing, and the order fails with ParameterInvalidError before
        // any request is made.
        if (Utility.isNullOrEmpty(subscriptionId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode error = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(error.getValue(), error.getMessage(), error.getMessage()));
            order.setOrderState(new OrderFailState());

            ToyLog.d("Parameter is invalid. subscriptionId:" + subscriptionId + "   purchaseData:" + purchaseData);
            return;
        }

        NXToySubscriptionLinkRequest request = new NXToySubscriptionLinkRequest(subscriptionId, purchaseData);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // The returned ids are stored without an empty check, so a null user id or
                // subscription id replaces the earlier value.
                NXToySubscriptionLinkResult purchaseResult = (NXToySubscriptionLinkResult) result;
                transaction.setUserId(purchaseResult.user_id);
                transaction.setStampId(purchaseResult.subscription_id);
                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderVendorPreConsumeState());
            }

        });
    }
}
