/*
 * A base dialog fragment that builds a full-screen dialog only when the host activity is alive and
 * there is no saved state. Otherwise it turns off dialog mode, skips building the view and
 * dismisses itself in onActivityCreated. Subclasses supply the content through createView and may
 * hook activityCreated. onCreateDialog fills the application context and the loading dialog, which
 * subclasses and the progress helpers read afterwards. dismiss goes to a delegate when one is set,
 * and otherwise removes the fragment with state loss allowed.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NXPDialogFragment {
    public static final String TAG = "NPDialogBase";
    /**
     * Created on first use by getMainLooperHandler and reused afterwards.
     */
    private Handler handler;
    protected Context applicationContext;
    /**
     * Stays null until onCreateDialog gets past its early return, so each progress helper checks
     * for null first.
     */
    protected NPLoadingDialog progressDialog;

    /**
     * When set, dismiss() hands the whole dismissal to this delegate instead of removing this
     * fragment.
     */
    private NPDialogDismissDelegate dismissDelegate;

    public interface NPDialogDismissDelegate {
        /**
         * delegate dismiss function to dialogfragment parent
         */
        public void dismiss();
    }

    /**
     * set dismiss delegate
     * @param delegate delegate instance
     */
    public void setDismissDelegate(NPDialogDismissDelegate delegate) {
        this.dismissDelegate = delegate;
    }

    /**
     * create view of dialog fragment
     * @return inflated view
     */
    public abstract View createView();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ToyLog.d("onCreateDialog(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        // A restored instance or a dead activity gets no dialog: showsDialog is turned off and
        // null is returned, so getDialog() stays null for the checks in onCreateView and
        // onActivityCreated.
        if (savedInstanceState != null || isNotRunningActivity()) {
            setShowsDialog(false);
            return null;
        }

        Activity activity = getActivity();
        // These fields are set before super creates the dialog, so a subclass's createView can
        // already use applicationContext and progressDialog.
        applicationContext = activity.getApplicationContext();
        progressDialog = new NPLoadingDialog(activity);
        NPAccount.getInstance(activity);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A dialog with no window is still returned, just without the hardware acceleration flag.
        if (null == window) {
            return dialog;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToyLog.d("onCreateView(). saved Instance State : " + savedInstanceState + ", child class : " + this);

        // A null dialog means onCreateDialog bailed out, so the subclass view is never inflated.
        if (getDialog() == null) {
            return null;
        }

        return createView();
    }

    /**
     * dismiss when no dialog was created, otherwise call activityCreated()
     * @param savedInstanceState saved instance
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removes the dialog-less fragment, so activityCreated runs only for instances that really
        // have a dialog.
        if (getDialog() == null) {
            dismiss();
            return;
        }

        activityCreated();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the full width and height each time the fragment
            // starts.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The activity may have started finishing after the dialog was created, so the dialog is
        // closed here in that case.
        if (isNotRunningActivity() && dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * after activity created
     */
    protected void activityCreated() {

    }

    /**
     * show progress dialog
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            ToyLog.d("progressDialog is null.");
            return;
        }

        // This guard prevents a second show. Calls made before the dialog exists only log.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * dismiss progress dialog
     */
    protected void dismissProgressDialog() {
        if (progressDialog == null) {
            ToyLog.d("progressDialog is null.");
            return;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * return progress dialog is showing
     * @return progress dialog is showing
     */
    protected boolean isShowingProgressDialog() {
        if (progressDialog == null) {
            return false;
        }
        return progressDialog.isShowing();
    }

    /**
     * get main looper handler
     * @return main looper handler
     */
    protected Handler getMainLooperHandler() {
        if (handler == null) {
            // The handler is bound to the main looper, so anything posted to it runs on the UI
            // thread whatever thread posts it.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * execute runnable as ui thread
     * @param runnable runnable Runnable instance
     */
    protected void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and finishes before this returns; from any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }

        getMainLooperHandler().post(runnable);
    }

    /**
     * return activity is not running
     * @return activity is missing, finishing or destroyed
     */
    protected boolean isNotRunningActivity() {
        Activity activity = getActivity();

        if (activity == null) {
            return true;
        }

        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
        // only isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            return activity.isFinishing();
        }
    }
    
    /**
     * return activity is running
     * @return activity is running
     */
    protected boolean isRunningActivity() {
        return !isNotRunningActivity();
    }

    /**
     * return default theme id
     * @param activity activity
     * @return theme id
     */
    public static int getToyDefaultTheme(Activity activity) {
        // Masks the host window flags with FLAG_FULLSCREEN. For example, a fullscreen activity
        // yields ToyDialogThemeFullScreen, so the dialog matches the host's fullscreen state.
        boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;

        if (isFullscreen) {
            return R.style.ToyDialogThemeFullScreen;
        } else {
            return R.style.ToyDialogTheme;
        }
    }

    @Override
    public void dismiss() {
        if (dismissDelegate != null) {
            dismissDelegate.dismiss();
        } else {
            // dismissAllowingStateLoss still goes through when the activity has already saved its
            // state, where a plain dismiss would throw.
            super.dismissAllowingStateLoss();
        }
    }
}
