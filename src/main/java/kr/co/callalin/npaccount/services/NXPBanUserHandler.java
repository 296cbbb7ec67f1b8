/*
 * Decides whether a login or auth result needs a ban notice, then passes the result on. onResult
 * compares the error code with the banned-user code and reads the shared ban-dialog preference.
 * When both hold, it shows a confirm popup on the UI thread; otherwise it forwards at once. The
 * popup forwards only after the user confirms or cancels it, or at once if the activity is no
 * longer running. Forwarding goes through dispatchResult, which releases the activity and
 * listeners.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Acts as an NPListener itself, so it can sit in front of another listener or report to an
 * NXPBanUserCallback.
 */
public class NXPBanUserHandler implements NPListener {
    /**
     * Fired once the popup ends, whether by the confirm button, by cancelling, or by skipping the
     * popup because the activity is not running.
     */
    interface PopupCallback {
        void onDismiss();
    }

    public interface NXPBanUserCallback {
        void onHandled(boolean isBannedUser, boolean useBanDialog, NXToyResult result);
    }

    /**
     * Each constructor sets one of the two listeners and leaves the other null; dispatchResult
     * clears all three fields.
     */
    private Activity activity;
    private NPListener npListener;
    private NXPBanUserCallback banUserCallback;

    public NXPBanUserHandler(Activity activity, NPListener npListener) {
        this.activity = activity;
        this.npListener = npListener;
        this.banUserCallback = null;
    }

    public NXPBanUserHandler(Activity activity, NXPBanUserCallback callback) {
        this.activity = activity;
        this.npListener = null;
        this.banUserCallback = callback;
    }

    @Override
    public void onResult(final NXToyResult result) {
        // Only this one error code counts as a ban; every other failure or success goes straight
        // through.
        boolean isBannedUser = result.errorCode == NXToyErrorCode.AUTH_BANNED_USER.getCode();
        boolean useBanDialog = NXToyCommonPreferenceController
                .getInstance()
                .useBanDialog();

        if (isBannedUser && useBanDialog) {
            // The popup text adds the code in brackets, so errorText "Blocked" with code 9 shows
            // as "Blocked(9)".
            String message = result.errorText + "(" + result.errorCode + ")";
            showConfirmPopup(activity, message, new PopupCallback() {
                @Override
                public void onDismiss() {
                    // In this branch both flags are known to be true, so the literals match what
                    // was computed above.
                    dispatchResult(true, true, result);
                }
            });
        } else {
            // Non-banned results and bans with the dialog turned off skip the popup and report the
            // real flags.
            dispatchResult(isBannedUser, useBanDialog, result);
        }
    }

    private void dispatchResult(boolean isBannedUser, boolean useBanDialog, NXToyResult result) {
        // Dropping the activity reference lets the handler outlive the screen without holding it.
        this.activity = null;

        NXPBanUserCallback banUserCallback = this.banUserCallback;
        // Each listener is cleared before it is called, so a second dispatch, such as a confirm
        // followed by a cancel, reaches no one.
        this.banUserCallback = null;
        if (banUserCallback != null) {
            banUserCallback.onHandled(isBannedUser, useBanDialog, result);
        }

        NPListener npListener = this.npListener;
        this.npListener = null;
        if (npListener != null) {
            npListener.onResult(result);
        }
    }

    private void showConfirmPopup(final Activity activity, final String message, final PopupCallback callback) {
        // Dialogs must be built on the UI thread, but onResult may arrive on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finished activity cannot show a dialog, so the result is forwarded without one
                // instead of being lost.
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    if (callback != null) {
                        callback.onDismiss();
                    }

                    return;
                }

                String confirmButtonLabel = NXToyLocaleManager
                        .getInstance(activity.getApplicationContext())
                        .getString(R.string.confirm);

                new NXPAlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(confirmButtonLabel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        })
                        .show();
            }
        });

    }
}
