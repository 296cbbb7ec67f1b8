/*
 * Moves the transaction to Consumed without sending any request and passes it to
 * OrderVendorPostConsumeState. Order skips the breakpoint check for this step.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderConsumeState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume. Moving next step without making request.");

        transaction.setState(Transaction.State.Consumed);

        OrderState orderState = new OrderVendorPostConsumeState();
        order.setOrderState(orderState);
    }
}
