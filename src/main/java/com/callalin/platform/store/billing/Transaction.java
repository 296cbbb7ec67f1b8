/*
 * Holds the mutable state of one purchase as it moves through the billing flow: product and stamp
 * identifiers, vendor purchase data, payloads and a current State. Most setters are
 * package-private and return this, so callers chain them while building a transaction. setState
 * also appends each state's numeric value to a history list. meta, servicePayload and
 * stampParameters are never null, because their setters replace null with an empty JSONObject.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction
{
    /**
     * Current state, assigned only by the constructor and setState.
     */
    private State state;
    private String productId;
    private String stampId;
    private String stampToken;
    private String userId;
    private JSONObject meta;
    private String purchaseData;
    private Error error;
    private String payload;
    private JSONObject stampParameters;
    private JSONObject servicePayload;
    private String encryptedUserId;
    private String consumeToken;
    private Type productType;
    private String originalId;
    /**
     * Numeric values of every state set, in order, with the constructor recording the initial
     * state once. A transaction built as VendorPurchased and then marked Purchased holds [15, 20].
     */
    private ArrayList<Integer> stateTransitions;

    /**
     * setState overwrites the direct assignment and also starts the history. The three null setter
     * calls install empty JSON objects, so those getters never return null.
     */
    Transaction(Transaction.State state)
    {
        this.state = state;

        this.setMeta(null);
        this.setServicePayload(null);
        this.setStampParameters(null);
        this.setState(state);
    }

    public State getState() { return state; }
    public String getProductId() { return productId; }
    public String getStampId() { return stampId; }
    public String getStampToken() { return stampToken; }
    public String getUserId() { return userId; }
    public JSONObject getMeta() { return meta; }
    public String getPurchaseData() { return purchaseData; }
    /**
     * This cannot hit a null servicePayload, since it is always at least an empty object; an empty
     * payload gives "{}".
     */
    public String getServicePayloadString() { return servicePayload.toString(); }
    public JSONObject getServicePayload() { return servicePayload; }
    public Error getError() { return error; }
    public String getPayload() { return payload; }
    public JSONObject getStampParameters() { return stampParameters; }
    public String getEncryptedUserId() { return encryptedUserId; }
    public String getConsumeToken() { return consumeToken; }
    public String getOriginalId() { return originalId; }
    public Type getProductType() { return productType; }

    Transaction setState(Transaction.State state)
    {
        this.state = state;
        if (this.stateTransitions == null)
        {
            this.stateTransitions = new ArrayList<>();
        }

        this.stateTransitions.add(state.getValue());
        return this;
    }

    Transaction setProductId(String productId) { this.productId = productId; return this; }
    Transaction setStampId(String stampId) { this.stampId = stampId; return this; }
    Transaction setStampToken(String stampToken) { this.stampToken = stampToken; return this; }
    Transaction setPurchaseData(String purchaseData) { this.purchaseData = purchaseData; return this; }

    /**
     * Builds the Error from a code via Error.createError; the other overload stores a ready Error,
     * which may be null.
     */
    Transaction setError(Constants.ErrorCode errorCode)
    {
        this.error = Error.createError(errorCode);
        return this;
    }

    Transaction setError(Error error)
    {
        this.error = error;
        return this;
    }

    Transaction setPayload(String payload) { this.payload = payload; return this; }
    Transaction setUserId(String userId) { this.userId = userId; return this; }
    Transaction setMeta(JSONObject meta)
    {
        this.meta = meta;

        if (this.meta == null)
        {
            this.meta = new JSONObject();
        }

        return this;
    }

    Transaction setServicePayload(JSONObject servicePayload)
    {
        this.servicePayload = servicePayload;

        if (this.servicePayload == null)
        {
            this.servicePayload = new JSONObject();
        }

        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters)
    {
        this.stampParameters = stampParameters;
        if (this.stampParameters == null)
        {
            this.stampParameters = new JSONObject();
        }

        return this;
    }

    Transaction setEncryptedUserId(String encryptedUserId) { this.encryptedUserId = encryptedUserId; return this; }
    Transaction setConsumeToken(String consumeToken) { this.consumeToken = consumeToken; return this; }
    Transaction setProductType(Type productType) { this.productType = productType; return this; }

    public Transaction setOriginalId(String originalId) { this.originalId = originalId; return this; }

    @Override
    public String toString()
    {
        // Serializes this object through NXJsonUtil, prefixed with the class name; the log lines
        // in Restore print transactions this way.
        return Transaction.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }

    /**
     * stateTransitions records these numeric values. They have gaps, so code comparing them must
     * use getValue rather than ordinal.
     */
    public enum State
    {
        Initialized(0),
        PromotionInitialized(2),
        RecoverInitialized(3),

        VendorChecked(5),
        Issued(10),

        VendorPurchased(15),
        Purchased(20),

        VendorPreConsumed(29),
        Consumed(30),
        VendorPostConsumed(31),

        PaymentCompleted(35),
        Verified(40),
        Finished(50),

        Canceled(93),
        Failed(99);

        private final int value;
        State(int value) { this.value = value;}
        public int getValue() {return this.value; }
    }

    public enum Type
    {
        Inapp,
        Subscription
    }
}
