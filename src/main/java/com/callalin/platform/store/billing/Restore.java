/*
 * Restores unfinished purchases in two separate flows, each started on the main thread. For in-app
 * items, purchases the store vendor still holds are turned into Transactions and resolved one at a
 * time through Order. Only after that does a server request fetch stamps awaiting delivery, which
 * are resolved the same way and returned through RestoreCallback. For subscriptions, vendor
 * purchases are matched against subscriptions the server already links to a user, resolved through
 * Order, then filtered to those that ended in PaymentCompleted for the current user.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyGetSubscriptionsRequest;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult;
import com.callalin.platform.store.billing.result.NXToyGetSubscriptionsResult.StampSubscription;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.billing.result.NXToyRestoreResult.RestoreStamp;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.SubscriptionPurchaseInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class Restore
{
    private static final int EMPTY_INT = -18937;
    private static final int TX_CONSUMED_STATUS = 30;

    /**
     * Entry point for in-app restoration. The work is posted to the main looper, so it runs on the
     * main thread whatever thread calls this. Payment restoration always finishes before delivery
     * restoration starts, because restoreDelivery is only invoked from restorePayment's callback.
     * filterProductIds narrows only the delivery step; every vendor purchase is resolved
     * regardless of it.
     */
    static void restore(final RestoreInfo restoreInfo, final Set<String> filterProductIds, final RestoreCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                ToyLog.d("==================================================");
                ToyLog.d("*** Start to Restore for Inapp ***");

                restorePayment(restoreInfo, new RestorePaymentCallback()
                {
                    @Override
                    public void onRestored()
                    {
                        restoreDelivery(restoreInfo.getUserId(), filterProductIds, callback);
                    }
                });
            }
        });
    }

    /**
     * Turns every purchase the vendor still reports into a Transaction and resolves them in order.
     * The callback fires right away when the vendor returns nothing, otherwise after the last
     * Order completes. It passes no list, because delivery is fetched afresh from the server
     * afterwards.
     */
    private static void restorePayment(final RestoreInfo restoreInfo, final RestorePaymentCallback callback)
    {
        VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        vendorInterface.queryPurchases(new VendorInterface.IABQueryPurchasesCallback()
        {
            @Override
            public void onResult(List<PurchaseInterface> purchases)
            {
                ToyLog.d("In restorePayment, Restore purchases size:" + purchases.size());

                if (purchases.isEmpty())
                {
                    callback.onRestored();
                    return;
                }

                ToyLog.i("In restorePayment, Vendor Purchase Restore. purchases:" + purchases.size(), "restoreInfo", restoreInfo);

                final LinkedList<Transaction> transactions = new LinkedList<>();

                Transaction transaction = null;
                String userId = restoreInfo.getUserId();

                for (PurchaseInterface purchase : purchases)
                {
                    String developerPayload = purchase.getDeveloperPayload();
                    VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
                    String stampId = vendorInterface.getStampIdFromDeveloperPayload(developerPayload);

                    // Promotion purchases start in PromotionInitialized and carry the caller's
                    // service payload, meta and stamp parameters, but no stamp id. Ordinary
                    // purchases start in VendorPurchased with the stamp id read from their
                    // developer payload.
                    if (vendorInterface.isPromotionPurchase(purchase))
                    {
                        ToyLog.i("In restorePayment, promotion purchase type!!!");

                        String characterId = restoreInfo.getCharacterId();
                        JSONObject stampParams = new JSONObject();
                        try
                        {
                            // character_id is added only when non-empty, so stampParams may stay
                            // an empty object.
                            if (Utility.isNotEmpty(characterId))
                            {
                                stampParams.put("character_id", characterId);
                            }
                        }
                        catch (JSONException ignored) {}

                        transaction = new Transaction(Transaction.State.PromotionInitialized)
                                .setProductId(purchase.getProductId())
                                .setProductType(Transaction.Type.Inapp)
                                .setUserId(userId)
                                .setPurchaseData(purchase.getPurchaseData())
                                .setConsumeToken(purchase.getConsumeToken())
                                .setServicePayload(restoreInfo.getServicePayload())
                                .setMeta(restoreInfo.getMeta())
                                .setStampParameters(stampParams);
                    }
                    else
                    {
                        transaction = new Transaction(Transaction.State.VendorPurchased)
                                .setProductId(purchase.getProductId())
                                .setProductType(Transaction.Type.Inapp)
                                .setStampId(stampId)
                                .setUserId(userId)
                                .setPurchaseData(purchase.getPurchaseData())
                                .setConsumeToken(purchase.getConsumeToken());
                    }

                    ToyLog.i("In restorePayment, Vendor Purchase Transaction:" + transaction);
                    transactions.add(transaction);
                }

                // The list goes to resolve directly, without a copy, because it is not read
                // afterwards and resolve empties it as it pops.
                resolve(transactions, new ResolveCallback()
                {
                    @Override
                    public void onResolved()
                    {
                        callback.onRestored();
                    }
                });
            }
        });
    }

    /**
     * Processes transactions strictly one after another: it pops the head, runs an Order on it and
     * recurses from that Order's completion callback, so each Order starts only after the previous
     * one reports completion. The list is consumed along the way, which is why callers that still
     * need theirs pass a copy. A null or empty list calls onResolved at once; with three items,
     * onResolved runs after the third completion, when the list is empty.
     */
    private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback resolveCallback)
    {
        if (transactions == null || transactions.isEmpty())
        {
            resolveCallback.onResolved();
            return;
        }

        Transaction transaction = transactions.pop();
        new Order(transaction).process(new Order.ProcessCallback()
        {
            @Override
            public void onCompleted(Transaction result)
            {
                ToyLog.d("*** Restored - " + result);
                resolve(transactions, resolveCallback);
            }
        });
    }

    private interface ResolveCallback
    {
        void onResolved();
    }

    /**
     * Signals that vendor payment restoration is done and carries no data.
     */
    private interface RestorePaymentCallback
    {
        void onRestored();
    }

    /**
     * Asks the server for stamps that are paid but not yet delivered to userId, and builds
     * PaymentCompleted transactions from them. A missing user id, an error code or an empty stamp
     * list each report an empty list rather than an error, so an empty result covers both failure
     * and nothing to restore.
     */
    private static void restoreDelivery(String userId, final Set<String> filterProductIds, final RestoreCallback callback)
    {
        if (Utility.isNullOrEmpty(userId))
        {
            callback.onRestored(new LinkedList<Transaction>());
            ToyLog.d("Parameter is invalid. userId:" + userId);
            return;
        }

        NXToyRestoreRequest request = new NXToyRestoreRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                // A non-zero errorCode marks a failed request; the result is cast to
                // NXToyRestoreResult only after this check.
                if (result.errorCode != 0)
                {
                    callback.onRestored(new LinkedList<Transaction>());
                    return;
                }

                NXToyRestoreResult restoreResult = (NXToyRestoreResult) result;
                List<RestoreStamp> restoreItemList = restoreResult.restore_stamps;

                if (restoreItemList == null || restoreItemList.size() == 0)
                {
                    callback.onRestored(new LinkedList<Transaction>());
                    return;
                }

                final LinkedList<Transaction> transactions = new LinkedList<>();

                for (int i = 0; i < restoreItemList.size(); ++i)
                {
                    RestoreStamp restoreItem = restoreItemList.get(i);
                    ToyLog.d("restoreItem:" + restoreItem);

                    final String stampId = restoreItem.stamp_id;
                    String stampToken = restoreItem.stamp_token;
                    List<String> product_ids = restoreItem.product_ids;

                    // A stamp missing its id, token or product ids is logged and skipped, and the
                    // remaining stamps are still restored.
                    if (Utility.isNullOrEmpty(stampId)
                            || Utility.isNullOrEmpty(stampToken)
                            || Utility.isNullOrEmpty(product_ids))
                    {
                        ToyLog.e("In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
                        continue;
                    }

                    // Only the first product id is used, both for the transaction and for
                    // filtering. With filter {"a"} and product_ids ["b","a"], the stamp is
                    // skipped. A null or empty filter set lets every product through.
                    final String productId = product_ids.get(0);
                    if (!Utility.isNullOrEmpty(filterProductIds) && !filterProductIds.contains(productId))
                    {
                        continue;
                    }

                    String servicePayloadStr = restoreItem.service_payload;

                    JSONObject servicePayload = null;
                    // Payloads arrive as base64-encoded JSON. When one is absent the variable
                    // stays null, and the Transaction setter then substitutes an empty JSONObject.
                    if (Utility.isNotEmpty(servicePayloadStr))
                    {
                        servicePayload = Utility.toJSONObject(Utility.base64DecodeStr(servicePayloadStr));
                    }

                    String stampPayloadStr = restoreItem.stamp_payload;

                    JSONObject stampParams = null;
                    if (Utility.isNotEmpty(stampPayloadStr))
                    {
                        stampParams = Utility.toJSONObject(Utility.base64DecodeStr(stampPayloadStr));
                    }

                    Transaction transaction = new Transaction(Transaction.State.PaymentCompleted)
                            .setProductId(productId)
                            .setProductType(Transaction.Type.Inapp)
                            .setStampId(stampId)
                            .setStampToken(stampToken)
                            .setServicePayload(servicePayload)
                            .setStampParameters(stampParams);

                    ToyLog.d("restore Transaction info:" + transaction);
                    transactions.add(transaction);
                }

                // resolve gets a copy because it pops items. The original list keeps every
                // transaction, so the callback returns the same objects that were handed to Order
                // once all of them have completed.
                resolve(new LinkedList<>(transactions), new ResolveCallback()
                {
                    @Override
                    public void onResolved()
                    {
                        ToyLog.d("==================================================");
                        callback.onRestored(transactions);
                    }
                });
            }
        });
    }

    /**
     * Receives the restored transactions. Every branch in this class that ends a restore calls it
     * with a non-null list, which is empty on failure.
     */
    interface RestoreCallback
    {
        void onRestored(List<Transaction> transactions);
    }

    //region SUBSCRIPTION
    public static void restoreSubscriptions(final RestoreInfo restoreInfo, final Set<String> filterProductIds, final RestoreCallback callback)
    {
        // As in restore, the work moves to the main looper. The subscription flow is a single
        // chain whose final list is forwarded to the caller unchanged.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                ToyLog.d("==================================================");
                ToyLog.d("*** Start to Restore for Subscriptions ***");
                handleSubscriptionPaymentRestoration(restoreInfo, filterProductIds, new RestoreSubscriptionCallback()
                {
                    @Override
                    public void onRestored(LinkedList<Transaction> transactions)
                    {
                        callback.onRestored(transactions);
                    }
                });
            }
        });
    }

    /**
     * A vendor without subscription support, or an empty vendor query, ends the restore with an
     * empty list. Otherwise the steps run in a fixed order: build transactions, mark those the
     * server already links to a user, then resolve and filter. Marking must come first because it
     * can set the user id and state that resolveSubscriptions selects on.
     */
    private static void handleSubscriptionPaymentRestoration(final RestoreInfo restoreInfo, final Set<String> filterProductIds, final RestoreSubscriptionCallback callback)
    {
        final VendorInterface vendorInterface = VendorHolder.getInstance().getVendorInterface();
        if (!(vendorInterface instanceof VendorSubscriptionInterface))
        {
            ToyLog.d("In handleSubscriptionPaymentRestoration, Vendor does not support subscription");
            callback.onRestored(new LinkedList<Transaction>());
            return;
        }

        VendorSubscriptionInterface vendorSubscriptionInterface = (VendorSubscriptionInterface) vendorInterface;
        vendorSubscriptionInterface.querySubscriptionPurchase(new VendorInterface.IABQueryPurchasesCallback()
        {
            @Override
            public void onResult(List<PurchaseInterface> purchases)
            {
                ToyLog.d("In handleSubscriptionPaymentRestoration, Restore purchases size:" + purchases.size());

                if (purchases.isEmpty())
                {
                    callback.onRestored(new LinkedList<Transaction>());
                    return;
                }

                final String userId = restoreInfo.getUserId();
                final LinkedList<Transaction> transactions = createSubscriptionTransactions(purchases);
                skipSubscriptionLinkWhenActivated(userId, transactions, new RestoreSubscriptionCallback()
                {
                    @Override
                    public void onRestored(LinkedList<Transaction> transactions)
                    {
                        resolveSubscriptions(transactions, userId, filterProductIds, callback);
                    }
                });
            }
        });
    }

    /**
     * Builds VendorPurchased subscription transactions with no user id. Purchases that do not
     * implement SubscriptionPurchaseInterface are skipped, since only that interface supplies the
     * original id needed later to match server subscriptions.
     */
    private static LinkedList<Transaction> createSubscriptionTransactions(List<PurchaseInterface> purchases)
    {
        final LinkedList<Transaction> transactions = new LinkedList<>();
        Transaction transaction;

        for (PurchaseInterface purchase : purchases)
        {
            VendorInterface vendorInterface;
            String developerPayload = purchase.getDeveloperPayload();
            vendorInterface = VendorHolder.getInstance().getVendorInterface();
            String stampId = vendorInterface.getStampIdFromDeveloperPayload(developerPayload);

            if (!(purchase instanceof SubscriptionPurchaseInterface))
            {
                ToyLog.d("In createSubscriptionTransactions, Do not proceed with purchase restoration. isImplemented");
                continue;
            }

            transaction = new Transaction(Transaction.State.VendorPurchased)
                    .setProductId(purchase.getProductId())
                    .setProductType(Transaction.Type.Subscription)
                    .setStampId(stampId)
                    .setPurchaseData(purchase.getPurchaseData())
                    .setConsumeToken(purchase.getConsumeToken())
                    .setOriginalId(((SubscriptionPurchaseInterface) purchase).getOriginalId());

            ToyLog.i("In createSubscriptionTransactions, Vendor Subscription Purchase Transaction:" + transaction);
            transactions.add(transaction);
        }
        return transactions;
    }

    /**
     * Looks up the subscriptions the server holds for userId. Each vendor transaction whose
     * original id matches one gets that subscription's user id and moves to Purchased; unmatched
     * transactions pass on unchanged in VendorPurchased. An empty user id or a server error drops
     * everything by passing an empty list, whereas an empty subscription list passes all
     * transactions through.
     */
    private static void skipSubscriptionLinkWhenActivated(String userId,
                                                          final LinkedList<Transaction> transactions,
                                                          final RestoreSubscriptionCallback callback)
    {
        if (Utility.isNullOrEmpty(userId))
        {
            callback.onRestored(new LinkedList<Transaction>());
            ToyLog.d("in skipSubscriptionLinkWhenActivated, Parameter is invalid. userId:" + userId);
            return;
        }

        NXToyGetSubscriptionsRequest request = new NXToyGetSubscriptionsRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                if (result.errorCode != 0)
                {
                    ToyLog.e("in skipSubscriptionLinkWhenActivated, stamp error:" + result.errorCode + ", " + result.errorText);
                    callback.onRestored(new LinkedList<Transaction>());
                    return;
                }

                NXToyGetSubscriptionsResult subscriptionsResult = (NXToyGetSubscriptionsResult) result;
                List<StampSubscription> subscriptionList = subscriptionsResult.subscriptions;

                if (subscriptionList == null || subscriptionList.isEmpty())
                {
                    callback.onRestored(transactions);
                    ToyLog.d("in skipSubscriptionLinkWhenActivated, stamp subscription is empty.");
                    return;
                }

                for (StampSubscription stampSubscription : subscriptionList)
                {
                    ToyLog.d("in skipSubscriptionLinkWhenActivated, stamp subscription:" + stampSubscription);
                    final String subscriptionKey = stampSubscription.subscription_key;
                    final String user_id = stampSubscription.user_id;

                    if (Utility.isNullOrEmpty(subscriptionKey)
                            || Utility.isNullOrEmpty(user_id))
                    {
                        ToyLog.e("In skipSubscriptionLinkWhenActivated, Subscription Info invalid. info:" + stampSubscription);
                        continue;
                    }

                    // Already linked subscriptions are marked as purchased for the user the server knows
                    for (Transaction transaction : transactions)
                    {
                        // Matching is by suffix. With package name com.example.app and original id
                        // GPA.1, any subscription_key ending in com.example.app:GPA.1 matches. A
                        // null original id is formatted as the text null. One key updates every
                        // transaction sharing that original id.
                        if (!subscriptionKey.endsWith(String.format("%s:%s", NexonStore.getPackageName(), transaction.getOriginalId())))
                        {
                            continue;
                        }

                        // The server's user id is stored even if it differs from the current user.
                        // resolveSubscriptions later keeps only transactions whose user id equals
                        // the current one.
                        transaction.setUserId(user_id);
                        transaction.setState(Transaction.State.Purchased);
                        ToyLog.i("in skipSubscriptionLinkWhenActivated, update vendor subscription transaction :" + transaction);
                    }
                }
                callback.onRestored(transactions);
            }
        });
    }

    /**
     * Runs every transaction through Order on a copy, then selects from the full list those that
     * pass the product filter, are in PaymentCompleted and belong to userId. userId.equals is
     * never reached with an empty user id in this chain, because skipSubscriptionLinkWhenActivated
     * has already replaced the list with an empty one in that case.
     */
    private static void resolveSubscriptions(final LinkedList<Transaction> transactions,
                                             final String userId,
                                             final Set<String> filterProductIds,
                                             final RestoreSubscriptionCallback callback)
    {
        resolve(new LinkedList<>(transactions), new ResolveCallback()
        {
            @Override
            public void onResolved()
            {
                LinkedList<Transaction> transactionsForConsume = new LinkedList<>();

                for (Transaction transaction : transactions)
                {
                    final String productId = transaction.getProductId();
                    if (!Utility.isNullOrEmpty(filterProductIds) && !filterProductIds.contains(productId))
                    {
                        ToyLog.i("in resolveSubscriptions,transaction filter productId:" + productId);
                        continue;
                    }

                    if (transaction.getState() == Transaction.State.PaymentCompleted
                            && userId.equals(transaction.getUserId()))
                    {
                        transactionsForConsume.add(transaction);
                    }
                }
                callback.onRestored(transactionsForConsume);
            }
        });
    }

    /**
     * Carries a transaction list between the subscription steps; unlike ResolveCallback, it passes
     * the list on.
     */
    private interface RestoreSubscriptionCallback
    {
        void onRestored(LinkedList<Transaction> transactions);
    }
    //endregion
}
