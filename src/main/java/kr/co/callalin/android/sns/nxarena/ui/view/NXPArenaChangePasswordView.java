package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.Button;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * A password Arena requires to be reset: the current one, the new one and its confirmation
 * (layout nxp_nexon_arena_change_password_view).
 */
public class NXPArenaChangePasswordView extends NXPArenaViewBase {

    private NXInputEditView currentPasswordInputView;
    private NXInputEditView passwordInputView;
    private NXInputEditView confirmPasswordInputView;
    private Button resetPasswordButton;

    public NXPArenaChangePasswordView(Context context) {
        super(context);
    }

    public NXPArenaChangePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaChangePasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        text(R.id.title, R.string.npres_auth_arena_password_reset_required_title);
        currentPasswordInputView = field(R.id.nexon_arena_change_password_current_edit_text, R.string.nplogin_pw_hint, true);
        passwordInputView = field(R.id.nexon_arena_change_password_new_edit_text, R.string.npres_auth_arena_verify_new_password_hint, true);
        confirmPasswordInputView = field(R.id.nexon_arena_change_password_confirm_edit_text, R.string.npres_auth_arena_verify_new_password_confirm_hint, true);
        resetPasswordButton = (Button) text(R.id.nexon_arena_change_password_reset, R.string.npres_auth_arena_password_reset_required_reset_password);
        text(R.id.nexon_arena_cancel, R.string.npres_auth_arena_cancel);
        enableWhenFilled(resetPasswordButton, currentPasswordInputView, passwordInputView, confirmPasswordInputView);
    }

    public int getCurrentPasswordLength() {
        return currentPasswordInputView.getTextLength();
    }

    public int getPasswordLength() {
        return passwordInputView.getTextLength();
    }

    public int getConfirmPasswordLength() {
        return confirmPasswordInputView.getTextLength();
    }

    public Editable getCurrentPasswordTextEditable() {
        return currentPasswordInputView.getTextEditable();
    }

    public Editable getPasswordTextEditable() {
        return passwordInputView.getTextEditable();
    }

    public Editable getConfirmPasswordTextViewTextEditable() {
        return confirmPasswordInputView.getTextEditable();
    }

    public void setCurrentPasswordErrorMessage(String message) {
        currentPasswordInputView.setErrorMessage(message);
    }

    public void setPasswordErrorMessage(String message) {
        passwordInputView.setErrorMessage(message);
    }

    public void setConfirmPasswordErrorMessage(String message) {
        confirmPasswordInputView.setErrorMessage(message);
    }

    public void clearCurrentPasswordText() {
        currentPasswordInputView.clearText();
    }

    public void clearPasswordText() {
        passwordInputView.clearText();
    }

    public void clearConfirmPasswordText() {
        confirmPasswordInputView.clearText();
    }

    public void setResetPasswordButtonEnabled(boolean enabled) {
        resetPasswordButton.setEnabled(enabled);
    }

    public void setResetPasswordButtonListener(NXClickListener listener) {
        resetPasswordButton.setOnClickListener(listener);
    }
}
