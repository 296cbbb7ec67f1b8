package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMGTokenResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataBackupView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Data backup: shows the guest user's backup code, to be entered on another device (NPDataRestoreDialog). Closing
 * it answers the code (NXToyMGTokenResult); closing before a code came answers BACKUP_CANCEL.
 */
public class NPDataBackupDialog extends NPDialogBase {
    public static final String TAG = "NPDataBackupDialog";
    public static final String KEY_TITLE = "title";

    private NXPDataBackupView dataBackupView;
    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    private NXToyResult backupResult;

    public static NPDataBackupDialog newInstance(Activity activity, String title) {
        NPDataBackupDialog dataBackupDialog = new NPDataBackupDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        dataBackupDialog.setArguments(args);
        return dataBackupDialog;
    }

    @Override
    public View createView() {
        localeManager = NXToyLocaleManager.getInstance(applicationContext);
        dataBackupView = (NXPDataBackupView) View.inflate(applicationContext, R.layout.nxp_data_backup_view, null);
        String title = getArguments().getString(KEY_TITLE, "");
        dataBackupView.setTitleTextView(NXStringUtil.isNotNull(title) ? title : localeManager.getStringEx(R.string.npres_data_backup_title, ""));
        dataBackupView.setDescriptionCodeText(localeManager.getStringEx(R.string.npres_backup_description_code, ""));
        dataBackupView.setMgTokenTextVisibility(View.INVISIBLE);
        dataBackupView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });
        return dataBackupView;
    }

    @Override
    protected void activityCreated() {
        showProgressDialog();
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetMGTokenRequest(), new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                dismissProgressDialog();
                result.requestTag = NXToyRequestTag.DataBackup.getValue();
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (isNotRunningActivity()) {
                        dispatchDataBackupCallback(result);
                        return;
                    }
                    new NXPAlertDialog.Builder(getActivity()).setMessage(result.errorText)
                            .setPositiveButton(localeManager.getStringEx(R.string.confirm, ""), new NXClickListener() {
                                @Override
                                protected void onSwallowClick(View v) {
                                    dispatchDataBackupCallback(result);
                                    dismiss();
                                }
                            }).setCancelable(false).create().show();
                    return;
                }
                backupResult = result;
                dataBackupView.setMgTokenText(((NXToyMGTokenResult) result).result.mgToken);
                dataBackupView.setMgTokenTextVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isShowingProgressDialog()) {
            return;
        }
        if (backupResult != null) {
            dispatchDataBackupCallback(backupResult);
        } else {
            String backupCancel = localeManager.getStringEx(R.string.npres_cancel, "");
            dispatchDataBackupCallback(new NXToyResult(NXToyErrorCode.BACKUP_CANCEL.getCode(), backupCancel, backupCancel));
        }
        super.onBackPressed();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    private void dispatchDataBackupCallback(NXToyResult result) {
        if (resultListener != null) {
            result.requestTag = NXToyRequestTag.DataBackup.getValue();
            resultListener.onResult(result);
        }
    }
}
