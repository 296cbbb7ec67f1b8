package com.callalin.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Google Play's side of billing for the Play Billing Library stand-in (stubs/com/android/billingclient): the products
 * the run gives it and the purchases made. It answers unpaid: a purchase flow is paid only when a test's own call
 * {@link #setPaid(String)} said so for that product, once. The store stand-in server asks it whether a purchase it
 * verifies is paid. Each start of the stand-in server begins with a new one, with no products and nothing paid.
 */
public class StandInPlayBilling {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    /** A purchase at Play: its JSON (the receipt) and what became of it. */
    static class PlayPurchase {
        final String sku;
        final String type;
        final String token;
        final JsonObject json;
        volatile boolean consumed;
        volatile boolean refunded;

        PlayPurchase(String sku, String type, String token, JsonObject json) {
            this.sku = sku;
            this.type = type;
            this.token = token;
            this.json = json;
        }
    }

    /** What a purchase flow ended with: a response code, and the purchase's JSON when it is OK. */
    public static class FlowResult {
        public final int responseCode;
        public final String purchaseJson;

        FlowResult(int responseCode, String purchaseJson) {
            this.responseCode = responseCode;
            this.purchaseJson = purchaseJson;
        }
    }

    private static volatile StandInPlayBilling current = new StandInPlayBilling();

    private final Map<String, JsonObject> products = new ConcurrentHashMap<>();
    private final Set<String> paidSkus = ConcurrentHashMap.newKeySet();
    private final Map<String, PlayPurchase> purchases = new LinkedHashMap<>();
    private final AtomicLong orderSequence = new AtomicLong(1000);

    public static StandInPlayBilling current() {
        return current;
    }

    static StandInPlayBilling restart() {
        current = new StandInPlayBilling();
        return current;
    }

    /** What the run gives Play about a product: SkuDetails' JSON (productId, type, price, price_amount_micros...). */
    public void addProduct(String skuDetailsJson) {
        JsonObject product = JsonParser.parseString(skuDetailsJson).getAsJsonObject();
        products.put(product.get("productId").getAsString(), product);
    }

    /** A test's own call: the next purchase flow of the product is paid. */
    public void setPaid(String sku) {
        paidSkus.add(sku);
    }

    /** A test's own call: Play takes back the payment of the product's purchases. */
    public synchronized void refund(String sku) {
        for (PlayPurchase purchase : purchases.values()) {
            if (purchase.sku.equals(sku)) {
                purchase.refunded = true;
            }
        }
    }

    /** The JSON of the products of that type among the skus. */
    public List<String> skuDetails(String type, List<String> skus) {
        List<String> result = new ArrayList<>();
        for (String sku : skus) {
            JsonObject product = products.get(sku);
            if (product != null && type.equals(product.get("type").getAsString())) {
                result.add(product.toString());
            }
        }
        return result;
    }

    /** A purchase flow: canceled unless a test set the product paid; an owned in-app product must be consumed first. */
    public synchronized FlowResult purchase(String packageName, String sku, String accountId) {
        JsonObject product = products.get(sku);
        if (product == null) {
            return new FlowResult(ITEM_UNAVAILABLE, null);
        }
        for (PlayPurchase owned : purchases.values()) {
            if (owned.sku.equals(sku) && !owned.consumed && !owned.refunded) {
                return new FlowResult(ITEM_ALREADY_OWNED, null);
            }
        }
        if (!paidSkus.remove(sku)) {
            return new FlowResult(USER_CANCELED, null);
        }

        String token = UUID.randomUUID().toString();
        JsonObject json = new JsonObject();
        json.addProperty("orderId", "GPA.3300-" + orderSequence.incrementAndGet());
        json.addProperty("packageName", packageName);
        json.addProperty("productId", sku);
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseState", 1);
        json.addProperty("purchaseToken", token);
        json.addProperty("obfuscatedAccountId", accountId);
        json.addProperty("acknowledged", false);
        purchases.put(token, new PlayPurchase(sku, product.get("type").getAsString(), token, json));
        return new FlowResult(OK, json.toString());
    }

    public synchronized int consume(String token) {
        PlayPurchase purchase = purchases.get(token);
        if (purchase == null || purchase.consumed || purchase.refunded) {
            return ITEM_NOT_OWNED;
        }
        purchase.consumed = true;
        return OK;
    }

    public synchronized int acknowledge(String token) {
        PlayPurchase purchase = purchases.get(token);
        if (purchase == null || purchase.refunded) {
            return ITEM_NOT_OWNED;
        }
        purchase.json.addProperty("acknowledged", true);
        return OK;
    }

    /** The JSON of the paid purchases of that type that were not consumed. */
    public synchronized List<String> owned(String type) {
        List<String> result = new ArrayList<>();
        for (PlayPurchase purchase : purchases.values()) {
            if (purchase.type.equals(type) && !purchase.consumed && !purchase.refunded) {
                result.add(purchase.json.toString());
            }
        }
        return result;
    }

    /** For the store server: whether Play holds the purchase of that token as a paid purchase of the product. */
    public synchronized boolean isPaid(String token, String sku) {
        PlayPurchase purchase = token == null ? null : purchases.get(token);
        return purchase != null && !purchase.refunded && purchase.sku.equals(sku);
    }
}
