/*
 * Implements the funds-settlement policy calls on top of NXPPolicyManager. getPolicy asks for the
 * "purchase" policy list and putPolicy validates policy 2502 with a birth date; each callback maps
 * the manager's answer into a fresh NXToyFundsSettlementPolicyResult whose policy starts as type
 * 3, then hands it to the listener. Errors pass through as code, text and detail, and a null
 * listener ends the callback without a reply.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy {
    /**
     * Used as the key under which putPolicy places the birth date in the extra parameters sent to
     * validatePolicy.
     */
    public static final String KEY_BIRTH_DATE_TYPE = "yyyyMM";

    public NXPFundsSettlementPolicyImplV1() {
    }

    @Override
    public void getPolicy(final Context context, final NPListener listener) {

        ToyLog.d("FundsSettlementPolicy V1(Get)");

        NXPPolicyManager.getInstance().getPolicyListV1(context, "purchase", new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("FundsSettlementPolicy V1(Get) : result - " + result.toString());

                // A new result is built on every callback, tagged GetPolicy, with a type-3
                // placeholder policy that is returned unchanged on error or an empty list.
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();

                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);

                // The check sits inside the callback, so the remote request is still made when
                // listener is null; only the reply is dropped.
                if (listener == null) {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : listener is null");
                    return;
                }

                // Only the error fields are copied; the policy stays the type-3 placeholder.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : error return result - " + fundsSettlementPolicyResult.toString());
                    fundsSettlementPolicyResult.errorCode = result.errorCode;
                    fundsSettlementPolicyResult.errorText = result.errorText;
                    fundsSettlementPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                // On success the answer is taken to be an NXToyPolicyResult; any other type here
                // throws ClassCastException.
                List<NXToyPolicy> policyList = ((NXToyPolicyResult) result).result.policy;
                if (policyList == null || policyList.isEmpty()) {
                    ToyLog.d("FundsSettlementPolicy V1(Get) : policy is null");
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                // Each pass replaces result.policy with a new object, so with several entries only
                // the last one's terms and status are returned.
                for (NXToyPolicy policy: policyList) {

                    int code = policy.code;
                    NXPPolicy nxpPolicy = new NXPPolicy();
                    nxpPolicy.setTermsList(policy.terms);
                    fundsSettlementPolicyResult.result.policy = nxpPolicy;

                    // 2502/2503: rejected, 2504: granted, otherwise unknown
                    int status = 0;
                    // For example code 2503 gives status 2, 2504 gives 1, and 2501 leaves 0.
                    if (code == 2502 || code == 2503) {
                        status = 2;
                    } else if (code == 2504) {
                        status = 1;
                    }
                    fundsSettlementPolicyResult.result.policy.setStatus(status);
                }

                ToyLog.d("FundsSettlementPolicy V1(Get) : return result - " + fundsSettlementPolicyResult.toString());
                listener.onResult(fundsSettlementPolicyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String birthDate, NPListener listener) {

        ToyLog.d("FundsSettlementPolicy V1(Put)");

        NXPPolicyManager instance = NXPPolicyManager.getInstance();
        Map<String, Object> extraParamHashMap = new HashMap<>();
        extraParamHashMap.put(KEY_BIRTH_DATE_TYPE, birthDate);

        // 2502 is the policy code sent for validation; the birth date travels in the extra map
        // under KEY_BIRTH_DATE_TYPE.
        instance.validatePolicy(2502, extraParamHashMap, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("FundsSettlementPolicy V1(Put) : result - " + result.toString());

                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                // Tagged ValidatePolicy, since this callback answers the validation request.
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();

                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);

                if (listener == null) {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : listener is null");
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : error return Result - " + fundsSettlementPolicyResult.toString());
                    fundsSettlementPolicyResult.errorCode = result.errorCode;
                    fundsSettlementPolicyResult.errorText = result.errorText;
                    fundsSettlementPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                // The returned code sets isSubscription: 2504 gives 1, 2503 gives 2, and any other
                // code leaves the field as the result was built.
                int code = ((NXToyValidatePolicyResult) result).result.code;
                if (code == 2504) {
                    fundsSettlementPolicyResult.result.isSubscription = 1;
                } else if (code == 2503) {
                    fundsSettlementPolicyResult.result.isSubscription = 2;
                }

                ToyLog.d("FundsSettlementPolicy V1(Put) : return result - " + fundsSettlementPolicyResult.toString());
                // Status mirrors isSubscription, so policy status and subscription flag match in
                // the success reply.
                fundsSettlementPolicyResult.result.policy.setStatus(fundsSettlementPolicyResult.result.isSubscription);
                listener.onResult(fundsSettlementPolicyResult);
            }
        });
    }
}
