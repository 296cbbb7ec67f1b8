/*
 * Runs a simulated promo payment through the store billing library and reports the outcome to an
 * NPListener as a billing result. billingSimulatePromoPayment builds one payment callback, then
 * either starts the simulation at once, if the store is already initialized, or initializes the
 * store first and starts the simulation only when that succeeds. The callback turns the returned
 * Transaction into a result through makeBillingResult and tags it as a billing payment. A failed
 * initialization produces an error result under the same tag, and the simulation does not run.
 */
package kr.co.callalin.toy.store;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.toy.listener.NPListener;

public class TempPromoTest {
    /**
     * A null listener is allowed; the outcome is then only logged.
     */
    public static void billingSimulatePromoPayment(final Activity activity, final String productId, final NPListener listener) {
        ToyLog.d("Simulate Promo payment. productId:" + productId + "listener:" + listener);

        // Built once so that both the already-initialized path and the after-initialization path
        // share the same result handling.
        final Billing.RequestPaymentCallback paymentCallback = new Billing.RequestPaymentCallback() {
            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                // The single transaction is wrapped in a list because makeBillingResult takes a
                // list, so the result carries exactly one converted transaction.
                NXToyResult result = makeBillingResult(Arrays.asList(transaction));
                // The transaction error is also copied onto the top-level result fields, so
                // callers can read the failure without opening the transaction list.
                com.callalin.platform.store.billing.Error error = transaction.getError();
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                }
                result.requestTag = NXToyRequestTag.BillingPayment.getValue();
                ToyLog.d("Simulate Promo payment result:" + result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };

        if (NexonStore.isInitialized()) {
            Billing.simulatePromoPayment(activity, productId, paymentCallback);
        } else {
            // Initialization runs asynchronously, and the simulation waits for its callback.
            NXPBilling.getInstance().initializeNexonStore(activity, new NexonStore.InitializeCallback() {
                @Override
                public void onInitialized(NexonStore.Error error) {
                    if (error != null) {
                        ToyLog.d("NexonStore initialize failed error:" + error);
                        if (listener != null) {
                            NXToyBillingResult result = new NXToyBillingResult(error.code, error.message, error.description, NXToyRequestTag.BillingPayment.getValue());
                            listener.onResult(result);
                        }
                        // Returning here keeps the simulation from running against a store that
                        // failed to initialize.
                        return;
                    }

                    Billing.simulatePromoPayment(activity, productId, paymentCallback);
                }
            });
        }
    }

    /**
     * Builds a billing result holding one converted entry per transaction, in input order; an
     * empty list yields an empty transaction list.
     */
    private static NXToyResult makeBillingResult(List<Transaction> transactions) {
        NXToyBillingResult result = new NXToyBillingResult();
        List<NXToyBillingTransaction> billingTransactions = new ArrayList<>();
        for (Transaction transaction : transactions) {
            NXToyBillingTransaction billingTransaction = new NXToyBillingTransaction();
            // Copies each field only when it is non-null, so a missing value keeps whatever the
            // new transaction object already holds.
            if (transaction.getState() != null) {
                billingTransaction.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getState().getValue());
            }
            if (transaction.getProductId() != null) {
                billingTransaction.productId = transaction.getProductId();
            }
            if (transaction.getStampId() != null) {
                billingTransaction.stampId = transaction.getStampId();
            }
            if (transaction.getStampToken() != null) {
                billingTransaction.stampToken = transaction.getStampToken();
            }
            if (transaction.getServicePayloadString() != null) {
                billingTransaction.servicePayload = transaction.getServicePayloadString();
            }
            com.callalin.platform.store.billing.Error error = transaction.getError();
            if (error != null) {
                billingTransaction.error.code = error.getCode();
                billingTransaction.error.message = error.getMessage();
                billingTransaction.error.description = error.getDescription();
            }
            billingTransactions.add(billingTransaction);
        }
        result.result.billingTransactions = billingTransactions;

        return result;
    }
}
