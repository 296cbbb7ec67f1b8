package com.callalin.platform.store.billing.vendor.interfaces;

public interface SubscriptionPurchaseInterface extends PurchaseInterface {
    /** What names the subscription across its renewals. */
    String getOriginalId();
}
