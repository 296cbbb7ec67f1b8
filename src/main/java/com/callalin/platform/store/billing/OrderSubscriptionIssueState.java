/*
 * Asks the server to issue a subscription order for the transaction's user and product, sending
 * the client id, meta, service payload, stamp parameters and the normal issue type. On success it
 * stores the returned payload, the subscription id as the stamp id, and the encrypted user id. It
 * then moves the order to the vendor purchase step, which reads that payload and encrypted user
 * id. An uninitialized store, a server error, or a reply missing the subscription id or payload
 * fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToySubscriptionIssueRequest;
import com.callalin.platform.store.billing.result.NXToySubscriptionIssueResult;
import com.callalin.platform.store.internal.Utility;

public class OrderSubscriptionIssueState extends OrderState {

    /**
     * Issue type sent with every request built in this state.
     */
    public static final String ISSUE_TYPE_NORMAL = "normal";

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to subscription issue request");

        // Fails early with BillingIabNotInitializedError, before any request is built or
        // NexonStore.getClientId is read.
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }

        NXToySubscriptionIssueRequest request = new NXToySubscriptionIssueRequest(
                transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),
                transaction.getServicePayload(),
                transaction.getStampParameters(),
                ISSUE_TYPE_NORMAL);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode), result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());

                    return;
                }

                NXToySubscriptionIssueResult issueResult = (NXToySubscriptionIssueResult) result;
                String subscriptionId = issueResult.subscription_id;
                String encUserId = issueResult.enc_user_id;
                String developerPayload = issueResult.payload; // developerPayload

                // Only the subscription id and the payload are required. The encrypted user id may
                // be null or empty and is still stored below.
                if (Utility.isNullOrEmpty(subscriptionId) || Utility.isNullOrEmpty(developerPayload)) {
                    ToyLog.e("subscriptionId or developerPayload shouldn't be null subscriptionId:" + subscriptionId + ", developerPayload:" + developerPayload);
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);

                    order.setOrderState(new OrderFailState());
                    return;
                }

                ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " , issueResult.payload:" + developerPayload);

                // The server payload replaces whatever payload the transaction held.
                // OrderVendorPurchaseState passes it to the vendor as the developer payload.
                transaction.setPayload(developerPayload);
                transaction.setStampId(subscriptionId);
                transaction.setState(Transaction.State.Issued);
                transaction.setEncryptedUserId(encUserId);
                order.setOrderState(new OrderVendorPurchaseState());
            }
        });
    }
}
