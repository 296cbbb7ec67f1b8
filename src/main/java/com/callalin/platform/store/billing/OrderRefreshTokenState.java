/*
 * Makes no server request: it marks the transaction consumed and moves the order straight to
 * payment completion, all synchronously inside process.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderRefreshTokenState extends OrderState {

    @Override
    void process(final Order order) {

        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume. Moving next step without making request.");

        transaction.setState(Transaction.State.Consumed);
        order.setOrderState(new OrderCompletePaymentState());
    }
}
