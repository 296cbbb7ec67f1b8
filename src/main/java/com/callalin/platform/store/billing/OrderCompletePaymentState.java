/*
 * Marks the transaction PaymentCompleted and only logs the delivery steps the game must perform.
 * It sets no next state, so the chain stops here, and Order treats PaymentCompleted as complete
 * and reports it to the callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.toylog.ToyLog;

class OrderCompletePaymentState extends OrderState {
    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Waiting to Delivery - " + transaction);

        transaction.setState(Transaction.State.PaymentCompleted);

        // Any product type other than Subscription gets the token-based item delivery steps.
        switch (transaction.getProductType()) {
            case Subscription:
                ToyLog.d(" Game must process below.");
                ToyLog.d("1. Stamp Server >>>  Game Server - Notify subscription");
                ToyLog.d("2. Game Server                   - Delivery item");
                break;
            default:
                ToyLog.d(" Game must process below.");
                ToyLog.d("1. Game        >>>  Game Server  - Request delivery item with Token");
                ToyLog.d("2. Game Server >>>  Stamp Server - Validate item with Token");
                ToyLog.d("3. Game Server                   - Delivery item");
                ToyLog.d("4. Game Server >>>  Game         - Response delivery item with Token");
                break;
        }
    }
}
