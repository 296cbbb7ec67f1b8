/*
 * Builds an alert dialog view with a title, a scrollable header/message/footer area and a positive
 * and a negative button. initView looks up the child views by id and attaches one shared click
 * listener to both buttons. That listener sends each click to whichever listener the caller stored
 * through the button-listener setters. The text setters and setScrollable check their view for
 * null, so calling them before initView has run changes nothing. setMessageMaxHeight measures the
 * message and caps the height of its container.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NPScrollView;
import kr.co.callalin.toy.android.ui.common.NXPAlertViewBase;

public class NXPScrollableAlertView extends NXPAlertViewBase {

    private TextView titleTextView;
    private LinearLayout messageContentsLayout;
    private NPScrollView scrollView;
    private TextView headerTextView;
    private TextView contentsTextView;
    private TextView footerTextView;

    private View headerSeperatorView;

    private Button positiveButton;
    private View.OnClickListener positiveBtnClickListener;

    private Button negativeButton;
    private View.OnClickListener negativeBtnClickListener;

    public NXPScrollableAlertView(Context context) {
        super(context);
    }

    public NXPScrollableAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPScrollableAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.alert_dialog_title);
        messageContentsLayout = (LinearLayout) findViewById(R.id.alert_message_contnets);
        scrollView = (NPScrollView) findViewById(R.id.alert_scroll_view);
        headerTextView = (TextView) findViewById(R.id.alert_text_header);
        contentsTextView = (TextView) findViewById(R.id.alert_text_contents);
        footerTextView = (TextView) findViewById(R.id.alert_text_footer);

        headerSeperatorView = findViewById(R.id.alert_header_line);

        positiveButton = (Button) findViewById(R.id.alert_btn_positive);

        // Both buttons share this listener, and the caller's listeners sit in fields that are read
        // at click time, so they can be replaced later without registering the buttons again.
        positiveButton.setOnClickListener(onSwallowClickListener);

        negativeButton = (Button) findViewById(R.id.alert_btn_negative);
        negativeButton.setOnClickListener(onSwallowClickListener);
    }

    /**
     * Title and separator line are shown or hidden together; GONE rather than INVISIBLE, so the
     * header takes no space when hidden.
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

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            // The click is dispatched by view id; a button whose listener was never set (still
            // null) simply ignores the click.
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

    @Override
    public void setTitle(String titleText) {
        if (titleTextView == null) {
            ToyLog.d("titleTextview is null");

            return;
        }

        titleTextView.setText(titleText);
        // A title that NXStringUtil.isNotNull rejects, such as null, still goes to setText but
        // hides the title and its separator line.
        adjustHeaderView(NXStringUtil.isNotNull(titleText));
    }

    @Override
    public void setHeader(String headerText) {
        if (headerTextView != null) {
            headerTextView.setText(headerText);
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
        if (footerTextView != null) {
            footerTextView.setText(footerText);
        }
    }

    @Override
    public void setMessageMaxHeight(int dp) {
        if (messageContentsLayout == null || contentsTextView == null) return;

        int width = contentsTextView.getWidth();
        // If the text view has been laid out, it is measured at its current width exactly;
        // otherwise width spec 0 (UNSPECIFIED) is used. The height spec is also 0, so the measured
        // height is the full text height.
        contentsTextView.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : 0, 0);

        int maxHeight = NXGraphicUtil.dipToPix(getContext(), dp);
        int contentHeight = contentsTextView.getMeasuredHeight();

        // Example: if dipToPix gives 400 px and the text measures 650, the container becomes
        // MATCH_PARENT by 400 and the rest scrolls. If the text measures 300, the layout params
        // are left untouched, so a cap set earlier stays in place.
        if (contentHeight > maxHeight) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
            messageContentsLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setScrollable(boolean enable)
    {
        if (scrollView == null)
        {
            ToyLog.d("scrollView is null");

            return;
        }

        // Scrolling on or off is handled entirely by NPScrollView.
        scrollView.setScrollEnabled(enable);
    }

    @Override
    public void setNegativeButtonText(String text) {
        if (negativeButton == null) {
            ToyLog.d("negativeButton is null");

            return;
        }

        // The negative button is only made visible when text passes isNotNull; null text leaves
        // both its label and its visibility as they were.
        if (NXStringUtil.isNotNull(text)) {
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setNegativeButtonClickListener(View.OnClickListener clickListener) {
        negativeBtnClickListener = clickListener;
    }

    @Override
    public void setPositiveButtonText(String text) {
        if (positiveButton == null) {
            ToyLog.d("positiveButton is null");

            return;
        }

        // Unlike the negative button, the positive button's visibility is never changed here; only
        // its label is set.
        if (NXStringUtil.isNotNull(text)) {
            positiveButton.setText(text);
        }
    }

    @Override
    public void setPositiveButtonClickListener(View.OnClickListener clickListener) {
        positiveBtnClickListener = clickListener;
    }
}
