package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

/**
 * The e-mail screen's first step: the e-mail address and "continue" (layout nxp_email_login_check_view).
 */
public class NXPEmailLoginCheckView extends NXPRelativeLayout {

    private TextView titleTextView;
    private View backButton;
    private View closeButton;
    private NXInputEditView emailInputEditView;
    private Button continueButton;

    public NXPEmailLoginCheckView(Context context) {
        super(context);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        backButton = findViewById(R.id.backBtn);
        closeButton = findViewById(R.id.closeBtn);
        emailInputEditView = (NXInputEditView) findViewById(R.id.etEmailInput);
        emailInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        emailInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInputEditView.setFocus();
        continueButton = (Button) findViewById(R.id.btContinue);
    }

    public void setBackButtonInvisible() {
        backButton.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setEditListener(NXInputEditView.NPTextChangedListener listener) {
        emailInputEditView.setListener(listener);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        emailInputEditView.setEditorActionListener(listener);
    }

    public void setEditHint(String hint) {
        emailInputEditView.setHint(hint);
    }

    public void setIdText(String id) {
        emailInputEditView.setText(id);
    }

    /**
     * The e-mail address typed.
     */
    public String getPasswordText() {
        return emailInputEditView.getText();
    }

    public void setErrorMessage(String message) {
        emailInputEditView.setErrorMessage(message);
    }

    public void setContinueButton(String text, View.OnClickListener listener) {
        continueButton.setText(text);
        continueButton.setOnClickListener(listener);
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
