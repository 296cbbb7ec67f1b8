/*
 * Fetches the app terms list from the server, shows the terms dialog, and posts the user's
 * agreement. showPreAgreement chains getTermsList into the dialog. agree takes optional terms out
 * before posting and stores the returned npToken in the saved session. If any optional term was
 * present, it updates the policy manager before it reports back. All results reach the caller
 * asynchronously through NPListener callbacks.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NXPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * terms version 1.
 */
public class NXPTermsV1 implements NXPTerms {

    @Override
    public void getTermsList(final NPListener listener) {
        // The request carries the "app" argument, and its result, failures included, is passed
        // through unchanged.
        final NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app");
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Only this method allows a null listener; the others call it without a check.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    @Override
    public void showPreAgreement(final Activity activity, final NPListener listener) {
        getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // On failure no dialog is shown and the error result goes straight to the caller.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(result);
                    return;
                }
                final NXPTermsDialog dialog = NXPTermsDialog.newInstance(activity, true, false);
                // The cast depends on a successful terms list result being an NXToyTermResult.
                dialog.setAgreeTermsList(((NXToyTermResult) result).result.terms);
                // From here the dialog, not this method, reports the outcome to the caller.
                dialog.setResultListener(listener);
                dialog.showDialog(activity, NXPTermsDialog.TAG);
            }
        });
    }

    @Override
    public void show(final Activity activity, final List<NXToyTerm> termItems,
                     final boolean isCancelConfirm, final NPListener listener) {
        // Unlike showPreAgreement, the first flag is false and the second comes from the caller.
        final NXPTermsDialog dialog = NXPTermsDialog.newInstance(activity, false, isCancelConfirm);
        dialog.setAgreeTermsList(termItems);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPTermsDialog.TAG);
    }

    @Override
    public void agree(final Activity activity, List<NXToyTerm> termItems, final NPListener listener) {
        List<NXToyTerm> optionalTermItems = new ArrayList<NXToyTerm>();
        int isOptionalTerm = -1;
        // A term counts as optional when isOptional is anything but -1. isOptionalTerm keeps the
        // value of the last such term, so for optional terms with values 0 then 1, only 1 reaches
        // the policy manager.
        for (NXToyTerm term : termItems) {
            if (term.isOptional != -1) {
                ToyLog.d("optional terms:" + term);
                optionalTermItems.add(term);
                isOptionalTerm = term.isOptional;
            }
        }

        if (optionalTermItems.size() > 0) {
            ToyLog.d("before remove : " + termItems);
            // This changes the caller's list in place, so afterwards it holds only the terms that
            // were posted.
            termItems.removeAll(optionalTermItems);
            ToyLog.d("after remove : " + termItems);
        }

        // A final copy is needed so the anonymous listener can capture it.
        final int isOptionalTerms = isOptionalTerm;
        final NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termItems);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult agreeTermsResult) {
                if (agreeTermsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(agreeTermsResult);
                } else {
                    NXToyAgreeTermResult agreeResult = (NXToyAgreeTermResult) agreeTermsResult;
                    // The token is saved before the listener fires, so callers see the updated
                    // session.
                    NXToySessionManager.getInstance().getSession().setNPToken(agreeResult.result.npToken);
                    NXToySessionManager.getInstance().saveSession();
                    NXPPolicyManager consingenmentManager = NXPPolicyManager.getInstance();
                    if (isOptionalTerms != -1) {
                        // The policy call's own result is ignored; the caller always receives the
                        // agreement result.
                        consingenmentManager.setPersonalInformationConsingenmentState(activity, isOptionalTerms, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                listener.onResult(agreeTermsResult);
                            }
                        });
                    } else {
                        listener.onResult(agreeTermsResult);
                    }
                }
            }
        });

    }

    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termItems, NPListener listener) {
        // Does nothing and never calls the listener.
        ToyLog.d("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }


}
