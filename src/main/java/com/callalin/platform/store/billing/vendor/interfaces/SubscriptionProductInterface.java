package com.callalin.platform.store.billing.vendor.interfaces;

import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;

import java.util.Map;

public interface SubscriptionProductInterface extends ProductInterface {
    BillingPeriod getSubscriptionPeriod();

    /** The introductory offers of the subscription, by kind. */
    Map<BillingDiscount.Mode, BillingDiscount> getSubscriptionIntroductory();
}
