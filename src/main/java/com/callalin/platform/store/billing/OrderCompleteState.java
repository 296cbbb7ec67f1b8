package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

/**
 * The last step of an order (finished, failed or canceled): nothing follows it.
 */
class OrderCompleteState extends OrderState {
    @Override
    void process(Order order) {
        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Order completed. state:" + order.getTransaction().getState());
    }
}
