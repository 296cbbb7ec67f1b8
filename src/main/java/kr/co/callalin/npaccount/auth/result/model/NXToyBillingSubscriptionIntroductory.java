package kr.co.callalin.npaccount.auth.result.model;

/**
 * The introductory offers of a subscription: each is null when the product has none of that kind.
 */
public class NXToyBillingSubscriptionIntroductory {
    public NXToyBillingDiscount freeTrial;
    public NXToyBillingDiscount payAsYouGo;
    public NXToyBillingDiscount payUpFront;
}
