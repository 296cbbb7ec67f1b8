/*
 * Drives one Transaction through a chain of OrderState steps. process picks the first step from
 * the transaction's stored state, so a transaction that stopped part way resumes there. Each
 * step's process calls setOrderState on this Order for the next step, possibly from a network
 * callback, and setOrderState first passes through BreakPoint.checkContinue, where an error
 * cancels the order. After each step, a terminal transaction state fires the ProcessCallback once
 * and then clears it.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;

class Order {
    /**
     * Shared by all orders and starting at 1111, so the first Order logs as #1111 and the next as
     * #1112. It is used only in log tags.
     */
    private static Integer g_serialNumberCounter = 1111;
    /**
     * Cleared after it fires, so later setOrderState calls on the same order do not notify the
     * caller again.
     */
    private ProcessCallback processCallback;
    private Transaction transaction;
    private Integer loggerSerialNumber;
    /**
     * Null until setActivity is called, since the constructor never sets it.
     */
    private Activity activity;

    Order(Transaction transaction) {
        this.transaction = transaction;
        this.loggerSerialNumber = generateSerialNumber();
    }

    void process(final ProcessCallback processCallback) {
        ToyLog.d("==================================");
        this.processCallback = processCallback;
        OrderState nextOrderState;

        // Each stored state resumes at its own step. States with no case here, such as Issued or
        // Consumed, take the default branch and fail.
        switch (transaction.getState()) {
            case Initialized:
                nextOrderState = new OrderVendorCheckState();
                setOrderState(nextOrderState);
                break;
            case PromotionInitialized:
                nextOrderState = new OrderPromotionVendorCheckState();
                setOrderState(nextOrderState);
                break;
            case VendorPurchased:
                // A vendor-purchased subscription is linked first, while any other product type
                // goes straight to the purchase step.
                if (transaction.getProductType() == Transaction.Type.Subscription) {
                    nextOrderState = new OrderSubscriptionLinkState();
                } else {
                    nextOrderState = new OrderPurchaseState();
                }
                setOrderState(nextOrderState);
                break;
            case Purchased:
                nextOrderState = new OrderVendorPreConsumeState();
                setOrderState(nextOrderState);
                break;
            case PaymentCompleted:
                nextOrderState = new OrderRefreshTokenState();
                setOrderState(nextOrderState);
                break;
            case Verified:
                nextOrderState = new OrderFinishState();
                setOrderState(nextOrderState);
                break;
            default:
                ToyLog.e("In process, transaction state not matched. state:" + transaction.getState());
                // The error must be set before OrderFailState runs, because that state logs
                // whatever error the transaction holds.
                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                nextOrderState = new OrderFailState();
                setOrderState(nextOrderState);
                break;
        }
    }

    void setOrderState(final OrderState orderState) {
        // The breakpoint is keyed by the state's simple class name, and only the five classes
        // listed in isSkipBreakPoint pass true as the skip flag.
        BreakPoint.checkContinue(orderState.getClass().getSimpleName(),
                isSkipBreakPoint(orderState),
                new BreakPoint.ActionCallback() {
                    @Override
                    public void onContinued(Error error) {
                        OrderState processOrderState = orderState;

                        // A non-null error from the breakpoint replaces the requested step. The
                        // transaction is marked Canceled and sent to OrderCompleteState.
                        if (error != null) {
                            transaction.setError(error);
                            transaction.setState(Transaction.State.Canceled);
                            processOrderState = new OrderCompleteState();
                        }

                        // A step that advances synchronously re-enters setOrderState here, so the
                        // whole chain can finish, and fire and clear the callback, before this
                        // call returns.
                        processOrderState(processOrderState);

                        if (isCompletedTransactionState(transaction)) {
                            // The null check matters because a nested call may already have fired
                            // and cleared the callback. For example, after
                            // OrderCompletePaymentState sets PaymentCompleted, exactly one of
                            // these checks sees the callback and reports the transaction.
                            if (processCallback != null) {
                                processCallback.onCompleted(transaction);
                                processCallback = null;
                            }
                        }
                    }
                });
    }

    private void processOrderState(OrderState orderState) {
        // The transaction is passed to Processor.willProcess before every step, even when the
        // state is null.
        Processor.willProcess(transaction);

        // A null state only skips the step, and the completion check in setOrderState still runs.
        if (orderState != null) {
            ToyLog.d("--------------------------------");
            ToyLog.d("[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            ToyLog.d("[" + transaction + "]");
            orderState.process(this);
        }
    }

    /**
     * PaymentCompleted counts as complete together with Finished, Failed and Canceled, so the
     * caller is notified while delivery is still pending.
     */
    private boolean isCompletedTransactionState(Transaction transaction) {
        switch (transaction.getState()) {
            case Finished:
            case PaymentCompleted:
            case Failed:
            case Canceled:
                return true;
            default:
                return false;
        }
    }

    private boolean isSkipBreakPoint(OrderState orderState) {
        if (orderState instanceof OrderCompletePaymentState) {
            return true;
        }
        if (orderState instanceof OrderCompleteState) {
            return true;
        }
        if (orderState instanceof OrderVendorPreConsumeState) {
            return true;
        }
        if (orderState instanceof OrderConsumeState) {
            return true;
        }
        if (orderState instanceof OrderRefreshTokenState) {
            return true;
        }
        return false;
    }

    Transaction getTransaction() {
        return transaction;
    }

    Integer getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    private Integer generateSerialNumber() {
        // Post-increment hands out the current value and then moves the shared counter on by one.
        return g_serialNumberCounter++;
    }

    Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }
}
