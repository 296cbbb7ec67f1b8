package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginView;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Sign-up of an e-mail that has no account yet: the password the user chooses here signs in, and the platform
 * makes the account at that first sign-in. It is the login screen without "reset password".
 */
public class NPEmailSignUpDialog extends NPEmailLoginDialog {

    public static NPEmailSignUpDialog newInstance(Activity activity, String emailId, String strSession) {
        NPEmailSignUpDialog dialog = new NPEmailSignUpDialog();
        Bundle data = new Bundle();
        data.putInt("android:theme", getToyDefaultTheme(activity));
        data.putString(KEY_EMAIL_ID, emailId);
        data.putString(KEY_SESSION, strSession);
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public View createView() {
        NXPEmailLoginView emailLoginView = (NXPEmailLoginView) super.createView();
        emailLoginView.setTitle(NXToyLocaleManager.getInstance(applicationContext).getString(R.string.nxjoin_email_btn));
        emailLoginView.setForgotButton("", null);
        return emailLoginView;
    }
}
