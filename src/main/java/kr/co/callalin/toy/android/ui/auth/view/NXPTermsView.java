/*
 * Builds a terms agreement screen with a title, a description, a scrollable list of NXPTermsItem
 * rows, two agreement buttons and a close button. setTermsList turns each NXToyTerm into a row
 * tagged with that term. For Korea it prefixes the title with a required or optional label, and it
 * disables rows whose parent term is unagreed or missing from the mandatory list. Row checkbox
 * taps and view-terms taps go to separate listeners along with the term, while the buttons share
 * one handler that forwards by view id. termsItemList keeps the rows in insertion order for bulk
 * checking and for lookup by term id.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPTermsView extends NXPLinearLayout {

    private Button leftButton;
    private AppCompatButton rightButton;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageButton closeButton;

    /**
     * Filled only by setTermsList and never cleared, so each call adds more rows both here and to
     * the layout.
     */
    private List<NXPTermsItem> termsItemList;

    private OnClickListener closeButtonClickListener;

    private NXPTermsAgreementButtonClickListener termsAgreementButtonClickListener;
    private NXPTermsAgreementStateChangeListener termsAgreementStateChangeListener;
    private NXPTermsViewContentsButtonClickListener termsViewContentsButtonClickListener;

    public NXPTermsView(Context context) {
        super(context);
    }

    public NXPTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    protected void initView() {
        // The back button is hidden but keeps its space in the layout.
        findViewById(R.id.backBtn).setVisibility(INVISIBLE);
        titleTextView = findViewById(R.id.title);
        titleTextView.setMaxLines(2);
        descriptionTextView = findViewById(R.id.terms_description);
        rightButton = findViewById(R.id.npterms_agree_all);
        rightButton.setOnClickListener(onSwallowClickListener);
        // The right button's text shrinks uniformly from 14sp down to 3sp in 1sp steps to fit its
        // bounds.
        rightButton.setAutoSizeTextTypeUniformWithConfiguration(3,14,1, TypedValue.COMPLEX_UNIT_SP);

        leftButton = findViewById(R.id.npterms_agree_and_start);
        leftButton.setOnClickListener(onSwallowClickListener);
        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);

        termsItemList = new ArrayList<>();
    }

    @SuppressLint("DefaultLocale")
    private NXPTermsItem createTermsItem(final NXToyTerm term, List<NXToyTerm> mandatoryTerms, NXLocale.COUNTRY country){
        Context context = getContext();
        // Inflated with no parent, so setTermsList attaches it afterwards through addView.
        NXPTermsItem termsItem = (NXPTermsItem) View.inflate(context, R.layout.nxp_terms_view_item, null);

        String titleText = term.title;
        // For Korea the label is fetched in Korean whatever the device locale. optional == 1 picks
        // the optional label and any other value picks the required one, giving "(label) title".
        if(country == NXLocale.COUNTRY.Korea){
            int resId = term.optional == 1 ? R.string.npterms_optional : R.string.npterms_required;
            // 약관 문구 앞에 필수/선택을 붙임.
            titleText = String.format("(%s) %s",NXLocalizedString.getText(context, NXLocale.LOCALE.KO_KR.getLocaleCode(), resId), term.title);
        }

        termsItem.setTermsTitle(titleText);
        // The term stored as the tag is what getTermsItemListToMap reads back to key rows by
        // termID.
        termsItem.setTag(term);

        termsItem.setOnCheckBoxClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if(termsAgreementStateChangeListener == null) {
                    return;
                }

                NXPTermsView.this.termsAgreementStateChangeListener.onCheckBoxClick(term);
            }
        });

        termsItem.setOnTermsViewButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                if(termsViewContentsButtonClickListener == null) {
                    return;
                }

                NXPTermsView.this.termsViewContentsButtonClickListener.onShowTerms(term.title, term.termID);
            }
        });

        boolean hasPTerm = false;
        boolean pTermAgreement = false;

        // Looks for the parent term among mandatoryTerms by matching pTermsID against termID, so
        // mandatoryTerms must not be null here.
        for (NXToyTerm pTerm : mandatoryTerms) {
            if (term.pTermsID == pTerm.termID) {
                hasPTerm = true;
                pTermAgreement = pTerm.isAgree == 1;
                break;
            }
        }

        // A row is disabled when its parent was found but isAgree is not 1, or when it names a
        // parent (pTermsID not 0) that is not in the list. For example, pTermsID 5 with no term 5
        // in mandatoryTerms disables the row, while pTermsID 0 with no match leaves it enabled.
        if (hasPTerm) {
            if (!pTermAgreement) {
                termsItem.setTermsItemEnabled(false);
            }
        } else if (term.pTermsID != 0) {
            termsItem.setTermsItemEnabled(false);
        }

        return termsItem;
    }

    public void setOnCloseButtonClickListener(OnClickListener listener){
        closeButtonClickListener = listener;
    }

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener listener) {
        termsAgreementStateChangeListener = listener;
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener listener){
        termsAgreementButtonClickListener = listener;
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener listener) {
        termsViewContentsButtonClickListener = listener;
    }

    private final NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            // With no agreement listener set, every click here is dropped, including the close
            // button's, even if a close listener exists.
            if(termsAgreementButtonClickListener == null){
                ToyLog.d("NXPTermsAgreementButtonClickListener is null");
                return;
            }

            int id = v.getId();
            if(id == R.id.npterms_agree_all){
                termsAgreementButtonClickListener.onRightButtonClick();
            }else if(id == R.id.npterms_agree_and_start){
                termsAgreementButtonClickListener.onLeftButtonClick();
            }else if (id == R.id.closeBtn) {
                if(closeButtonClickListener == null){
                    ToyLog.d("CloseButtonClickListener is null");
                    return;
                }
                closeButtonClickListener.onClick(v);
            }

        }
    };

    /**
     * Builds a fresh map on each call; rows that share a termID collapse to the one added last.
     */
    public Map<Integer, NXPTermsItem> getTermsItemListToMap(){
        Map<Integer, NXPTermsItem> termsItemMap = new HashMap<>();
        for(NXPTermsItem termsItem : termsItemList){
            termsItemMap.put(((NXToyTerm)termsItem.getTag()).termID, termsItem);
        }
        return termsItemMap;
    }

    public void setTermsList(List<NXToyTerm> terms, List<NXToyTerm> mandatoryTerms, NXLocale.COUNTRY country){
        ToyLog.d("setTermsList : " + terms);
        // Null or empty input returns early and leaves terms_layout with whatever visibility it
        // already had.
        if(terms == null || terms.isEmpty()) {
            ToyLog.d("setTermsList is null");
            return;
        }

        LinearLayout termsView = findViewById(R.id.npterms_terms);
        for(NXToyTerm term : terms){
            NXPTermsItem termsItem = createTermsItem(term, mandatoryTerms, country);
            termsView.addView(termsItem);
            termsItemList.add(termsItem);
        }
        NPScrollView termsListScrollView = findViewById(R.id.terms_list_scrollview);
        if(termsListScrollView != null){
            // Scrolling is switched on only once rows have been added.
            termsListScrollView.setScrollEnabled(true);
        }

        findViewById(R.id.terms_layout).setVisibility(VISIBLE);
    }

    public void setTitleText(String text){
        if(titleTextView != null){
            titleTextView.setText(text);
        }
    }

    public void setDescriptionTextView(String text){
        if(descriptionTextView != null){
            descriptionTextView.setText(text);
        }
    }

    public void setCloseButtonVisibility(int visibility){
        if(closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    public void setRightButtonText(String text){
        if(rightButton != null){
            rightButton.setText(text);
        }
    }

    public void setRightButtonEnabled(boolean enabled){
        if(rightButton != null){
            rightButton.setEnabled(enabled);
        }
    }

    public void setLeftButtonText(String text){
        if(leftButton != null){
            leftButton.setText(text);
        }
    }

    public void setLeftButtonEnabled(boolean enabled){
        if(leftButton != null){
            leftButton.setEnabled(enabled);
        }
    }

    /**
     * setCheckBoxChecked ignores the enabled state, so disabled rows are checked too.
     */
    public void setAllCheckBoxChecked(boolean checked){
        for(NXPTermsItem terms : termsItemList){
            terms.setCheckBoxChecked(checked);
        }
    }

    /**
     * Left maps to npterms_agree_and_start and right to npterms_agree_all.
     */
    public interface NXPTermsAgreementButtonClickListener{
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    public interface NXPTermsAgreementStateChangeListener {
        void onCheckBoxClick(NXToyTerm term);
    }

    public interface NXPTermsViewContentsButtonClickListener {
        /**
         * Receives the term's raw title, without the Korea label prefix, together with its id.
         */
        void onShowTerms(String title, int termId);
    }
}
