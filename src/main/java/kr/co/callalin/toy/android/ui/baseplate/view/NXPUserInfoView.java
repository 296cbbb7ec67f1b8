/*
 * Header view showing a title, a styled user name, a login-type icon, a close button and an
 * unregister button. initView finds each child by id, and every setter skips its work when that
 * child was not found.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPUserInfoView extends NXPLinearLayout {

    private TextView titleTextView;
    private TextView userNameTextView;
    private ImageView loginTypeImageView;
    private ImageButton closeButton;
    private Button nexonUnregisterButton;

    public NXPUserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NXPUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPUserInfoView(Context context) {
        super(context);
    }

    /**
     * The back button is hidden but keeps its space, as in the plate grid header.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title);
        closeButton = (ImageButton)findViewById(R.id.closeBtn);

        View backButon = findViewById(R.id.backBtn);
        if (backButon != null)
            backButon.setVisibility(INVISIBLE);

        userNameTextView = (TextView)findViewById(R.id.login_text);
        loginTypeImageView = (ImageView)findViewById(R.id.login_type_icon);
        nexonUnregisterButton = (Button)findViewById(R.id.nexon_unregister_button);
    }

    /**
     * The listener is attached straight to the button, not stored. A call made while closeButton
     * is null is dropped rather than applied later.
     */
    public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
        if(closeButton != null)
            closeButton.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        if(titleTextView != null)
            titleTextView.setText(title);
    }

    /**
     * A Spannable is passed so any styling spans the caller built are kept.
     */
    public void setUserNameText(Spannable spannable) {
        if(userNameTextView != null)
            userNameTextView.setText(spannable);
    }

    /**
     * A result of -1 is skipped, leaving whatever image the view already shows.
     */
    public void setLoginTypeIcon(int loginType) {
        if(loginTypeImageView != null) {
            final int loginTypeIconRes = NPLoginUIUtil.loginIconType(loginType);

            if(loginTypeIconRes  != -1)
                loginTypeImageView.setImageResource(loginTypeIconRes);
        }
    }

    /**
     * Shows the button, sets its label and attaches the listener in a single call. Nothing in this
     * class hides the button again afterwards.
     */
    public void setOnNexonUnregisterButton(String text, OnClickListener onClickListener) {
        if(null != nexonUnregisterButton) {
            nexonUnregisterButton.setVisibility(VISIBLE);
            nexonUnregisterButton.setText(text);
            nexonUnregisterButton.setOnClickListener(onClickListener);
        }
    }
}
