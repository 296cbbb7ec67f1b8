/*
 * Answers phone-number policy queries through NXPPolicyManager and turns each callback into an
 * NXToyPhoneNumberPolicyResult whose isSubscription value is copied into the attached policy's
 * status. hasPolicy reads the "terms" list from getPolicyListV1 and looks for an entry with code
 * 2505 whose terms are agreed. getPolicy runs hasPolicy first and sends a validatePolicy call with
 * method "get" only if that succeeds. putPolicy and deletePolicy call validatePolicy directly with
 * "put" and "delete". No state is kept between calls, and a null listener makes every callback log
 * and return without reporting.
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

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy
{
    /**
     * Reports whether the code-2505 entry of the terms list has been agreed, as isSubscription 1
     * on success; otherwise isSubscription keeps the value the result constructor gives it.
     */
    @Override
    public void hasPolicy(Context context, final NPListener listener)
    {
        ToyLog.d("hasPolicy().");

        NXPPolicyManager.getInstance().getPolicyListV1(context, "terms", new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("Get policy list with V1. result : " + result.toString());

                // The response object is built before any branch, so the error, empty-list and
                // normal paths all return a GetPolicy-tagged result carrying a type-3 policy
                // unless the loop replaces it.
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(3);

                // The check comes after the response is built, so a null listener only suppresses
                // delivery and the policy request itself has already run.
                if (listener == null)
                {
                    ToyLog.d("Get policy list. Listener is null.");
                    return;
                }

                // On failure the upstream code, text and detail are copied onto the phone-number
                // result, so callers see one result type for both outcomes.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("Get policy list with V1. error return. result : " + phoneNumberPolicyResult.toString());

                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;

                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // Past the error check, the result is assumed to be an NXToyPolicyResult; any
                // other success type would fail this cast.
                NXToyPolicyResult policyResult = ((NXToyPolicyResult)result);

                List<NXToyPolicy> policyList = policyResult.result.policy;
                // An absent or empty list is still reported as success, with the type-3 policy and
                // the default isSubscription.
                if (policyList == null || policyList.isEmpty())
                {
                    ToyLog.d("Get policy list with V1. policy is null");
                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // Each item replaces the policy with a fresh NXPPolicy holding only that item's
                // terms, and no type 3 is set on it. The policy therefore ends as the matching
                // item, or as the last item if none match. For example, with items [2501, 2505
                // agreed, 2600] the loop stops on the second: its terms are kept and
                // isSubscription becomes 1.
                for (NXToyPolicy policyItem : policyList)
                {
                    NXPPolicy policy = new NXPPolicy();
                    policy.setTermsList(policyItem.terms);

                    phoneNumberPolicyResult.result.policy = policy;

                    // Both conditions are needed: a 2505 entry with isTermsAgree 0 does not stop
                    // the loop.
                    if (policyItem.code == 2505 && policyItem.isTermsAgree == 1)
                    {
                        phoneNumberPolicyResult.result.isSubscription = 1;
                        break;
                    }
                }

                ToyLog.d("Get policy list with V1. result : " + phoneNumberPolicyResult.toString());
                // The policy here is never null: it is either the preset type-3 one or one made in
                // the loop.
                phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    /**
     * Chains two requests: hasPolicy is used only as a gate on its error code, and its
     * isSubscription is ignored. The subscription state comes from validatePolicy instead.
     */
    @Override
    public void getPolicy(Context context, final String phoneNumber, final NPListener listener)
    {
        ToyLog.d("Get policy list with V1.");

        hasPolicy(context, new NPListener()
        {
            @Override
            public void onResult(NXToyResult policyResult)
            {
                ToyLog.d("Get policy list with V1. policyResult : " + policyResult.toString());
                // The cast holds because every result hasPolicy delivers is an
                // NXToyPhoneNumberPolicyResult.
                final NXToyPhoneNumberPolicyResult hasPolicyResult = (NXToyPhoneNumberPolicyResult)policyResult;

                // A hasPolicy failure is forwarded as is, still carrying the GetPolicy tag and the
                // type-3 policy, and no validate call is made.
                if (hasPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("Get policy list with V1. result(has policy request) : " + hasPolicyResult.toString());

                    if (listener != null)
                        listener.onResult(hasPolicyResult);

                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("method", "get");

                // 2505 is the same code hasPolicy looks for in the terms list.
                NXPPolicyManager.getInstance().validatePolicy(2505, params, new NPListener()
                {
                    @Override
                    public void onResult(NXToyResult result)
                    {
                        ToyLog.d("Validate phoneNumber policy. result : " + result.toString());

                        NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                        phoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                        phoneNumberPolicyResult.result.policy = new NXPPolicy();
                        // Unlike hasPolicy, the results from validatePolicy carry a type-1 policy.
                        phoneNumberPolicyResult.result.policy.setType(1);

                        if (listener == null)
                        {
                            ToyLog.d("Validate phoneNumber policy. Listener is null.");
                            return;
                        }

                        if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                        {
                            ToyLog.d("Validate phoneNumber policy. error return. result : " + phoneNumberPolicyResult.toString());

                            phoneNumberPolicyResult.errorCode = result.errorCode;
                            phoneNumberPolicyResult.errorText = result.errorText;
                            phoneNumberPolicyResult.errorDetail = result.errorDetail;

                            listener.onResult(phoneNumberPolicyResult);
                            return;
                        }

                        // Here 2501 maps to 2 and 2505 to 1, the opposite of putPolicy and
                        // deletePolicy. Any other code leaves the default isSubscription in place.
                        if (((NXToyValidatePolicyResult)result).result.code == 2501)
                            phoneNumberPolicyResult.result.isSubscription = 2;
                        else if (((NXToyValidatePolicyResult)result).result.code == 2505)
                            phoneNumberPolicyResult.result.isSubscription = 1;

                        ToyLog.d("Validate phoneNumber policy. return result : " + phoneNumberPolicyResult.toString());
                        phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);
                        listener.onResult(phoneNumberPolicyResult);
                    }
                });
            }
        });
    }

    /**
     * Sends the "put" validation at once with no hasPolicy check, so no Context is needed.
     */
    @Override
    public void putPolicy(String phoneNumber, final NPListener listener)
    {
        ToyLog.d("PutPolicy().");


        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("method", "put");
        policyManager.validatePolicy(2505, params, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("Validate phoneNumber policy. result : " + result.toString());

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(1);

                if (listener == null)
                {
                    ToyLog.d("Validate phoneNumber policy. listener is null");
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("Validate phoneNumber policy. error return result : " + phoneNumberPolicyResult.toString());

                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;

                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // Mapping for put: 2501 gives 1 and 2505 gives 2, so a 2505 reply yields status 2
                // here but 1 in getPolicy.
                if (((NXToyValidatePolicyResult)result).result.code == 2501)
                    phoneNumberPolicyResult.result.isSubscription = 1;
                else if (((NXToyValidatePolicyResult)result).result.code == 2505)
                    phoneNumberPolicyResult.result.isSubscription = 2;

                ToyLog.d("Validate phoneNumber policy. return result : " + phoneNumberPolicyResult.toString());

                phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    /**
     * Same flow and code mapping as putPolicy. Only the "delete" method value and the log text
     * differ.
     */
    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener)
    {
        ToyLog.d("DeletePolicy()");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("method", "delete");
        policyManager.validatePolicy(2505, params, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("Delete phoneNumber policy. result : " + result.toString());

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(1);

                if (listener == null)
                {
                    ToyLog.d("Delete phoneNumber policy. listener is null");
                    return;
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("Delete phoneNumber policy. error return result : " + phoneNumberPolicyResult.toString());

                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;

                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // A reply code of 2501 sets status 1 and 2505 sets 2; any other code leaves the
                // constructor's default.
                if (((NXToyValidatePolicyResult)result).result.code == 2501)
                    phoneNumberPolicyResult.result.isSubscription = 1;
                else if (((NXToyValidatePolicyResult)result).result.code == 2505)
                    phoneNumberPolicyResult.result.isSubscription = 2;

                ToyLog.d("Delete phoneNumber policy. return result : " + phoneNumberPolicyResult.toString());
                phoneNumberPolicyResult.result.policy.setStatus(phoneNumberPolicyResult.result.isSubscription);

                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }
}
