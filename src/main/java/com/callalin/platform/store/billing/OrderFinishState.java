/*
 * Closes a transaction on the server by sending its stamp token in a finish request. On success it
 * marks the transaction Finished and moves to OrderCompleteState, while a missing token or a
 * server error sends the order to OrderFailState instead.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.billing.request.NXPFinishRequest;
import com.callalin.platform.store.internal.Utility;

public class OrderFinishState extends OrderState {
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "]");

        String stampToken = transaction.getStampToken();
        // A null or empty token never reaches the server, and the ParameterInvalidError text
        // serves as both message and detail.
        if(Utility.isNullOrEmpty(stampToken)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            order.setOrderState(new OrderFailState());
            ToyLog.d("Parameter is invalid. stampToken:" + stampToken);
            return;
        }

        NXPFinishRequest request = new NXPFinishRequest(stampToken);
        // The reply arrives in this listener, so the next state is set from the callback rather
        // than after postRequest returns.
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                Transaction transaction = order.getTransaction();

                // Any code other than success is mapped into the store's error codes, and the
                // server's text and detail are kept on the transaction.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    transaction.setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                            result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // Finished is set before OrderCompleteState runs, so Order sees a terminal state
                // and notifies the caller.
                transaction.setState(Transaction.State.Finished);

                OrderState orderState = new OrderCompleteState();
                order.setOrderState(orderState);
            }
        });
    }
}
