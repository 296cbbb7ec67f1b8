/*
 * Marks the order's transaction Canceled and passes it to OrderCompleteState, after which Order
 * treats the state as terminal and fires its callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderCancelState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "]");

        transaction.setState(Transaction.State.Canceled);

        OrderState orderState = new OrderCompleteState();
        order.setOrderState(orderState);
    }
}
