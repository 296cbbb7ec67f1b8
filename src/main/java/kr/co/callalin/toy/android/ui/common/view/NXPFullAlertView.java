/*
 * Binds a full alert layout's title, message, positive, negative and close buttons, and forwards
 * each tap to a listener the caller sets. initView finds the children and hooks one shared click
 * handler onto whichever buttons exist, so a layout that lacks one still works. Header, footer,
 * max-height and scroll settings do nothing here.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPFullAlertView extends NXPAlertViewBase {

    private TextView titleTextView;
    private TextView contentsTextView;

    private Button positiveButton;
    private View.OnClickListener positiveButtonClickListener;

    private Button negativeButton;
    private View.OnClickListener negativeButtonClickListener;

    private View.OnClickListener closeButtonClickListener;

    public NXPFullAlertView(Context context) {
        super(context);
    }

    public NXPFullAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPFullAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each lookup is null-checked, so layouts without some of these ids still work. Buttons that
     * are absent simply never fire.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.title);
        contentsTextView = (TextView) findViewById(R.id.fullAlertViewContentsTextView);

        positiveButton = (Button) findViewById(R.id.fullAlertViewPositiveButton);

        if (positiveButton != null) {
            positiveButton.setOnClickListener(onSwallowClickListener);
        }

        negativeButton = (Button) findViewById(R.id.fullAlertViewNegativeButton);

        if (negativeButton != null) {
            negativeButton.setOnClickListener(onSwallowClickListener);
        }

        View closeButton = findViewById(R.id.closeBtn);

        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Routes each tap by view id to the close, negative or positive listener. If that listener is
     * unset, the tap is ignored.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int viewId = view.getId();

            if (viewId == R.id.closeBtn) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if (viewId == R.id.fullAlertViewNegativeButton) {
                if (negativeButtonClickListener != null) {
                    negativeButtonClickListener.onClick(view);
                }
            } else if (viewId == R.id.fullAlertViewPositiveButton) {
                if (positiveButtonClickListener != null) {
                    positiveButtonClickListener.onClick(view);
                }
            }
        }
    };

    /**
     * The title is never hidden, whatever text it receives.
     */
    @Override
    public void setTitle(String titleText) {
        if (titleTextView != null) {
            titleTextView.setText(titleText);
        }
    }

    @Override
    public void setMessage(String message) {
        if (contentsTextView != null) {
            contentsTextView.setText(message);
        }
    }

    @Override
    public void setFooter(String footerText) {
        // Not implements.
    }

    @Override
    public void setHeader(String headerText) {
        // Not implements.
    }

    @Override
    public void setMessageMaxHeight(int dp) {
        // Not implements.
    }

    /**
     * Applies the text unchecked and makes the button visible, so calling this is what reveals the
     * negative button.
     */
    @Override
    public void setNegativeButtonText(String text) {
        if (negativeButton != null) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setScrollable(boolean enable)
    {
        // Not implements.
    }

    @Override
    public void setNegativeButtonClickListener(View.OnClickListener clickListener) {
        negativeButtonClickListener = clickListener;
    }

    /**
     * Applies the text unchecked and makes the positive button visible, in the same way as the
     * negative one.
     */
    @Override
    public void setPositiveButtonText(String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPositiveButtonClickListener(View.OnClickListener clickListener) {
        positiveButtonClickListener = clickListener;
    }

    /**
     * The close button has no text setter, only this listener, and it is read at tap time.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener clickListener) {
        closeButtonClickListener = clickListener;
    }
}
