package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * An input field with a button at its right (e.g. "resend" beside a code).
 */
public class NXRightClickableEditTextView extends NXInputEditView {

    private Button rightButton;

    public NXRightClickableEditTextView(Context context) {
        this(context, null);
    }

    public NXRightClickableEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NXRightClickableEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rightButton = new Button(context);
        inputRow.addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFilter(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
