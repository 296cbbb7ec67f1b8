package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Nexon.com's page to find a forgotten id (mode 0) or password (mode 1).
 */
public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {

    private static final String KEY_MODE = "mode";

    public static NPNXComSearchIDPWDialog newInstance(Activity activity, String session, int mode) {
        NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        args.putInt(KEY_MODE, mode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        if (getArguments().getInt(KEY_MODE) == 0) {
            initSearchID();
        } else {
            initSearchPW();
        }
        return view;
    }
}
