/*
 * Wraps one Purchase as a PurchaseInterface, and every getter forwards to it, with the product id
 * taken from the SKU. getOriginPurchaseObject hands back the wrapped Purchase, which is how
 * consumeProduct recovers the object to pass to consumption. getPurchaseData packages the purchase
 * as a Base64-encoded JSON receipt.
 */
package com.callalin.platform.store.vendor;

import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.interfaces.PurchaseInterface;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.vendor.util.Purchase;

import org.json.JSONObject;

public class GoogleStorePurchase implements PurchaseInterface
{
    private static final String TAG = GoogleStorePurchase.class.getName();

    /**
     * Package-private field that holds the wrapped object. getOriginPurchaseObject returns it
     * unchanged.
     */
    Purchase purchase = null;

    /**
     * The argument is not null-checked, so a null purchase fails only when a getter is first
     * called.
     */
    public GoogleStorePurchase(Purchase purchase)
    {
        this.purchase = purchase;
    }

    @Override
    public String getDeveloperPayload()
    {
        return  purchase.getDeveloperPayload();
    }

    @Override
    public String getItemType()
    {
        return purchase.getItemType();
    }

    @Override
    public String getOrderId()
    {
        return purchase.getOrderId();
    }

    @Override
    public Object getOriginPurchaseObject()
    {
        return purchase;
    }

    @Override
    public String getOriginalJson()
    {
        return purchase.getOriginalJson();
    }

    @Override
    public String getPackageName()
    {
        return purchase.getPackageName();
    }


    @Override
    public String getProductId()
    {
        return purchase.getSku();
    }

    /**
     * Builds a JSON object with order_id, product_id, payload and receipt (the original purchase
     * JSON), then Base64-encodes its text through Utility. With org.json, putting a null value
     * removes the key, so a purchase without a developer payload yields a receipt with no payload
     * entry. Any exception is logged and the method returns null.
     */
    @Override
    public String getPurchaseData()
    {
        String purchaseData = null;

        try
        {
            JSONObject receipt = new JSONObject();
            receipt.put("order_id", getOrderId());
            receipt.put("product_id", getProductId());
            receipt.put("payload", getDeveloperPayload());
            receipt.put("receipt", getOriginalJson());

            purchaseData = Utility.base64EncodeStr(receipt.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "getPurchaseData exception:" + e.toString());
        }

        return purchaseData;
    }

    @Override
    public int getPurchaseState()
    {
        return purchase.getPurchaseState();
    }

    @Override
    public long getPurchaseTime()
    {
        return purchase.getPurchaseTime();
    }

    @Override
    public String getSignature()
    {
        return purchase.getSignature();
    }

    @Override
    public String getToken()
    {
        return purchase.getToken();
    }

    @Override
    public boolean isAutoRenewing()
    {
        return purchase.isAutoRenewing();
    }

    @Override
    public JSONObject toJson()
    {
        return purchase.toJson();
    }
}
