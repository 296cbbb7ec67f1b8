package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * A row of a list with a title and an arrow that opens what the row names; it keeps its position in the list.
 */
public class NXPSimpleListArrowItem extends LinearLayout {

    private int position = -1;

    public NXPSimpleListArrowItem(Context context) {
        super(context);
    }

    public NXPSimpleListArrowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSimpleListArrowItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView getTextView() {
        return findViewById(R.id.nxp_simple_list_item_text);
    }

    public void setText(String text) {
        getTextView().setText(text);
    }

    public CharSequence getText() {
        return getTextView().getText();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
