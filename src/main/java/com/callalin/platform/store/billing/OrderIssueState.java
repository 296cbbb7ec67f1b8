/*
 * Asks the server to issue a stamp for a normal purchase before the vendor purchase begins. The
 * request carries the transaction's user, product, client id, meta, service payload and stamp
 * parameters. On success the step stores the returned stamp id, payload and encrypted user id,
 * marks the transaction Issued and moves to OrderVendorPurchaseState. An uninitialized store
 * module, a server error, or a missing stamp id or payload sends the order to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

class OrderIssueState extends OrderState {
    /**
     * Sent as the issue type in every request from this state, which is what separates it from the
     * promotion flow's request.
     */
    public static final String ISSUE_TYPE_NORMAL = "normal";

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        ToyLog.d("[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Fails before any request is built, because the client id and vendor come from the
        // initialized store module.
        if (!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            // 이것을 호출하지 않으면 프로세스를 빠져나가지 않습니다.

            order.setOrderState(new OrderFailState());
            return;
        }
        NXToyIssueRequest request = new NXToyIssueRequest(transaction.getUserId(),
                transaction.getProductId(),
                NexonStore.getClientId(),
                transaction.getMeta(),
                transaction.getServicePayload(),
                transaction.getStampParameters(),
                ISSUE_TYPE_NORMAL);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The server's code, text and detail are mapped onto the transaction, and no stamp
                // data is stored.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // 이슈결과 실패한결과 오류 세팅
                    order.getTransaction().setError(Error.createError(Utility.wrappingToyErrorToStoreErrorCode(result.errorCode),
                            result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                Transaction transaction = order.getTransaction();
                NXToyIssueResult issueResult = (NXToyIssueResult) result;
                String stampId = issueResult.stamp_id;
                // The store type is read from the active vendor when the reply arrives and decides
                // how the payload is taken.
                String storeType = VendorHolder.getInstance().getVendorInterface().getStoreType();
                String payload = null;
                String encUserId = issueResult.enc_user_id;

                ToyLog.d("storeType:" + storeType);
                // For "gps" and "sgs" the server payload is kept as is, and for "one" it is
                // rebuilt. Any other store type leaves the payload null, which the next check
                // turns into a failure.
                if ("gps".equals(storeType) || "sgs".equals(storeType)) {
                    payload = issueResult.payload;
                } else if ("one".equals(storeType)) {
                    payload = getReprocessedPayloadForOneStore(issueResult.payload);
                }

                // An empty string counts as missing, so a blank stamp id or payload also fails,
                // with ServerResponseInvalidError.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(payload)) {
                    ToyLog.e("stampId or developerPayload shouldn't be null stampId:" + stampId + ", developerPayload:" + payload);
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                ToyLog.d("transaction.servicePayload:" + transaction.getServicePayload() + " , issueResult.payload:" + payload);
                // Payload, stamp id and encrypted user id are stored here so that the vendor
                // purchase step can read them from the transaction.
                transaction.setPayload(payload);
                transaction.setStampId(stampId);
                transaction.setState(Transaction.State.Issued);
                transaction.setEncryptedUserId(encUserId);

                order.setOrderState(new OrderVendorPurchaseState());
            }
        });
    }

    /**
     * Decodes the Base64 payload into JSON and returns "stamp_id,user_id". For example, a payload
     * whose JSON holds stamp_id S1 and user_id U9 becomes "S1,U9". Null input yields null.
     */
    private String getReprocessedPayloadForOneStore(String payloadBase64Strig) {
        if (payloadBase64Strig == null) {
            return null;
        }
        try {
            String payloadString = Utility.base64DecodeStr(payloadBase64Strig);
            JSONObject payloadObject = new JSONObject(payloadString);
            StringBuilder reprocessedPayloadStringBuilder = new StringBuilder();
            reprocessedPayloadStringBuilder.append(payloadObject.getString("stamp_id"));
            reprocessedPayloadStringBuilder.append(",");
            reprocessedPayloadStringBuilder.append(payloadObject.getString("user_id"));
            return reprocessedPayloadStringBuilder.toString();
        } catch (Exception e) {
            ToyLog.e("In getReprocessedPayloadForOneStore, exception:" + e.toString());
            return null;
        }
    }
}
