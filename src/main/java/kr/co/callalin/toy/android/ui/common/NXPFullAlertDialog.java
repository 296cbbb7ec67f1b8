package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.common.view.NXPFullAlertView;

/**
 * An alert over the whole screen (layout nxp_full_alert_view); its close button cancels it.
 */
public class NXPFullAlertDialog extends NXPAlertDialog {

    protected NXPFullAlertDialog(Activity activity) {
        super(activity);
    }

    public static class FullBuilder extends Builder {

        public FullBuilder(Activity activity) {
            super(activity);
        }

        @Override
        public NXPFullAlertDialog create() {
            final NXPFullAlertDialog dialog = new NXPFullAlertDialog((Activity) context);
            NXPFullAlertView alertView = (NXPFullAlertView) View.inflate(context, R.layout.nxp_full_alert_view, null);
            alertView.setOnCloseButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.bind(alertView, title, message, positiveText, positiveListener, negativeText, negativeListener);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
