/*
 * Shows the terms the user has not yet decided on, records check-box changes in the full terms
 * list, and then returns or saves those decisions through the listener set by setResultListener.
 * setAgreeTermsList must be called before the view is built. createView shows the entries with
 * isAgree 0, and activityCreated closes the dialog with an empty result when there are none at
 * all. Check-box clicks set isAgree to 1 or 2 on the matching entry and enable the start button
 * only when the terms manager reports every required term agreed. onAgree returns the list
 * directly for a pre-login agreement; otherwise it saves the list, updates policies on success and
 * then reports.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsItem;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTermsDialog extends NPDialogBase
        implements NXPTermsView.NXPTermsAgreementButtonClickListener,
        NXPTermsView.NXPTermsAgreementStateChangeListener,
        NXPTermsView.NXPTermsViewContentsButtonClickListener {

    /**
     * Bundle keys written by newInstance and read back in createView.
     */
    private static final String KEY_IS_PRE_AGREEMENT = "isPreAgreement";
    private static final String KEY_IS_NEED_REQUIRED_TERMS = "isNeedRequiredTerms";

    /**
     * When true, back asks for confirmation instead of cancelling at once; the confirm button
     * clears it and calls onBackPressed again.
     */
    private boolean isNeedRequiredTerms;

    /**
     * 로그인 이전에 약관 동의인지 여부를 체크하기 위한 변수
     */
    private boolean isPreAgreement;

    /**
     * Full terms list from setAgreeTermsList; its entries are changed in place as boxes are
     * clicked, and it is what gets saved or returned.
     */
    private List<NXToyTerm> agreeTermsList;
    /**
     * Entries whose isAgree was 0 when the view was built; it is rebuilt on each createView call.
     */
    private List<NXToyTerm> displayedTermsList;

    private NXToyLocaleManager localeManager;

    private NPListener resultListener;

    private NXPTermsManager termsManager;

    /**
     * Kept so the click handlers can update button state and read the displayed items.
     */
    private NXPTermsView termsView;

    public static final String TAG = "NXPTermsDialog";

    public static NXPTermsDialog newInstance(Activity activity, boolean isPreAgreement, boolean isNeedRequiredTerms) {
        NXPTermsDialog fragment = new NXPTermsDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putBoolean(KEY_IS_PRE_AGREEMENT, isPreAgreement);
        arguments.putBoolean(KEY_IS_NEED_REQUIRED_TERMS, isNeedRequiredTerms);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View createView() {
        isNeedRequiredTerms = getArguments().getBoolean(KEY_IS_NEED_REQUIRED_TERMS, false);
        isPreAgreement = getArguments().getBoolean(KEY_IS_PRE_AGREEMENT, false);
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        termsManager = NXPTermsManager.getInstance();
        displayedTermsList = new ArrayList<NXToyTerm>();
        // A missing list becomes empty so the loop below does not fail; activityCreated then
        // closes the dialog.
        if (agreeTermsList == null) {
            agreeTermsList = new ArrayList<NXToyTerm>();
        }

        // Only undecided terms are displayed; e.g. entries with isAgree 0, 1, 0 display the first
        // and third.
        for (NXToyTerm term : agreeTermsList) {
            if (term.isAgree == 0) {
                displayedTermsList.add(term);
            }
        }

        termsView = (NXPTermsView) View.inflate(applicationContext, R.layout.nxp_terms_view, null);
        termsView.setTermsAgreementStateChangeListener(this);
        termsView.setTermsAgreementButtonClickListener(this);
        termsView.setTermsViewContentButtonClickListener(this);
        termsView.setTermsList(displayedTermsList, agreeTermsList, NXToyLocaleManager.getInstance().getCountry());
        termsView.setTitleText(localeManager.getString(R.string.npterms_terms_header));
        termsView.setDescriptionTextView(localeManager.getString(R.string.npres_terms_description_text));
        termsView.setLeftButtonText(localeManager.getString(R.string.npterms_start_btn));
        // The start button begins disabled unless every required term is already agreed.
        termsView.setLeftButtonEnabled(termsManager.isAgreeAllRequiredTerms(agreeTermsList));
        termsView.setRightButtonText(localeManager.getString(R.string.npterms_agree_all_and_start_btn));


        termsView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        return termsView;
    }

    @Override
    protected void activityCreated() {
        if (agreeTermsList == null || agreeTermsList.isEmpty()) {
            ToyLog.d("Terms list is null or empty");

            // 약관 리스트가 없으면 빈 약관 리스트를 결과로 전달하고 닫는다.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    NXToyTermResult termResult = new NXToyTermResult();
                    termResult.result.terms = new ArrayList<NXToyTerm>();
                    // The empty result carries the SaveTermsOfAgree tag, the same tag as a
                    // pre-agreement result.
                    termResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                    if (resultListener != null) {
                        resultListener.onResult(termResult);
                    }
                    NXPTermsDialog.this.dismiss();
                }
            };
            // The close is posted 100 ms later on the main looper instead of running inside
            // activityCreated.
            getMainLooperHandler().postDelayed(runnable, 100);
        }
    }

    @Override
    public void onBackPressed() {
        if(isShowingProgressDialog()){
            return;
        }

        // With required terms, back only opens the confirm alert; the cancel is sent only after
        // the user confirms.
        if (isNeedRequiredTerms) {
            showCancelConfirmAlert();
        } else {
            String resultMessage = localeManager.getString(R.string.npres_logincancel);
            // The cancel result is tagged AgreeTerms so the listener can tell it apart from the
            // SaveTermsOfAgree results.
            NXToyResult result = new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), resultMessage, resultMessage);
            result.requestTag = NXToyRequestTag.AgreeTerms.getValue();
            if (resultListener != null) {
                resultListener.onResult(result);
            }
            super.onBackPressed();
        }
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Must be called before the view is created; the list itself is kept, not copied, and this
     * dialog changes its entries.
     */
    public void setAgreeTermsList(List<NXToyTerm> agreeTermsList) {
        this.agreeTermsList = agreeTermsList;
    }

    @Override
    public void onCheckBoxClick(NXToyTerm clickedTerm) {

        /*
         * 약관 동의 정보를 담은 중복되지 않은 약관 리스트(agreeTermsList)에서 현재 클릭된 약관과 비교하여 해당 약관(agreeTerm[0])을 가져온다.
         */
        NXToyTerm agreeTerm[] = {null};
        // The loop does not break, so when several entries share a termID, the last one is used.
        for (NXToyTerm agreeTermInstance : agreeTermsList) {
            if (clickedTerm.termID == agreeTermInstance.termID) {
                agreeTerm[0] = agreeTermInstance;
            }
        }

        /**
         * 가져오지 못 했을 경우 예외 처리.
         */
        if (agreeTerm[0] == null) {
            return;
        }

        /*
         * 클릭 이벤트가 발생한 약관의 동의 정보를 변경한다.
         */
        if (clickedTerm.isAgree == 1) {
            // 1 means agreed and 2 means not agreed, so a click on an agreed term sets 2, and a
            // click on any other state, including 0, sets 1.
            agreeTerm[0].isAgree = 2;
        } else {
            agreeTerm[0].isAgree = 1;
        }

        /*
         * 모든 필수 약관에 대해서 동의 했는지 여부에 따라 시작 버튼의 활성화 상태를 변경한다.
         */
        if (termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            termsView.setLeftButtonEnabled(true);

        } else {
            termsView.setLeftButtonEnabled(false);
        }

        /*
         * 클릭 이벤트가 발생한 약관의 연관약관 리스트가 없다면 바로 메소드 종료
         */
        if(clickedTerm.cTermsID == null || clickedTerm.cTermsID.isEmpty()){
            return;
        }

        /*
         * 연관 약관을 가지고 있는 경우 연관약관의 클릭이벤트를 수정한다.
         */
        Map<Integer, NXPTermsItem>  displayedTermsItemMap = termsView.getTermsItemListToMap();
        // Each displayed linked term is set to 2 and disabled when the clicked term is no longer
        // agreed, and is enabled again when it is; linked IDs that are not displayed are skipped.
        for (Integer cTermID : clickedTerm.cTermsID) {

            if(displayedTermsItemMap.containsKey(cTermID)){

                NXPTermsItem displayedTermsItem = displayedTermsItemMap.get(cTermID);
                NXToyTerm  dpTerm = (NXToyTerm) displayedTermsItem.getTag();

                /**
                 * 클릭이벤트가 발생한 약관이 false 로 변경되었다면 연관약관도 모두 false 로 처리한다.
                 */
                if(agreeTerm[0].isAgree != 1){

                    dpTerm.isAgree = 2;
                    displayedTermsItem.setTermsItemEnabled(false);
                    continue;

                }else{

                    displayedTermsItem.setTermsItemEnabled(true);
                }
            }
        }

    }

    @Override
    public void onShowTerms(String url, int termIndex) {
        termsManager.showTermsDetail(getActivity(), termIndex);

    }

    @Override
    public void onRightButtonClick() {
        // All boxes are checked, then every full-list entry whose termID is displayed gets isAgree
        // 1; entries decided before the dialog opened keep their value.
        termsView.setAllCheckBoxChecked(true);

        Map<Integer, NXToyTerm> displayedTermsMap = termsManager.termsListToTermsMap(displayedTermsList);
        for (NXToyTerm agreeTerm : agreeTermsList) {
            NXToyTerm term = displayedTermsMap.get(agreeTerm.termID);
            if (term != null) {
                agreeTerm.isAgree = 1;
            }
        }

        onAgree();
    }

    @Override
    public void onLeftButtonClick() {
        onAgree();
    }

    private void onAgree() {
        // Progress is shown first so back presses are ignored while the agreement is processed.
        showProgressDialog();

        // If any required term is still unagreed, a toast is shown, the progress is hidden and the
        // dialog stays open.
        if (!termsManager.isAgreeAllRequiredTerms(agreeTermsList)) {
            ToyLog.d("Not Agree to all the required terms");
            NXToastUtil.show(applicationContext, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG);
            dismissProgressDialog();
            return;
        }
        /*
         *   선택 약관 중 체크하지 않은 약관은 미동의(2)로 보낸다.
         */

        for (NXToyTerm agreeTerm : agreeTermsList) {
            // Optional terms still at 0 become 2; required terms are left alone because the check
            // above passed.
            if (agreeTerm.optional == 1) {
                if (agreeTerm.isAgree == 0) {
                    agreeTerm.isAgree = 2;
                }
            }
        }

        // A pre-login agreement returns the edited list directly and skips the save call.
        if (isPreAgreement) {
            if (resultListener != null) {
                NXToyTermResult termResult = new NXToyTermResult();
                termResult.result.terms = agreeTermsList;
                termResult.requestTag = NXToyRequestTag.SaveTermsOfAgree.getValue();
                resultListener.onResult(termResult);
            }
            dismissProgressDialog();
            NXPTermsDialog.this.dismiss();
            return;
        }

        // After a successful save, a toast lists the displayed terms and policies are updated; the
        // listener then gets the save result, not the policy result, and on failure the save
        // result is passed on directly. The dialog closes in both cases.
        termsManager.agree(getActivity(), agreeTermsList, new NPListener() {
            @Override
            public void onResult(final NXToyResult agreeResult) {

                if (agreeResult.errorCode == 0) {

                    termsManager.showToastWithTerms(getActivity(), displayedTermsList);

                    NXPPolicyManager.getInstance().setAllEnabledPolicy(getActivity(), agreeTermsList, displayedTermsList, new NPListener() {

                        @Override
                        public void onResult(NXToyResult result) {
                            if (resultListener != null) {
                                resultListener.onResult(agreeResult);
                            }
                            NXPTermsDialog.this.dismissProgressDialog();
                            NXPTermsDialog.this.dismiss();
                        }
                    });

                } else {
                    if (resultListener != null) {
                        resultListener.onResult(agreeResult);
                    }
                    NXPTermsDialog.this.dismissProgressDialog();
                    NXPTermsDialog.this.dismiss();
                }
            }
        });
    }

    private void showCancelConfirmAlert() {

        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());

        builder.setMessage(localeManager.getString(R.string.npres_term_cancel_confirm_msg))
                .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Clearing the flag makes the second onBackPressed take the cancel branch,
                        // so it reports LOGIN_USER_CANCELED and closes; the negative button only
                        // closes the alert.
                        isNeedRequiredTerms = false;
                        NXPTermsDialog.this.onBackPressed();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.npres_cancel), null);

        builder.create().show();

    }
}
