package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginResetPasswordView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * After the reset mail was sent: the address, and "log in", which goes back to the login screen as Back does.
 */
public class NPEmailResetPasswordSuccessDialog extends NPEmailResetPasswordDialog {

    public static NPEmailResetPasswordSuccessDialog newInstance(Activity activity, String emailId, String strSession) {
        NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();
        Bundle data = new Bundle();
        data.putInt("android:theme", getToyDefaultTheme(activity));
        data.putString(KEY_EMAIL_ID, emailId);
        data.putString(KEY_SESSION, strSession);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public View createView() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPEmailLoginResetPasswordView view = (NXPEmailLoginResetPasswordView) super.createView();
        view.setTitle(localeManager.getString(R.string.np_email_reset_password_sent_msg));
        view.setResetPasswordButton(localeManager.getString(R.string.np_btn_login), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        view.setResetPasswordButtonEnabled(true);
        return view;
    }
}
