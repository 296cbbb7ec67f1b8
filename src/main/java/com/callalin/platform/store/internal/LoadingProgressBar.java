package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner shown over the game while a billing job runs. One at a time; the user can't dismiss it.
 */
public final class LoadingProgressBar {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Dialog dialog;

    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                    return;
                }
                Dialog progress = new Dialog(activity);
                progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progress.setContentView(new ProgressBar(activity));
                progress.setCancelable(false);
                if (progress.getWindow() != null) {
                    progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                progress.show();
                dialog = progress;
            }
        });
    }

    public static void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
            }
        });
    }
}
