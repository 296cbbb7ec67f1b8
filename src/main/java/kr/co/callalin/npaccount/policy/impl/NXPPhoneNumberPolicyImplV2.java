/*
 * Handles phone-number policy operations with dedicated requests posted through
 * NXToyRequestPostman, while hasPolicy still reads the list from NXPPolicyManager.getPolicyListV2.
 * hasPolicy selects the first type-1 entry of that list. getPolicy runs hasPolicy first and sends
 * its get request only when that succeeded and found a policy, then attaches that policy to the
 * server's result. putPolicy and deletePolicy post their requests directly. Unlike V1, the results
 * here are the request's own result objects, cast and relabelled, so their remaining fields pass
 * through as the request returned them.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.auth.request.NXToyDeletePhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy
{
    /**
     * Finds the type-1 policy in the V2 policy list and reports it under the GetPolicyList tag.
     */
    @Override
    public void hasPolicy(Context context, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V2(Has)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
        policyManager.getPolicyListV2(context, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V2(Has) : result - " + result.toString());
                // The cast runs before the listener and error checks, so even a failing callback
                // must deliver an NXToyGetPolicyListResult.
                NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult)result;

                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                if (listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V2(Has) : listener is null");
                    return;
                }

                // The error path is the only place this method creates a policy: a blank type-1
                // one. The success path leaves the policy unset when nothing matches.
                if (policyListResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("PhoneNumberPolicy V2(Has) : error return result - " + policyListResult.toString());
                    phoneNumberPolicyResult.errorCode = result.errorCode;
                    phoneNumberPolicyResult.errorText = result.errorText;
                    phoneNumberPolicyResult.errorDetail = result.errorDetail;

                    phoneNumberPolicyResult.result.policy = new NXPPolicy();
                    phoneNumberPolicyResult.result.policy.setType(1);

                    listener.onResult(phoneNumberPolicyResult);
                    return;
                }

                // The first item with type 1 wins and later type-1 items are ignored. If none
                // match, the policy stays as the constructor set it, and getPolicy tests that
                // value for null.
                for (NXPPolicy item : policyListResult.result.policyList)
                {
                    if (item.getType() == 1)
                    {
                        phoneNumberPolicyResult.result.policy = item;
                        break;
                    }
                }

                ToyLog.d("PhoneNumberPolicy V2(Has) : return result - " + phoneNumberPolicyResult.toString());
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    /**
     * Requires hasPolicy to succeed and to return a policy before the get request is posted. Each
     * of those failures is forwarded unchanged with the GetPolicyList tag.
     */
    @Override
    public void getPolicy(Context context, final String phoneNumber, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V2(Get)");

        hasPolicy(context, new NPListener()
        {
            @Override
            public void onResult(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V2(Get) : has policy result - " + result.toString());
                final NXToyPhoneNumberPolicyResult hasPhoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;

                if (hasPhoneNumberPolicyResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    ToyLog.d("PhoneNumberPolicy V2(Get) : error return result(has policy request) - " +
                            hasPhoneNumberPolicyResult.toString());

                    if (listener != null)
                        listener.onResult(hasPhoneNumberPolicyResult);
                    return;
                }

                // On success, a null policy means no type-1 entry was found, and no get request is
                // sent.
                if (hasPhoneNumberPolicyResult.result.policy == null)
                {
                    ToyLog.d("PhoneNumberPolicy V2(Get) : no exist policy - " + hasPhoneNumberPolicyResult.toString());

                    if (listener != null)
                        listener.onResult(hasPhoneNumberPolicyResult);
                    return;
                }

                // The request is built without the phoneNumber argument.
                NXToyGetPhoneNumberPolicyRequest request = new NXToyGetPhoneNumberPolicyRequest();
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
                {
                    @Override
                    public void onComplete(NXToyResult result)
                    {
                        // This check runs before the log, so with a null listener the server
                        // result is dropped unlogged.
                        if (listener == null)
                        {
                            ToyLog.d("PhoneNumberPolicy V2(Get) : listener is null");
                            return;
                        }

                        ToyLog.d("PhoneNumberPolicy V2(Get) : result - " + result.toString());
                        // The server result object itself is retagged and returned, not copied
                        // into a new one.
                        NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;
                        phoneNumberPolicyResult.requestTag = NXToyRequestTag.GetPhoneNumberPolicy.getValue();

                        // The blank type-1 policy is immediately replaced by the entry hasPolicy
                        // found, so the caller receives that list item, with whatever status it
                        // carries, as the policy.
                        phoneNumberPolicyResult.result.policy = new NXPPolicy();
                        phoneNumberPolicyResult.result.policy.setType(1);
                        phoneNumberPolicyResult.result.policy = hasPhoneNumberPolicyResult.result.policy;

                        ToyLog.d("PhoneNumberPolicy V2(Get) : return result - " + phoneNumberPolicyResult.toString());
                        listener.onResult(phoneNumberPolicyResult);
                    }
                });
            }
        });
    }

    /**
     * Posts the put request with no preceding hasPolicy check. The error code is not inspected, so
     * success and failure take the same path.
     */
    @Override
    public void putPolicy(String phoneNumber, final NPListener listener)
    {
        ToyLog.d("PhoneNumberPolicy V2(Put)");

        NXToyPutPhoneNumberPolicyRequest request = new NXToyPutPhoneNumberPolicyRequest(phoneNumber);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V2(Put) : result - " + result.toString());

                if (listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V2(Put) : listener is null");
                    return;
                }

                // The cast applies to every completion, so the postman must deliver an
                // NXToyPhoneNumberPolicyResult for this request, including on failure.
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.PutPhoneNumberPolicy.getValue();

                // Whatever policy the server result held is replaced by a blank type-1 one.
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(1);

                ToyLog.d("PhoneNumberPolicy V2(Put) : return result - " + phoneNumberPolicyResult.toString());
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }

    /**
     * Mirrors putPolicy with the delete request and tag: no hasPolicy check and no error branch,
     * and the server result is forwarded after retagging.
     */
    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener) {
        ToyLog.d("PhoneNumberPolicy V2(Delete)");

        NXToyDeletePhoneNumberPolicyRequest request = new NXToyDeletePhoneNumberPolicyRequest(phoneNumber);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                ToyLog.d("PhoneNumberPolicy V2(Delete) : result - " + result.toString());

                if (listener == null)
                {
                    ToyLog.d("PhoneNumberPolicy V2(Delete) : listener is null");
                    return;
                }

                // As in putPolicy, the cast and the retagging apply whether or not the request
                // succeeded.
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;
                phoneNumberPolicyResult.requestTag = NXToyRequestTag.DeletePhoneNumberPolicy.getValue();

                // The policy is again overwritten with a blank type-1 object before delivery.
                phoneNumberPolicyResult.result.policy = new NXPPolicy();
                phoneNumberPolicyResult.result.policy.setType(1);

                ToyLog.d("PhoneNumberPolicy V2 : return result - " + phoneNumberPolicyResult.toString());
                listener.onResult(phoneNumberPolicyResult);
            }
        });
    }
}
