package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * A row of a list with a title and a switch; it tells its listener the row's position when the switch changes.
 */
public class NXPSimpleListSwitchItem extends LinearLayout {

    public interface CheckedChangedListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

    private int position = -1;
    private CheckedChangedListener checkedChangedListener;
    private boolean settingChecked;

    public NXPSimpleListSwitchItem(Context context) {
        super(context);
    }

    public NXPSimpleListSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListSwitchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView getTextView() {
        return findViewById(R.id.nxp_simple_list_item_text);
    }

    private CompoundButton getSwitch() {
        return findViewById(R.id.nxp_simple_list_item_switch);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only the user's change is told, not the list's own setChecked
                if (!settingChecked && checkedChangedListener != null) {
                    checkedChangedListener.onCheckedChanged(buttonView, isChecked, position);
                }
            }
        });
    }

    public void setText(String text) {
        getTextView().setText(text);
    }

    public void setChecked(boolean checked) {
        settingChecked = true;
        getSwitch().setChecked(checked);
        settingChecked = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        getSwitch().setEnabled(enabled);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnCheckedChangeListener(CheckedChangedListener listener) {
        this.checkedChangedListener = listener;
    }
}
