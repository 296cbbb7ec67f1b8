package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderVendorPreConsumeState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Purchase verified. Moving to consume.");

        transaction.setState(Transaction.State.VendorPreConsumed);

        OrderState orderState = new OrderConsumeState();
        order.setOrderState(orderState);
    }
}
