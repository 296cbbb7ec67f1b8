package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The authentication page Nexon.com's join page opens (nxp://authpopup): its address, posted with its parameters.
 */
public class NPNXComSignUpUserAuthWebDialog extends NPNXComWebDialog {

    private static final String KEY_URL = "url";
    private static final String KEY_POST_DATA = "postData";

    public static NPNXComSignUpUserAuthWebDialog newInstance(Activity activity, String session, String url, String postData) {
        NPNXComSignUpUserAuthWebDialog dialog = new NPNXComSignUpUserAuthWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        args.putString(KEY_URL, url);
        args.putString(KEY_POST_DATA, postData);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        View view = super.createView();
        initNXJoinAuth(getArguments().getString(KEY_URL), getArguments().getString(KEY_POST_DATA));
        return view;
    }
}
