package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The code mailed to verify an Arena account, with "resend" (layout nxp_nexon_arena_verify_code_view).
 */
public class NXPArenaVerificationCodeView extends NXPArenaViewBase {

    private NXRightClickableEditTextView codeInputView;
    private Button verifyButton;

    public NXPArenaVerificationCodeView(Context context) {
        super(context);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        text(R.id.title, R.string.npres_auth_arena_verify);
        codeInputView = field(R.id.nexon_arena_verify_code_edit_text, R.string.npres_auth_arena_verify_code_hint, false);
        codeInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInputView.setRightButtonText(getLocalizedString(R.string.npres_auth_arena_reset_password_resend));
        verifyButton = (Button) text(R.id.nexon_arena_verify_code_button, R.string.npres_auth_arena_verify);
        text(R.id.nexon_arena_cancel, R.string.npres_auth_arena_cancel);
        enableWhenFilled(verifyButton, codeInputView);
    }

    public String getVerificationCodeText() {
        return codeInputView.getText();
    }

    public void setCodeErrorMessage(String message) {
        codeInputView.setErrorMessage(message);
    }

    public void clearCode() {
        codeInputView.clearText();
    }

    public void setVerifyButtonEnabled(boolean enabled) {
        verifyButton.setEnabled(enabled);
    }

    public void setVerifyCodeButtonListener(NXClickListener listener) {
        verifyButton.setOnClickListener(listener);
    }

    public void setResendButtonListener(NXClickListener listener) {
        codeInputView.setRightButtonListener(listener);
    }
}
