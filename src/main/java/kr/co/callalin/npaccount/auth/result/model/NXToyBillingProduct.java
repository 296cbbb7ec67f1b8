package kr.co.callalin.npaccount.auth.result.model;

/**
 * A product as the game receives it. valid is 0 for an id the store doesn't sell.
 */
public class NXToyBillingProduct {
    public String type;
    public int valid;
    public long priceAmountMicros;
    public String productId;
    public String localizedDescription;
    public String localizedPrice;
    public String localizedTitle;
    public String priceCurrencyCode;
    public NXToyBillingPeriod subscriptionPeriod;
    public NXToyBillingSubscriptionIntroductory subscriptionIntroductory;
    public String skuDetailJsonStr;
}
