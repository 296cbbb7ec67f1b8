/*
 * Turns a localized sentence into text with two tappable links, one for the terms of use and one
 * for the privacy policy, each underlined and drawn in black. show() looks up the sentence and
 * both link texts through NXToyLocaleManager, marks each link phrase with makeSpannable, and makes
 * the view visible. Each link tap sets the tapped widget's tag to its link text and passes the
 * widget to the listener from setButtonClickListener. That one listener therefore serves both
 * links by reading the tag.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPTermsPrivacyPolicyView extends NXPRelativeLayout {

    private TextView termsAndPrivacyPolicyTextView;

    private NXToyLocaleManager localeManager;
    private OnClickListener linkClickListener;

    public NXPTermsPrivacyPolicyView(Context context) {
        super(context);
    }

    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        localeManager = NXToyLocaleManager.getInstance(getContext());
        termsAndPrivacyPolicyTextView = findViewById(R.id.tvTermsAndPrivacyPolicyLink);
    }

    public void show() {

        // isShown() is true only when this view and all its ancestors are visible and attached, so
        // an already visible view keeps its existing text and spans.
        if (isShown()) {
            return;
        }

        List<NXPTermsPrivacyPolicyView.NXClickableSpan> spanList = new ArrayList<>();
        final String termsOfUseLinkText = localeManager.getString(R.string.npres_auth_arena_terms_of_use_link);
        final String privacyPolicyLinkText = localeManager.getString(R.string.npres_auth_arena_privacy_policy_link);
        spanList.add(new NXPTermsPrivacyPolicyView.NXClickableSpan(termsOfUseLinkText, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // setButtonClickListener must have been called before any tap, since the listener
                // is used here without a null check.
                widget.setTag(termsOfUseLinkText);
                linkClickListener.onClick(widget);
            }
        }));

        spanList.add(new NXPTermsPrivacyPolicyView.NXClickableSpan(privacyPolicyLinkText, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.setTag(privacyPolicyLinkText);
                linkClickListener.onClick(widget);
            }
        }));

        termsAndPrivacyPolicyTextView.setClickable(true);
        // A transparent highlight hides the colour Android paints behind a pressed link.
        termsAndPrivacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);
        termsAndPrivacyPolicyTextView.setText(makeSpannable(localeManager.getString(R.string.npres_auth_arena_terms_privacy_policy_text), spanList));
        // Without LinkMovementMethod the TextView does not route taps to its ClickableSpans.
        termsAndPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        setVisibility(VISIBLE);
    }

    public void setButtonClickListener(OnClickListener listener){
        linkClickListener = listener;
    }

    /**
     * Each span's content must occur in text, and only its first occurrence is marked. For text
     * "Agree to Terms" and content "Terms", indexOf gives 9 and the end is 14, covering exactly
     * that word. If the content is absent, indexOf returns -1 and setSpan rejects the negative
     * start with an exception.
     */
    public static Spannable makeSpannable(String text, List<NXPTermsPrivacyPolicyView.NXClickableSpan> spanList) {
        Spannable s = new SpannableString(text);

        for (NXPTermsPrivacyPolicyView.NXClickableSpan textSpan : spanList) {

            String textSpanContent = textSpan.getContent();
            int startIndex = text.indexOf(textSpanContent);
            int endIndex = startIndex + textSpanContent.length();

            // With SPAN_INCLUSIVE_EXCLUSIVE, characters inserted at the start of a link join it,
            // while those inserted at its end stay outside.
            s.setSpan(textSpan.getClickableSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * Pairs a phrase to find in the sentence with the ClickableSpan to place over it.
     */
    public static class NXClickableSpan {
        String content;
        ClickableSpan clickableSpan;

        public NXClickableSpan(String content, ClickableSpan clickableSpan) {
            this.content = content;
            this.clickableSpan = clickableSpan;
        }

        public String getContent() {
            return content;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }
}
