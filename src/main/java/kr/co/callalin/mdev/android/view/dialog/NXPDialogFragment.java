package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;

import com.callalin.core.toylog.ToyLog;

/**
 * A DialogFragment of the framework whose theme comes from its "android:theme" argument, shown by
 * {@link #showDialog(Activity, String)}; the Back key of its dialog calls {@link #onBackPressed()}.
 */
public class NXPDialogFragment extends DialogFragment {

    public static final String KEY_THEME = "android:theme";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(KEY_THEME)) {
            setStyle(STYLE_NO_TITLE, arguments.getInt(KEY_THEME));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                NXPDialogFragment.this.onBackPressed();
            }
        };
    }

    /**
     * Back key (or a close button): dismisses the dialog.
     */
    public void onBackPressed() {
        dismiss();
    }

    public void showDialog(Activity activity, String tag) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            ToyLog.d("showDialog(). activity is not running. tag:" + tag);
            return;
        }

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public boolean isLandscape() {
        Activity activity = getActivity();
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
