package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.Button;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The Arena login screen: id (an e-mail) and password (layout nxp_nexon_arena_login_view).
 */
public class NXPArenaLoginView extends NXPArenaViewBase {

    private NXInputEditView idInputView;
    private NXInputEditView passwordInputView;
    private Button loginButton;

    public NXPArenaLoginView(Context context) {
        super(context);
    }

    public NXPArenaLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        text(R.id.title, R.string.nplogin_login);
        text(R.id.nexon_arena_login_description, R.string.npres_auth_arena_login_description);
        idInputView = field(R.id.nexon_arena_login_id_edit_text, R.string.nplogin_id_hint, false);
        passwordInputView = field(R.id.nexon_arena_login_password_edit_text, R.string.nplogin_pw_hint, true);
        loginButton = (Button) text(R.id.nexon_arena_login_button, R.string.nplogin_login);
        text(R.id.nexon_arena_login_create_account, R.string.nxjoin_email_btn);
        text(R.id.nexon_arena_login_forgot_password, R.string.nplogin_searchpw_btn);
        enableWhenFilled(loginButton, idInputView, passwordInputView);
    }

    public void setIdText(String id) {
        idInputView.setText(id);
    }

    public String getIdText() {
        return idInputView.getText();
    }

    public Editable getPasswordTextEditable() {
        return passwordInputView.getTextEditable();
    }

    public void clearPasswordText() {
        passwordInputView.clearText();
    }

    public void setIdErrorMessage(String message) {
        idInputView.setErrorMessage(message);
    }

    public void setPasswordErrorMessage(String message) {
        passwordInputView.setErrorMessage(message);
    }

    public void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    public void setLoginButtonListener(NXClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

    public void setCreateAccountButtonListener(NXClickListener listener) {
        findViewById(R.id.nexon_arena_login_create_account).setOnClickListener(listener);
    }

    public void setForgotPasswordButtonListener(NXClickListener listener) {
        findViewById(R.id.nexon_arena_login_forgot_password).setOnClickListener(listener);
    }
}
