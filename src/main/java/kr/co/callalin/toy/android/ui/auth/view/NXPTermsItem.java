/*
 * Wraps one terms row made of a checkbox, a title and a button for viewing the full text, each
 * found by id in initView. Callers attach click listeners to the checkbox and the view button, set
 * the title and checked state, adjust the bottom margin, and enable or disable the row. Each
 * setter except the enable toggle skips its work when its target view was not found.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPTermsItem extends NXPLinearLayout {

    private CheckBox checkBoxButton;
    private TextView termsTitleTextView;
    private Button viewTermsButton;

    private LinearLayout termsItemLinearLayout;

    public NXPTermsItem(Context context) {
        super(context);
    }

    public NXPTermsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        termsItemLinearLayout = findViewById(R.id.npterms_item);
        termsTitleTextView = findViewById(R.id.npterms_item_title);
        viewTermsButton = findViewById(R.id.npterms_item_view);
        checkBoxButton = findViewById(R.id.npterms_item_checkbox);

    }

    public void setOnCheckBoxClickListener(OnClickListener listener){
        if(checkBoxButton != null){
            checkBoxButton.setOnClickListener(listener);
        }
    }

    public void setOnTermsViewButtonClickListener(OnClickListener listener){
        if(viewTermsButton != null){
            viewTermsButton.setOnClickListener(listener);
        }
    }

    public void setTermsTitle(String title){
        if(termsTitleTextView != null) {
            termsTitleTextView.setText(title);
        }
    }

    public void setCheckBoxChecked(boolean checked){
        if(checkBoxButton != null){
            checkBoxButton.setChecked(checked);
        }
    }

    /**
     * Requires the row layout's params to be LinearLayout.LayoutParams, as given by a LinearLayout
     * parent. The params are reassigned so the new margin takes effect on the next layout pass.
     */
    public void setLayoutMarginBottom(int bottomMargin){
        if(termsItemLinearLayout != null){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)termsItemLinearLayout.getLayoutParams();
            params.bottomMargin = bottomMargin;
            termsItemLinearLayout.setLayoutParams(params);
        }
    }

    /**
     * Disabling blocks the checkbox, greys the title and clears any check. Enabling restores the
     * black title colour and a clickable checkbox but leaves the box unchecked. Unlike the other
     * setters this one has no null guards, so both views must exist.
     */
    public void setTermsItemEnabled(boolean enabled) {
        checkBoxButton.setEnabled(enabled);
        if(enabled) {
            termsTitleTextView.setTextColor(NXResourcesUtil.getColorByResId(getContext(), R.color.nxp_color_black_normal));
        } else {
            termsTitleTextView.setTextColor(Color.GRAY);
            setCheckBoxChecked(false);
        }
    }
}
