package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The hidden field the second password's digits are typed in: it tells its listeners the back key (which the
 * keyboard would otherwise take) and the enter key.
 */
public class NXPPasswordEditText extends EditText {

    public interface OnBackPressListener {
        void onBackPress();
    }

    public interface OnEnterKeyEventListener {
        void onEnterKeyEvent();
    }

    private OnBackPressListener onBackPressListener;
    private OnEnterKeyEventListener onEnterKeyEventListener;

    public NXPPasswordEditText(Context context) {
        super(context);
    }

    public NXPPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        this.onBackPressListener = listener;
    }

    public void setOnEnterKeyEventListener(OnEnterKeyEventListener listener) {
        this.onEnterKeyEventListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackPressListener != null) {
            onBackPressListener.onBackPress();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && onEnterKeyEventListener != null) {
            onEnterKeyEventListener.onEnterKeyEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
