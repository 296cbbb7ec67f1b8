package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Forgotten password: the account's e-mail, to mail it a code (layout nxp_nexon_arena_send_code_view).
 */
public class NXPArenaSendCodeView extends NXPArenaViewBase {

    private NXInputEditView idInputView;
    private Button sendCodeButton;

    public NXPArenaSendCodeView(Context context) {
        super(context);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        text(R.id.title, R.string.npres_auth_arena_reset_password_title);
        idInputView = field(R.id.nexon_arena_send_code_id_edit_text, R.string.nplogin_id_hint, false);
        sendCodeButton = (Button) text(R.id.nexon_arena_send_code_button, R.string.np_btn_continue);
        text(R.id.nexon_arena_cancel, R.string.npres_auth_arena_cancel);
        enableWhenFilled(sendCodeButton, idInputView);
    }

    public String getIdText() {
        return idInputView.getText();
    }

    public void setIdErrorMessage(String message) {
        idInputView.setErrorMessage(message);
    }

    public void setSendVerificationCodeButtonEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }

    public void setSendCodeButtonListener(NXClickListener listener) {
        sendCodeButton.setOnClickListener(listener);
    }
}
