package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Processor;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.standin.StandInPlayBilling;
import com.callalin.standin.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;

public class BillingTest extends SdkTestBase {

    private StandInPlayBilling play;

    @Before
    public void givePlayItsProducts() {
        play = server.store.play;
        play.addProduct("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"₩1,200\",\"price_amount_micros\":1200000000,"
                + "\"price_currency_code\":\"KRW\",\"title\":\"100 gems\",\"description\":\"a pouch of gems\"}");
        play.addProduct("{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"₩9,900\",\"price_amount_micros\":9900000000,"
                + "\"price_currency_code\":\"KRW\",\"title\":\"VIP\",\"description\":\"monthly VIP\",\"subscriptionPeriod\":\"P1M\","
                + "\"freeTrialPeriod\":\"P7D\"}");
    }

    @After
    public void closeStore() {
        NXPBilling.getInstance().dispose();
    }

    @Test
    public void productListAnswersWhatPlayWasGiven() throws Exception {
        Result result = new Result();
        account.billingRequestProducts(Arrays.asList("gem_100", " vip_month ", "gone"), result);
        NXToyRequestProductsResult answer = (NXToyRequestProductsResult) result.await();

        assertEquals(0, answer.errorCode);
        Map<String, NXToyBillingProduct> products = new HashMap<>();
        for (NXToyBillingProduct product : answer.result.products) {
            products.put(product.productId, product);
        }
        NXToyBillingProduct gem = products.get("gem_100");
        assertEquals(1, gem.valid);
        assertEquals("inapp", gem.type);
        assertEquals("₩1,200", gem.localizedPrice);
        assertEquals(1200000000L, gem.priceAmountMicros);
        assertEquals("100 gems", gem.localizedTitle);
        NXToyBillingProduct vip = products.get("vip_month");
        assertEquals("subscription", vip.type);
        assertEquals("Month", vip.subscriptionPeriod.unit);
        assertEquals(7, vip.subscriptionIntroductory.freeTrial.period.numberOfPeriods);
        assertEquals(0, products.get("gone").valid);
    }

    @Test
    public void paymentIsCanceledUnlessATestPaidIt() throws Exception {
        guestLogin();

        NXToyBillingResult answer = pay("gem_100");

        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), answer.errorCode);
        assertEquals(NXToyBillingTransaction.State.Canceled, transaction(answer).state);
        assertTrue(server.getRequestLog().contains("POST /store/sdk/v1/issue 200"));
        assertFalse(server.getRequestLog().toString().contains("/sdk/v1/purchase"));
        assertTrue(play.owned("inapp").isEmpty());
    }

    @Test
    public void paidPaymentIsVerifiedConsumedAndFinishedOnce() throws Exception {
        guestLogin();
        play.setPaid("gem_100");

        NXToyBillingResult answer = pay("gem_100");

        assertEquals(0, answer.errorCode);
        NXToyBillingTransaction paid = transaction(answer);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, paid.state);
        assertEquals(NXToyBillingTransaction.Type.Inapp, paid.type);
        assertEquals(server.store.stamps.get(paid.stampId).stampToken, paid.stampToken);
        assertTrue(server.getRequestLog().contains("POST /store/sdk/v1/purchase 200"));
        assertTrue("consumed at Play", play.owned("inapp").isEmpty());

        Result finish = new Result();
        account.billingFinishForServerless(paid.stampToken, finish);
        NXToyBillingResult finished = (NXToyBillingResult) finish.await();
        assertEquals(0, finished.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, transaction(finished).state);

        Result again = new Result();
        account.billingFinishForServerless(paid.stampToken, again);
        NXToyBillingResult refused = (NXToyBillingResult) again.await();
        assertEquals(StandInStore.ALREADY_CONSUMED_RECEIPT, refused.errorCode);
        assertEquals(NXToyBillingTransaction.State.Failed, transaction(refused).state);
    }

    @Test
    public void restoreFindsAPaidPurchaseThatWasNotConsumed() throws Exception {
        guestLogin();
        assertTrue(restore().result.billingTransactions.isEmpty());

        // the game is started again while Play's purchase screen is up: the order ends as canceled, Play keeps the purchase
        play.setPaid("gem_100");
        Processor.ProcessingListener newIntentDuringPurchase = transaction -> {
            if (transaction.getState() == Transaction.State.Issued) {
                new Handler(Looper.getMainLooper()).post(() ->
                        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent())));
            }
        };
        Processor.addTransactionListener(newIntentDuringPurchase);
        NXToyBillingResult canceled;
        try {
            canceled = pay("gem_100");
        } finally {
            Processor.removeTransactionListener(newIntentDuringPurchase);
        }
        assertEquals(Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue(), canceled.errorCode);
        assertEquals(1, play.owned("inapp").size());

        List<NXToyBillingTransaction> restored = restore().result.billingTransactions;

        assertEquals(1, restored.size());
        assertEquals("gem_100", restored.get(0).productId);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, restored.get(0).state);
        assertEquals(server.store.stamps.get(transaction(canceled).stampId).stampToken, restored.get(0).stampToken);
        assertTrue("consumed at Play", play.owned("inapp").isEmpty());
    }

    @Test
    public void paidSubscriptionIsIssuedLinkedAndRestored() throws Exception {
        guestLogin();
        play.setPaid("vip_month");

        NXToyBillingResult answer = pay("vip_month");

        assertEquals(0, answer.errorCode);
        NXToyBillingTransaction subscription = transaction(answer);
        assertEquals(NXToyBillingTransaction.Type.Subscription, subscription.type);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, subscription.state);
        assertTrue(server.getRequestLog().contains("POST /store/sdk/v1/subscription/issue 200"));
        assertTrue(server.getRequestLog().contains("POST /store/sdk/v1/subscription/link 200"));
        assertNotNull(server.store.stamps.get(subscription.stampId).subscriptionKey);

        List<NXToyBillingTransaction> restored = restore().result.billingTransactions;
        assertEquals(1, restored.size());
        assertEquals(subscription.stampId, restored.get(0).stampId);
        assertEquals(NXToyBillingTransaction.Type.Subscription, restored.get(0).type);

        account.openSubscriptionManagement(activity, "vip_month");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("sku=vip_month"));
    }

    @Test
    public void paymentWithoutLoginAnswersAuthError() throws Exception {
        account.logout(new Result());

        NXToyBillingResult answer = pay("gem_100");

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), answer.errorCode);
        assertFalse(server.getRequestLog().toString().contains("/store/"));
    }

    @Test
    public void serverVerificationFailureFailsTheOrderWithTheServersCode() throws Exception {
        guestLogin();
        play.setPaid("gem_100");
        // Play takes the payment back before the store server verifies it
        Processor.ProcessingListener refund = transaction -> {
            if (transaction.getState() == Transaction.State.VendorPurchased) {
                play.refund("gem_100");
            }
        };
        Processor.addTransactionListener(refund);
        NXToyBillingResult answer;
        try {
            answer = pay("gem_100");
        } finally {
            Processor.removeTransactionListener(refund);
        }

        assertEquals(StandInStore.FAILED_PURCHASE_VERIFY, answer.errorCode);
        assertEquals(NXToyBillingTransaction.State.Failed, transaction(answer).state);
        assertTrue(server.getRequestLog().contains("POST /store/sdk/v1/purchase 400"));
    }

    /** A payment as the Unity bridge makes it: the game's JSON parsed into NXPPaymentInfo. */
    private NXToyBillingResult pay(String productId) throws InterruptedException {
        NXPPaymentInfo info = NXJsonUtil.fromObject("{\"productId\":\"" + productId + "\",\"itemId\":\"item-7\",\"characterId\":\"hero\","
                + "\"meta\":\"{\\\"world\\\":1}\",\"servicePayload\":\"{\\\"order\\\":7}\",\"serverless\":true}", NXPPaymentInfo.class);
        Result result = new Result();
        account.billingPayment(info, activity, result);
        return (NXToyBillingResult) result.await();
    }

    private NXToyBillingResult restore() throws InterruptedException {
        Result result = new Result();
        account.billingRestore(null, false, activity, result);
        NXToyBillingResult answer = (NXToyBillingResult) result.await();
        assertEquals(0, answer.errorCode);
        return answer;
    }

    private static NXToyBillingTransaction transaction(NXToyBillingResult result) {
        assertEquals(1, result.result.billingTransactions.size());
        return result.result.billingTransactions.get(0);
    }
}
