package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * What the Arena screens share: the title bar's back and close buttons, a cancel text, input fields in the
 * SDK's locale, and a main button enabled only while every field holds text.
 */
abstract class NXPArenaViewBase extends NXPRelativeLayout {

    private NXInputEditView[] requiredFields = new NXInputEditView[0];
    private Button mainButton;

    NXPArenaViewBase(Context context) {
        super(context);
    }

    NXPArenaViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    NXPArenaViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected String getLocalizedString(int resId) {
        return NXLocalizedString.getText(getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    protected TextView text(int id, int resId) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(getLocalizedString(resId));
        return textView;
    }

    protected <T extends NXInputEditView> T field(int id, int hintResId, boolean password) {
        @SuppressWarnings("unchecked")
        T field = (T) findViewById(id);
        field.setHint(getLocalizedString(hintResId));
        field.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        field.setInputType(password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (password) {
            field.setTransformationMethod();
        }
        return field;
    }

    /**
     * The button is enabled while each field holds text; typing clears the field's error message.
     */
    protected void enableWhenFilled(Button button, NXInputEditView... fields) {
        mainButton = button;
        requiredFields = fields;
        for (final NXInputEditView field : fields) {
            field.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    field.setErrorMessage("");
                    updateMainButton();
                }
            });
        }
    }

    private void updateMainButton() {
        boolean filled = true;
        for (NXInputEditView field : requiredFields) {
            filled &= field.getTextLength() > 0;
        }
        mainButton.setEnabled(filled);
    }

    public void setCloseButtonListener(NXClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    public void setBackButtonListener(NXClickListener listener) {
        findViewById(R.id.backBtn).setOnClickListener(listener);
    }

    public void setCancelButtonListener(NXClickListener listener) {
        findViewById(R.id.nexon_arena_cancel).setOnClickListener(listener);
    }

}
