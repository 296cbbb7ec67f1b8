/*
 * Fills a simple alert layout with a title, a message and up to two buttons, and routes button
 * taps through one shared click handler to the listeners callers register. initView must run
 * before the setters, since it looks up the child views and attaches the handler. A setter that
 * finds its view missing logs a message or does nothing. Header, footer, scroll and max-height
 * settings have no effect in this layout.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPAlertView extends NXPAlertViewBase {

    private TextView titleTextView;
    private TextView contentsTextView;

    private View headerSeperatorView;

    private Button positiveButton;
    private View.OnClickListener positiveBtnClickListener;

    private Button negativeButton;
    private View.OnClickListener negativeBtnClickListener;

    public NXPAlertView(Context context) {
        super(context);
    }

    public NXPAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gives both buttons the same handler, which tells them apart by id. The buttons are used
     * without a null check, so the layout must define both ids.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.alert_dialog_title);
        contentsTextView = (TextView) findViewById(R.id.alert_text_contents);

        headerSeperatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button) findViewById(R.id.alert_btn_positive);
        positiveButton.setOnClickListener(onSwallowClickListener);
        negativeButton = (Button) findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * Shows or hides the title and its separator line together, using GONE so that they take no
     * space when hidden.
     */
    private void adjustHeaderView(boolean isShow) {
        int visibility;

        if (isShow) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        if (titleTextView != null) {
            titleTextView.setVisibility(visibility);
        }

        if (headerSeperatorView != null) {
            headerSeperatorView.setVisibility(visibility);
        }
    }

    /**
     * A tap on a button whose listener is unset does nothing, and any other id is ignored.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int i = view.getId();
            if (i == R.id.alert_btn_positive) {
                if (positiveBtnClickListener != null)
                    positiveBtnClickListener.onClick(view);

            } else if (i == R.id.alert_btn_negative) {
                if (negativeBtnClickListener != null)
                    negativeBtnClickListener.onClick(view);

            }
        }
    };

    /**
     * Sets the text, then hides the whole title block when NXStringUtil.isNotNull rejects it. For
     * example, a null title removes both the title and the separator.
     */
    @Override
    public void setTitle(String titleText) {
        if (titleTextView == null) {
            ToyLog.d("titleTextview is null");

            return;
        }

        titleTextView.setText(titleText);

        adjustHeaderView(NXStringUtil.isNotNull(titleText));
    }

    @Override
    public void setHeader(String headerText) {
        // Not implements.

    }

    @Override
    public void setMessage(String message) {
        if (contentsTextView != null) {
            contentsTextView.setText(message);
        }
    }

    @Override
    public void setMessageMaxHeight(int dp) {
        // Not implements.
    }

    @Override
    public void setFooter(String footerText) {
        // Not implements.
    }

    @Override
    public void setScrollable(boolean enable)
    {
        // Not implements.
    }

    /**
     * Rejected text leaves the button as it was. Accepted text replaces the label and also makes
     * the button visible.
     */
    @Override
    public void setNegativeButtonText(String text) {
        if (negativeButton == null) {
            ToyLog.d("negativeButton is null");

            return;
        }

        if (NXStringUtil.isNotNull(text)) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored for the shared handler and read at tap time, so it may be set before or after the
     * text.
     */
    @Override
    public void setNegativeButtonClickListener(View.OnClickListener clickListener) {
        negativeBtnClickListener = clickListener;
    }

    /**
     * Unlike the negative button, visibility is left unchanged here, and only accepted text
     * replaces the label.
     */
    @Override
    public void setPositiveButtonText(String text) {
        if (positiveButton == null) {
            ToyLog.d("positiveButton is null");

            return;
        }

        if (NXStringUtil.isNotNull(text)) {
            positiveButton.setText(text);
        }
    }

    /**
     * Read at tap time by the shared handler.
     */
    @Override
    public void setPositiveButtonClickListener(View.OnClickListener clickListener) {
        positiveBtnClickListener = clickListener;
    }
}
