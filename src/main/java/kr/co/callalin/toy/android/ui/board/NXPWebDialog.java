package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * The web screen of an NXPWebInfo: full screen, or with its title in a title bar. The pages' schemes go to the
 * listeners set by setSchemeActions; closing it answers the close listener ("web", CloseWeb).
 */
public class NXPWebDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NXPWebDialog";

    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPWebDialog dialog = new NXPWebDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return webInfo.isFullScreen() ? R.layout.nxp_common_web : R.layout.nxp_titlebar_web;
    }
}
