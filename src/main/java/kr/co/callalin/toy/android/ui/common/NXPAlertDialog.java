package kr.co.callalin.toy.android.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.callalin.npaccount.R;

/**
 * The SDK's alert: a title, a message and up to two buttons (layout nxp_alert_view). A button calls its
 * listener, then closes the alert.
 */
public class NXPAlertDialog extends Dialog {

    protected NXPAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Sets the alert's texts and buttons on its root view.
     */
    protected void bind(NXPAlertViewBase alertView, String title, String message, String positiveText,
                        View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        alertView.setTitle(title);
        alertView.setMessage(message);
        alertView.setPositiveButtonText(positiveText);
        alertView.setPositiveButtonClickListener(dismissAfter(positiveListener));
        alertView.setNegativeButtonText(negativeText);
        alertView.setNegativeButtonClickListener(dismissAfter(negativeListener));
        setContentView(alertView);
    }

    private View.OnClickListener dismissAfter(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        };
    }

    public static class Builder {
        protected final Context context;
        protected String title;
        protected String message;
        protected String positiveText;
        protected View.OnClickListener positiveListener;
        protected String negativeText;
        protected View.OnClickListener negativeListener;
        protected boolean cancelable = true;
        protected DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public NXPAlertDialog create() {
            NXPAlertDialog dialog = new NXPAlertDialog(context);
            NXPAlertViewBase alertView = (NXPAlertViewBase) View.inflate(context, R.layout.nxp_alert_view, null);
            dialog.bind(alertView, title, message, positiveText, positiveListener, negativeText, negativeListener);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public NXPAlertDialog show() {
            NXPAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
