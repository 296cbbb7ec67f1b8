package kr.co.callalin.npaccount.policy;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's policies on the Bolt API: the lists of both policy API versions, the version 1 validation, the
 * personal information consignment and the policies the agreed terms enable. The policy implementations are chosen
 * by the policy API version the service info names.
 */
public class NXPPolicyManager {
    private static final int POLICY_API_VER_2 = 2;

    private static NXPPolicyManager instance;

    public static NXPPolicyManager getInstance() {
        if (instance == null) {
            synchronized (NXPPolicyManager.class) {
                if (instance == null) {
                    instance = new NXPPolicyManager();
                }
            }
        }
        return instance;
    }

    private NXPPolicyManager() {
    }

    /**
     * Keeps the policy API version and the Nexon.com sign-up's verification level (nxkATL) the service info answers,
     * then answers the service info.
     */
    public void updatePolicyApiVer(final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetSvcInfoRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    int policyApiVer = ((NXToyServiceInfoResult) result).result.policyApiVer;
                    ToyLog.d("policyApiVer:" + policyApiVer);
                    if (policyApiVer > 0) {
                        NXToyCommonPreferenceController.getInstance().setPolicyApiVer(policyApiVer);
                    }
                    NXToyCommonPreferenceController.getInstance().setNxkATL(((NXToyServiceInfoResult) result).result.nxkATL);
                }
                listener.onResult(result);
            }
        });
    }

    public NXPFundsSettlementPolicy getFundsSettlementPolicy() {
        if (NXToyCommonPreferenceController.getInstance().getPolicyApiVer() == POLICY_API_VER_2) {
            return new NXPFundsSettlementPolicyImplV2();
        }
        return new NXPFundsSettlementPolicyImplV1();
    }

    public NXPPhoneNumberPolicy getPhoneNumberPolicy() {
        if (NXToyCommonPreferenceController.getInstance().getPolicyApiVer() == POLICY_API_VER_2) {
            return new NXPPhoneNumberPolicyImplV2();
        }
        return new NXPPhoneNumberPolicyImplV1();
    }

    /**
     * The policies of a type ("terms", "purchase"), as policy API version 1 lists them: NXToyPolicyResult.
     */
    public void getPolicyListV1(Context context, String type, NPListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        post("/sdk/getPolicy.nx", body, NXToyPolicyResult.class, NXToyRequestTag.GetPolicy, listener);
    }

    /**
     * The service's policies with the user's status, as policy API version 2 lists them: NXToyGetPolicyListResult.
     */
    public void getPolicyListV2(Context context, NPListener listener) {
        post("/sdk/policy/getList.nx", new HashMap<String, Object>(), NXToyGetPolicyListResult.class, NXToyRequestTag.GetPolicyList, listener);
    }

    /**
     * Validates the policy of a code with its parameters (policy API version 1): NXToyValidatePolicyResult.
     */
    public void validatePolicy(int code, Map<String, Object> params, NPListener listener) {
        Map<String, Object> body = new HashMap<>(params);
        body.put("code", code);
        post("/sdk/validatePolicy.nx", body, NXToyValidatePolicyResult.class, NXToyRequestTag.ValidatePolicy, listener);
    }

    /**
     * Keeps the user's consent to the consignment of personal information (the state the optional term carries).
     */
    public void setPersonalInformationConsingenmentState(Activity activity, int state, NPListener listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("state", state);
        post("/sdk/policy/putConsignment.nx", body, NXToyResult.class, NXToyRequestTag.ValidatePolicy, listener);
    }

    /**
     * Enables the policies that rest on the terms the user was shown and agreed to; answers at once when none.
     */
    public void setAllEnabledPolicy(Activity activity, List<NXToyTerm> agreeTerms, List<NXToyTerm> shownTerms, NPListener listener) {
        List<Integer> termIds = new ArrayList<>();
        for (NXToyTerm shown : shownTerms) {
            for (NXToyTerm agreed : agreeTerms) {
                if (agreed.termID == shown.termID && agreed.isAgree == 1) {
                    termIds.add(agreed.termID);
                }
            }
        }
        ToyLog.d("setAllEnabledPolicy(). agreed terms:" + termIds);
        if (termIds.isEmpty()) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.ValidatePolicy.getValue()));
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("termIDs", termIds);
        post("/sdk/policy/enable.nx", body, NXToyResult.class, NXToyRequestTag.ValidatePolicy, listener);
    }

    private static void post(final String path, final Map<String, Object> body, final Class<? extends NXToyResult> resultClass,
                             final NXToyRequestTag tag, final NPListener listener) {
        NXToyBoltRequest request = new NXToyBoltRequest() {
            {
                setMethod(NXToyRequestMethod.POST);
                addPathToHttpURL(path);
                encryptType = NXToyCryptoType.NPSN;
                decryptType = NXToyCryptoType.NPSN;
                setRequestHeader();
                setMessageBody(body);
                setResultClass(resultClass);
            }
        };
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                result.requestTag = tag.getValue();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
