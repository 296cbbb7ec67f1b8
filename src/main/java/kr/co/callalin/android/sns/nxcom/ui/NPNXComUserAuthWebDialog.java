package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Nexon.com's real-name authentication page, opened with the encrypted user (appcrypt) the server gave.
 */
public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {

    public static NPNXComUserAuthWebDialog newInstance(Activity activity, String appCrypt, String session) {
        NPNXComUserAuthWebDialog dialog = new NPNXComUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        args.putString(KEY_APPCRYPT, appCrypt);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        initNXAuth();
        return view;
    }
}
