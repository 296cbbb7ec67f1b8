package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;

import kr.co.callalin.mdev.android.view.NXProgressDialog;

/**
 * The loading spinner of the SDK's screens.
 */
public class NPLoadingDialog extends NXProgressDialog {

    public NPLoadingDialog(Activity activity) {
        super(activity);
    }
}
