/*
 * Second funds-settlement policy implementation: getPolicy reads the full V2 policy list through
 * NXPPolicyManager and picks out the settlement entry, while putPolicy posts its own request
 * carrying the device's MCC and MNC with the birth date. Each callback tags the reply, installs a
 * type-3 policy, passes errors through and drops the reply when the listener is null.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {
    public NXPFundsSettlementPolicyImplV2() {
    }

    @Override
    public void getPolicy(final Context context, final NPListener listener) {

        ToyLog.d("FundsSettlementPolicy V2(Get)");

        // Unlike V1, no category is passed; the list can hold several policies, of which the
        // settlement one is searched for below.
        NXPPolicyManager.getInstance().getPolicyListV2(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                ToyLog.d("FundsSettlementPolicy V2(Get) : result - " + result.toString());

                // Fresh result per callback, tagged GetPolicyList; its type-3 placeholder is what
                // the caller sees on error, on an empty list, or when no type-3 entry exists.
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);
                if (listener == null) {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : listener is null");
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : error return result - " + fundsSettlementPolicyResult.toString());
                    fundsSettlementPolicyResult.errorCode = result.errorCode;
                    fundsSettlementPolicyResult.errorText = result.errorText;
                    fundsSettlementPolicyResult.errorDetail = result.errorDetail;
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                // On success the answer is expected to be an NXToyGetPolicyListResult; the cast
                // fails for any other type.
                List<NXPPolicy> policyList = ((NXToyGetPolicyListResult) result).result.policyList;

                if (policyList == null || policyList.isEmpty()) {
                    ToyLog.d("FundsSettlementPolicy V2(Get) : policy is null");
                    listener.onResult(fundsSettlementPolicyResult);
                    return;
                }

                //정산 동의 정책이 여러개 있을 수 있어서(region 별로) 정산 동의 정책을 찾음
                boolean isFoundFundsSettlementPolicy = false;
                // The first type-3 entry wins; later ones, such as those for other regions, are
                // ignored.
                for (NXPPolicy policy : policyList) {
                    if (policy.getType() == 3) {
                        fundsSettlementPolicyResult.result.policy = policy;
                        isFoundFundsSettlementPolicy = true;
                        break;
                    }
                }

                // Stays 0 when no settlement policy was found, so the placeholder goes back with
                // status 0.
                int status = 0;

                //만약 정산 동의 정책이 있다면, 데이터 변환.
                if(isFoundFundsSettlementPolicy){

                    //status(회원의 정산 동의 여부)
                    //1= granted(동의한 상태)
                    //2=denied(미동의)
                    if(fundsSettlementPolicyResult.result.policy.getStatus() == 1){
                        status = 1;
                    }else{
                        // Any found status other than 1, for instance 0, is reported as 2, so a
                        // found policy never comes back as 0.
                        status = 2;
                    }
                }

                // The found policy is the same object held in the list, so this also rewrites its
                // status there.
                fundsSettlementPolicyResult.result.policy.setStatus(status);

                ToyLog.d("FundsSettlementPolicy V2(Get) : return result - " + fundsSettlementPolicyResult.toString());
                listener.onResult(fundsSettlementPolicyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String birthDate, final NPListener listener) {

        ToyLog.d("FundsSettlementPolicy V2(Put)");

        // Both values are read as strings from the common preference controller and sent as ints;
        // a null string becomes 0.
        String mcc = NXToyCommonPreferenceController.getInstance().getMCC();
        String mnc = NXToyCommonPreferenceController.getInstance().getMNC();
        int mcc_int = 0;
        int mnc_int = 0;
        try{
            mcc_int = mcc != null ? Integer.parseInt(mcc) : 0;
            mnc_int = mnc != null ? Integer.parseInt(mnc) : 0;
        }catch (Exception e){
            // Only mcc_int is reset, yet any parse failure ends with both at 0: with mcc "450" and
            // mnc "ab", mcc_int holds 450 until the throw and is then reset, while mnc_int was
            // never assigned; if mcc fails first, mnc is not parsed at all.
            mcc_int = 0;
        }

        // Argument order is MNC, then MCC, then birth date.
        NXToyPutFundsSettlementPolicyRequest request = new NXToyPutFundsSettlementPolicyRequest(mnc_int, mcc_int, birthDate);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                ToyLog.d("FundsSettlementPolicy V2(Put) : result - " + nxToyResult.toString());

                // The postman's result is taken to be an NXToyFundsSettlementPolicyResult; both
                // names refer to the same object from here on.
                NXToyFundsSettlementPolicyResult fundsSettlementPolicyResult = (NXToyFundsSettlementPolicyResult) nxToyResult;
                fundsSettlementPolicyResult.requestTag = NXToyRequestTag.PutFundsSettlementPolicy.getValue();

                // Any policy the response carried is replaced by a new type-3 placeholder before
                // the listener sees it.
                fundsSettlementPolicyResult.result.policy = new NXPPolicy();
                fundsSettlementPolicyResult.result.policy.setType(3);

                if (listener == null) {
                    ToyLog.d("FundsSettlementPolicy V2(Put) : listener is null");
                    return;
                }

                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    ToyLog.d("FundsSettlementPolicy V1(Put) : error return Result - " + fundsSettlementPolicyResult.toString());
                    fundsSettlementPolicyResult.errorCode = nxToyResult.errorCode;
                    fundsSettlementPolicyResult.errorText = nxToyResult.errorText;
                    fundsSettlementPolicyResult.errorDetail = nxToyResult.errorDetail;
                    // Since nxToyResult is the same object, the listener gets the tagged result
                    // with the placeholder policy and the copied error fields.
                    listener.onResult(nxToyResult);
                    return;
                }

                ToyLog.d("FundsSettlementPolicy V2(Put) : return result - " + fundsSettlementPolicyResult.toString());
                // Status takes whatever isSubscription holds on the returned result, e.g. 1 when
                // that field is 1.
                fundsSettlementPolicyResult.result.policy.setStatus(fundsSettlementPolicyResult.result.isSubscription);
                listener.onResult(fundsSettlementPolicyResult);

            }
        });
    }
}
