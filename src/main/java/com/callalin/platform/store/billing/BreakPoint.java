/*
 * Debug gate that can pause a billing flow at a named transaction state. Unless skipped, it shows
 * a dialog on the main thread over the debug Activity held by NexonStore and asks whether to
 * continue. The answer comes back through ActionCallback: a null error to proceed, or
 * BillingInvalidTransactionStateError to stop. With no debug Activity available, the flow
 * continues unprompted.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.NexonStore;

public class BreakPoint {
    public static void checkContinue(String transactionState, boolean skip, ActionCallback callback) {
        // A skip continues synchronously on the caller's thread; every other path answers later on
        // the main thread.
        if (skip) {
            if (callback != null) {
                callback.onContinued(null);
            }
            return;
        }

        // Posted to the main looper because Android dialogs must be built and shown on the UI
        // thread. The Activity is looked up when the task runs, so one cleared in the meantime
        // also counts as absent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = NexonStore.getActivityForDebug();
                if (activity == null) {
                    if (callback != null) {
                        callback.onContinued(null);
                    }
                    return;
                }

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(transactionState)
                        .setMessage("Continue?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onContinued(null);
                                }
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    Error error = Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError);
                                    callback.onContinued(error);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (callback != null) {
                                    Error error = Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError);
                                    callback.onContinued(error);
                                }
                            }
                        })
                        .create();

                // Outside taps are ignored, so the dialog only closes through YES, NO or the back
                // key, and back cancels and stops the flow just like NO.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * A null error means continue; a non-null one means the user declined this state.
     */
    interface ActionCallback {
        void onContinued(Error error);
    }
}
