package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

/**
 * The e-mail password reset screen: the address and "reset password" (layout nxp_email_login_reset_passwd_view).
 */
public class NXPEmailLoginResetPasswordView extends NXPRelativeLayout {

    private TextView titleTextView;
    private TextView emailTextView;
    private Button resetPasswordButton;

    public NXPEmailLoginResetPasswordView(Context context) {
        super(context);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginResetPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        emailTextView = (TextView) findViewById(R.id.tvEmail);
        resetPasswordButton = (Button) findViewById(R.id.btResetPassword);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setEmail(String email) {
        emailTextView.setText(email);
    }

    public void setResetPasswordButton(String text, View.OnClickListener listener) {
        resetPasswordButton.setText(text);
        resetPasswordButton.setOnClickListener(listener);
    }

    public void setResetPasswordButtonEnabled(boolean enabled) {
        resetPasswordButton.setEnabled(enabled);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.backBtn).setOnClickListener(listener);
    }
}
