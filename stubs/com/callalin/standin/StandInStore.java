package com.callalin.standin;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in store (stamp) server, under the Store server type's prefix. Bodies are form-urlencoded; answers are
 * JSON, errors HTTP 400 with {error_code, error, error_description}. A stamp is issued for a user and a product; a
 * purchase is verified only when Play ({@link StandInPlayBilling}) holds the purchase of the receipt as paid for
 * that product, and gives the stamp a token; restore lists the user's paid stamps not yet finished; finish finishes a
 * stamp token once. Subscriptions are issued and linked the same way.
 */
public class StandInStore {

    public static final int INVALID_PARAMETER = 28001;
    public static final int FAILED_PURCHASE_VERIFY = 24100;
    public static final int NOT_FOUND_STAMP_ID = 24706;
    public static final int ALREADY_CONSUMED_RECEIPT = 24702;
    public static final int ALREADY_USED_RECEIPT = 29015;
    public static final int INVALID_SUBSCRIPTION_ID = 29023;
    public static final int INVALID_SUBSCRIPTION_RECEIPT = 29024;

    /** An issued stamp (or subscription): the token once its purchase was verified. */
    public static class Stamp {
        public final String id;
        public final String userId;
        public final String productId;
        public final String servicePayload;
        public final String stampPayload;
        public volatile String purchaseToken;
        public volatile String stampToken;
        public volatile String subscriptionKey;
        public volatile boolean finished;

        Stamp(String id, String userId, String productId, String servicePayload, String stampPayload) {
            this.id = id;
            this.userId = userId;
            this.productId = productId;
            this.servicePayload = servicePayload;
            this.stampPayload = stampPayload;
        }
    }

    private static final Gson gson = new Gson();

    /** Play's side of billing, new with each start of the server. */
    public final StandInPlayBilling play = StandInPlayBilling.restart();
    public final Map<String, Stamp> stamps = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicLong sequence = new AtomicLong(7000);

    StandInStore(StandInServer server) {
        String store = StandInConfig.prefix(ServerType.Store);
        server.route(store + "/sdk/v1/issue", call -> issue(call, "stamp_id", "stamp_payload", "st-"));
        server.route(store + "/sdk/v1/subscription/issue", call -> issue(call, "subscription_id", "subscription_payload", "sub-"));
        server.route(store + "/sdk/v1/purchase", this::purchase);
        server.route(store + "/sdk/v1/subscription/link", this::link);
        server.route(store + "/sdk/v1/restore", this::restore);
        server.route(store + "/sdk/v1/subscriptions", this::subscriptions);
        server.route(store + "/api/v1/finish", this::finish);
    }

    private StandInServer.Answer issue(StandInServer.Call call, String idName, String payloadName, String idPrefix) throws Exception {
        Map<String, String> form = form(call.bodyText());
        String userId = form.get("user_id");
        String productId = form.get("product_id");
        if (empty(userId) || empty(productId)) {
            return error(INVALID_PARAMETER, "invalid parameter", "user_id and product_id are required");
        }
        Stamp stamp = new Stamp(idPrefix + sequence.incrementAndGet(), userId, productId, form.get("service_payload"), form.get(payloadName));
        stamps.put(stamp.id, stamp);

        Map<String, String> developerPayload = new LinkedHashMap<>();
        developerPayload.put("stamp_id", stamp.id);
        developerPayload.put("user_id", userId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(idName, stamp.id);
        answer.put("payload", Base64.getEncoder().encodeToString(gson.toJson(developerPayload).getBytes(StandardCharsets.UTF_8)));
        answer.put("enc_user_id", hex(MessageDigest.getInstance("SHA-256").digest(userId.getBytes(StandardCharsets.UTF_8))));
        return ok(answer);
    }

    /** The receipt of purchase_data (b64 {order_id, product_id, payload, receipt}), if Play holds it as paid for the stamp. */
    private JsonObject paidReceipt(Stamp stamp, String purchaseData) {
        try {
            JsonObject data = JsonParser.parseString(new String(Base64.getDecoder().decode(purchaseData), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject payload = JsonParser.parseString(new String(Base64.getDecoder().decode(data.get("payload").getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject receipt = JsonParser.parseString(data.get("receipt").getAsString()).getAsJsonObject();
            String token = receipt.get("purchaseToken").getAsString();
            boolean forStamp = stamp.id.equals(payload.get("stamp_id").getAsString()) && stamp.productId.equals(receipt.get("productId").getAsString());
            return forStamp && play.isPaid(token, stamp.productId) ? receipt : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The error when another stamp already holds this purchase token: a receipt pays for one stamp only. */
    private StandInServer.Answer usedByAnother(Stamp stamp, String purchaseToken) {
        synchronized (stamps) {
            for (Stamp other : stamps.values()) {
                if (other != stamp && purchaseToken.equals(other.purchaseToken)) {
                    return error(ALREADY_USED_RECEIPT, "already used receipt", "the receipt belongs to " + other.id);
                }
            }
        }
        return null;
    }

    private StandInServer.Answer purchase(StandInServer.Call call) {
        Map<String, String> form = form(call.bodyText());
        Stamp stamp = stamps.get(form.get("stamp_id"));
        if (stamp == null || stamp.id.startsWith("sub-")) {
            return error(NOT_FOUND_STAMP_ID, "can not find stamp id", "stamp_id: " + form.get("stamp_id"));
        }
        JsonObject receipt = paidReceipt(stamp, form.get("purchase_data"));
        if (receipt == null) {
            return error(FAILED_PURCHASE_VERIFY, "failed purchase verify", "the receipt is not a paid purchase of " + stamp.productId);
        }
        String purchaseToken = receipt.get("purchaseToken").getAsString();
        StandInServer.Answer used = usedByAnother(stamp, purchaseToken);
        if (used != null) {
            return used;
        }
        synchronized (stamp) {
            if (stamp.stampToken == null) {
                stamp.purchaseToken = purchaseToken;
                stamp.stampToken = "tk-" + java.util.UUID.randomUUID();
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("stamp_id", stamp.id);
        answer.put("stamp_token", stamp.stampToken);
        return ok(answer);
    }

    private StandInServer.Answer link(StandInServer.Call call) {
        Map<String, String> form = form(call.bodyText());
        Stamp subscription = stamps.get(form.get("subscription_id"));
        if (subscription == null || !subscription.id.startsWith("sub-")) {
            return error(INVALID_SUBSCRIPTION_ID, "invalid subscription id", "subscription_id: " + form.get("subscription_id"));
        }
        JsonObject receipt = paidReceipt(subscription, form.get("purchase_data"));
        if (receipt == null) {
            return error(INVALID_SUBSCRIPTION_RECEIPT, "invalid subscription receipt", "the receipt is not a paid subscription of " + subscription.productId);
        }
        String purchaseToken = receipt.get("purchaseToken").getAsString();
        StandInServer.Answer used = usedByAnother(subscription, purchaseToken);
        if (used != null) {
            return used;
        }
        subscription.purchaseToken = purchaseToken;
        subscription.subscriptionKey = "gps:" + receipt.get("packageName").getAsString() + ":" + purchaseToken;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user_id", subscription.userId);
        answer.put("subscription_id", subscription.id);
        return ok(answer);
    }

    private StandInServer.Answer restore(StandInServer.Call call) {
        String userId = form(call.bodyText()).get("user_id");
        List<Map<String, Object>> restoreStamps = new ArrayList<>();
        synchronized (stamps) {
            for (Stamp stamp : stamps.values()) {
                if (stamp.userId.equals(userId) && stamp.stampToken != null && !stamp.finished) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("stamp_id", stamp.id);
                    item.put("stamp_token", stamp.stampToken);
                    item.put("product_ids", Collections.singletonList(stamp.productId));
                    item.put("service_payload", stamp.servicePayload == null ? "" : stamp.servicePayload);
                    item.put("stamp_payload", stamp.stampPayload == null ? "" : stamp.stampPayload);
                    restoreStamps.add(item);
                }
            }
        }
        return ok(Collections.singletonMap("restore_stamps", restoreStamps));
    }

    private StandInServer.Answer subscriptions(StandInServer.Call call) {
        String userId = form(call.query == null ? "" : call.query).get("user_id");
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (stamps) {
            for (Stamp stamp : stamps.values()) {
                if (stamp.subscriptionKey != null && stamp.userId.equals(userId)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("subscription_key", stamp.subscriptionKey);
                    item.put("user_id", stamp.userId);
                    list.add(item);
                }
            }
        }
        return ok(Collections.singletonMap("subscriptions", list));
    }

    private StandInServer.Answer finish(StandInServer.Call call) {
        String stampToken = form(call.bodyText()).get("stamp_token");
        Stamp found = null;
        synchronized (stamps) {
            for (Stamp stamp : stamps.values()) {
                if (stampToken != null && stampToken.equals(stamp.stampToken)) {
                    found = stamp;
                }
            }
        }
        if (found == null) {
            return error(NOT_FOUND_STAMP_ID, "can not find stamp id", "stamp_token: " + stampToken);
        }
        synchronized (found) {
            if (found.finished) {
                return error(ALREADY_CONSUMED_RECEIPT, "already consumed receipt", "stamp " + found.id + " is finished");
            }
            found.finished = true;
        }
        return ok(Collections.emptyMap());
    }

    static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static StandInServer.Answer ok(Object answer) {
        return StandInServer.Answer.json(200, gson.toJson(answer));
    }

    private static StandInServer.Answer error(int code, String error, String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", code);
        answer.put("error", error);
        answer.put("error_description", description);
        return StandInServer.Answer.json(400, gson.toJson(answer));
    }
}
