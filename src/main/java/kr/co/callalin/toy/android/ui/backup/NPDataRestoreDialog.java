/*
 * Hosts a restore screen where the user types a migration code, then runs two server requests in
 * order. The code is validated first, and only after that succeeds and the user accepts a
 * confirmation alert is the migration request sent. On success, that request rewrites the shared
 * session with the returned npsn and token, marks it as a guest login and saves it. A cancel by
 * back or close, and the final migration result once the user acknowledges it, reach the caller
 * through the listener given to setResultListener, tagged as a data restore request. A failed
 * validation only shows inline error text.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The fields are filled in createView, so getTitle, onBackPressed and both request callbacks
 * depend on createView having run first.
 */
public class NPDataRestoreDialog extends NPDialogBase {
    public static final String TAG = "NPDataRestoreDialog";
    public static final String KEY_TITLE = "title";

    private NXPDataRestoreView dataRestoreView;
    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    /**
     * Holds the caller-supplied title from the arguments. When NXStringUtil.isNotNull rejects it,
     * getTitle replaces it with the localized default and caches that here.
     */
    private String title;

    /**
     * Packs the default theme and the title into the arguments bundle, which createView reads back
     * under KEY_TITLE.
     */
    public static NPDataRestoreDialog newInstance(Activity activity, String title) {
        NPDataRestoreDialog dataRestoreDialog = new NPDataRestoreDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        dataRestoreDialog.setArguments(args);
        return dataRestoreDialog;
    }

    @Override
    public View createView() {
        dataRestoreView = (NXPDataRestoreView) View.inflate(applicationContext, R.layout.nxp_data_restore_view, null);
        title = getArguments().getString(KEY_TITLE, "");
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        dataRestoreView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Closing goes through onBackPressed, so the close button reports the same cancel
                // result as the back key.
                onBackPressed();
            }
        });
        dataRestoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener() {
            @Override
            public void onClickRestoreButton(View v, String migrationCode) {
                // The code received here is the four input boxes joined in order.
                requestDataRestore(migrationCode);
            }
        });
        dataRestoreView.setTitle(getTitle());
        dataRestoreView.setDescriptionText(localeManager.getStringEx(R.string.npres_restore_description_code, ""));
        dataRestoreView.setRestoreButtonText(localeManager.getStringEx(R.string.npres_restore, ""));
        return dataRestoreView;
    }

    private String getTitle() {
        if (NXStringUtil.isNotNull(title)) {
            return title;
        }
        title = localeManager.getStringEx(R.string.npres_data_restore_title, "");
        return title;
    }

    @Override
    public void onBackPressed(){
        String toyRestoreCancel = localeManager.getStringEx(R.string.npres_cancel, "");
        // Uses RESTORE_CANCEL with the localized cancel text for both text arguments, so a
        // listener can tell a user cancel from a server failure.
        NXToyResult result = new NXToyResult(NXToyErrorCode.RESTORE_CANCEL.getCode(), toyRestoreCancel, toyRestoreCancel);
        result.requestTag = NXToyRequestTag.DataRestore.getValue();
        // The listener is notified before the base class handles the back press.
        dispatchDataRestoreCallback(result);
        super.onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * First step of the restore. A progress dialog is shown here and dismissed by the completion
     * callback on every result. On failure, the server's error text is shown inside the view and
     * nothing is sent to resultListener.
     */
    private void requestDataRestore(final String mgToken) {
        showProgressDialog();

        NXToyValidateMGTokenRequest request = new NXToyValidateMGTokenRequest(mgToken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    dataRestoreView.displayErrorText(result.errorText);
                    return;
                }

                final String message = localeManager.getStringEx(R.string.npres_restore_restore, "");
                final String okButton = localeManager.getStringEx(R.string.npres_restore, "");
                final String cancelButton = localeManager.getStringEx(R.string.npres_cancel, "");

                Activity activity = getActivity();
                // This check comes after the progress dialog is dismissed, so a finishing activity
                // is left without a spinner but also gets no confirmation alert.
                if (isNotRunningActivity()) {
                    ToyLog.d("activity is null or finishing");
                    return;
                }

                // The negative button has no listener, so declining leaves the restore screen open
                // and notifies no one. Only the positive button moves on to the migration request,
                // reusing the same code.
                new NXPFullAlertDialog.FullBuilder(activity).setTitle(getTitle()).setMessage(message).setPositiveButton(okButton, new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        dataRestoreByCode(mgToken, dataRestoreCallback);
                    }
                }).setNegativeButton(cancelButton, null).show();
            }
        });
    }

    /**
     * Receives the migration result and shows it in an alert. The caller's listener hears the
     * result only when the user confirms or cancels that alert, and this dialog is dismissed right
     * after.
     */
    private NPListener dataRestoreCallback = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            final String message;
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                message = localeManager.getStringEx(R.string.npres_restore_restore_success, "");
            } else {
                // On failure, the server's own error text is shown instead of a localized message.
                message = result.errorText;
            }

            Activity activity = getActivity();
            if (isNotRunningActivity()) {
                ToyLog.d("activity is null or finishing");
                return;
            }

            new NXPFullAlertDialog.FullBuilder(activity).setTitle(getTitle()).setMessage(message).setPositiveButton(localeManager.getStringEx(R.string.confirm, ""), new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    dispatchDataRestoreCallback(result);
                    dismiss();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dispatchDataRestoreCallback(result);
                    dismiss();
                }
            }).show();
        }
    };

    /**
     * Second step: sends the migration request with the code that was already validated. On
     * success, the result is cast to NXToyMigrationResult and the shared session is updated and
     * saved before the listener runs, so the listener already sees the new session. On failure,
     * the session is left untouched.
     */
    private void dataRestoreByCode(final String mgToken, final NPListener listener) {
        showProgressDialog();

        final NXToySessionManager manager = NXToySessionManager.getInstance();
        NXToyMigrationRequest request = new NXToyMigrationRequest(mgToken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                dismissProgressDialog();

                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyMigrationResult migrationResult = (NXToyMigrationResult) result;
                    NXToySession session = manager.getSession();
                    session.setNpsn(migrationResult.result.npsn);
                    session.setNPToken(migrationResult.result.npToken);
                    session.setType(NXToyLoginType.LoginTypeGuest.getValue());
                    manager.saveSession();
                }

                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Tags the result as a data restore before handing it on. When no listener is set, the result
     * is dropped.
     */
    private void dispatchDataRestoreCallback(NXToyResult result) {
        if (resultListener != null) {
            result.requestTag = NXToyRequestTag.DataRestore.getValue();
            resultListener.onResult(result);
        }
    }
}
