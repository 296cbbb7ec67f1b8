/*
 * Shows a terms agreement dialog built on NXPTermsView and records checkbox toggles on the policy
 * term list. On agree, it checks that every policy term is accepted and sends the merged agreement
 * through the terms manager. The outcome goes to the result listener and the dialog closes. Back
 * and disagree both report a LOGIN_USER_CANCELED result instead. setTermsList must be called
 * before the view is created, because createView and the click handlers read both lists.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAdInformationConsignmentDialog extends NPDialogBase implements NXPTermsView.NXPTermsAgreementButtonClickListener,
        NXPTermsView.NXPTermsAgreementStateChangeListener, NXPTermsView.NXPTermsViewContentsButtonClickListener {

    public static final String TAG = "NXPAdInformationConsignmentDialog";

    private NPListener resultListener;
    private List<NXToyTerm> agreeTermsList;
    private List<NXToyTerm> policyTermsList;

    private NXToyLocaleManager localeManager;
    private NXPTermsManager termsManager;

    public static NXPAdInformationConsignmentDialog newInstance(Activity activity) {
        NXPAdInformationConsignmentDialog dialog = new NXPAdInformationConsignmentDialog();

        Bundle args = new Bundle();

        // The theme is picked from the host activity's fullscreen flag and stored in the arguments
        // under the android:theme key.
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        // The managers are obtained only here, so onBackPressed and the button handlers rely on
        // createView having run first.
        localeManager = NXToyLocaleManager.getInstance(this.applicationContext);
        termsManager = NXPTermsManager.getInstance();
        // This is the same list as policyTermsList, so setTermsList below receives the policy list
        // twice and never the agree list.
        List<NXToyTerm> list = policyTermsList;

        NXPTermsView termsView = (NXPTermsView)View.inflate(this.applicationContext, R.layout.nxp_terms_view, null);

        // With the close button hidden, the user leaves through agree, disagree or back.
        termsView.setCloseButtonVisibility(View.INVISIBLE);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_btn));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_disagree_btn));
        termsView.setLeftButtonEnabled(true);
        termsView.setTermsList(list, this.policyTermsList, NXToyLocaleManager.getInstance().getCountry());

        return termsView;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the submit request's loading dialog is showing, so no cancel
        // result can be sent during a submission.
        if(progressDialog != null && progressDialog.isShowing()){
            return;
        }

        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
        result.errorText = localeManager.getString(R.string.npres_logincancel);
        result.errorDetail = localeManager.getString(R.string.npres_logincancel);
        result.requestTag = NXToyRequestTag.AgreeTerms.getValue();

        if (this.resultListener != null) {
            this.resultListener.onResult(result);
        }

        super.onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setTermsList(List<NXToyTerm> agreeTermList, List<NXToyTerm> policyTermList) {
        this.agreeTermsList = agreeTermList;
        this.policyTermsList = policyTermList;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm term) {
        // Matches by termID and updates only the first match; an id not found changes nothing. The
        // new value comes from the clicked term: isAgree 1 gives 0 then 2, while 0 or 2 gives 1.
        // The policy term therefore ends at 1 (agreed) or 2 (not agreed).
        for (NXToyTerm policyTerm : policyTermsList) {
            if (term.termID == policyTerm.termID) {
                policyTerm.isAgree = term.isAgree == 1 ? 0 : 1;
                policyTerm.isAgree = policyTerm.isAgree == 0 ? 2 : 1;
                break;
            }
        }
    }

    @Override
    public void onShowTerms(String term, int termsID) {
        this.termsManager.showTermsDetail(getActivity(), termsID);
    }

    @Override
    public void onRightButtonClick() {
        for (final NXToyTerm nxPerTerm: policyTermsList) {
            // Every policy term must be exactly 1. A single 0 or 2 shows a toast and sends
            // nothing.
            if (nxPerTerm.isAgree != 1) {
                ToyLog.d("Not Agree to all terms");

                NXToastUtil.show(this.applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);

                return;
            }
        }

        progressDialog.show();

        // The terms manager merges the agree list and the policy list, and the merged list is what
        // gets submitted.
        List<NXToyTerm> termsList = termsManager.changeTermsAgreementStatus(agreeTermsList, policyTermsList);
        termsManager.agreeTermsWithoutUpdateToyToken(termsList, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Success and failure are handled alike: the loading dialog closes, the result
                // goes to the listener, and this dialog dismisses.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                if(resultListener != null){
                    resultListener.onResult(result);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onLeftButtonClick() {
        // Disagree reuses the back path, with the same cancel result and the same guard while
        // loading.
        onBackPressed();
    }

}
