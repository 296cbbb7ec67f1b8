/*
 * Logs the transaction's error, if any, marks the transaction Failed and passes it to
 * OrderCompleteState, so a failure ends with Order firing its completion callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderFailState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        Error error = transaction.getError();

        // The error may be null, and the state still moves to Failed.
        if (error != null) {
            ToyLog.e("Failure during processing purchase. code : " + error.getCode() +
                    ", message :" + error.getMessage() +
                    ", transaction: " + transaction);
        }

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "]");

        transaction.setState(Transaction.State.Failed);

        OrderState orderState = new OrderCompleteState();
        order.setOrderState(orderState);
    }
}
