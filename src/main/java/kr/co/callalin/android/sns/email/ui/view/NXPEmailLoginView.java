/*
 * Builds an email-login screen from an inflated layout: initView finds the title, close and back
 * buttons, email label, password field, login button and forgot link, and sets up the password
 * field once. Every other method forwards text, state or a listener to one of those cached views.
 * Because the fields are filled only by initView, the setters do nothing until it has run, and
 * also when a view id is missing from the layout. In the same cases the getters return an empty
 * string or null.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginView extends NXPRelativeLayout {

    /**
     * Each view field stays null until initView runs and stays null if its id is absent from the
     * layout, which is why every public method null-checks its field first.
     */
    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailIDTextView;
    private Button loginButton;
    private TextView forgotButton;
    /**
     * Project input widget that holds the password text, its error message, hint and listeners; it
     * is the only field the getters read.
     */
    private NXInputEditView passwordInputEditText;

    public NXPEmailLoginView(Context context) {
        super(context);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // findViewById returns null for an absent id, which the null checks absorb, but a view of
        // a different type under the same id throws ClassCastException on these casts.
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        passwordInputEditText = (NXInputEditView) findViewById(R.id.etPasswordInput);
        // force ASCII, no extract UI, "done" action
        passwordInputEditText.setImeOption(-1879048186);
        // The password field is configured here, right after lookup, so its IME options, password
        // input type, transformation and initial focus apply once, before any setter is called.
        passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();
        loginButton = (Button) findViewById(R.id.btLogin);
        forgotButton = (TextView) findViewById(R.id.forgot_btn);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener){
        if(closeButton != null){
            closeButton.setOnClickListener(listener);
        }
    }

    public void setOnBackButtonClickListener(View.OnClickListener listener){
        if(backButton != null){
            backButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String title){
        if(titleTextView != null){
            titleTextView.setText(title);
        }
    }

    public void setIdText(String id){
        if(emailIDTextView != null){
            emailIDTextView.setText(id);
        }
    }

    public void setPasswordText(String password){
        if(passwordInputEditText != null){
            passwordInputEditText.setText(password);
        }
    }

    /**
     * Returns "" rather than null when the field is missing, so callers can test length or
     * emptiness directly.
     */
    public String getPasswordText(){
        if(passwordInputEditText != null){
            return passwordInputEditText.getText();
        }
        return "";
    }

    /**
     * Unlike getPasswordText, this returns null when the field is missing, so callers must
     * null-check the Editable.
     */
    public Editable getPasswordTextEditable(){
        if(passwordInputEditText != null){
            return passwordInputEditText.getTextEditable();
        }
        return null;
    }

    /**
     * The error is shown on the password widget itself; there is no separate error view in this
     * layout.
     */
    public void setErrorMessage(String msg){
        if(passwordInputEditText != null){
            passwordInputEditText.setErrorMessage(msg);
        }
    }

    public void setEditHint(String hint){
        if(passwordInputEditText != null){
            passwordInputEditText.setHint(hint);
        }
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener){
        if(passwordInputEditText != null){
            passwordInputEditText.setListener(listener);
        }
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener){
        if(passwordInputEditText != null){
            passwordInputEditText.setEditorActionListener(listener);
        }
    }

    /**
     * Title and click listener are always set together; passing a null listener removes click
     * handling from the button.
     */
    public void setLoginButton(String title, View.OnClickListener listener){
        if(loginButton != null){
            loginButton.setText(title);
            loginButton.setOnClickListener(listener);
        }
    }

    public void setForgotButton(String title, View.OnClickListener listener){
        if(forgotButton != null){
            forgotButton.setText(title);
            forgotButton.setOnClickListener(listener);
        }
    }

    /**
     * Changes only the enabled state, so it can be toggled repeatedly without resetting the title
     * or listener set by setLoginButton.
     */
    public void setLoginButtonEnabled(boolean enabled){
        if(loginButton != null){
            loginButton.setEnabled(enabled);
        }
    }
}
