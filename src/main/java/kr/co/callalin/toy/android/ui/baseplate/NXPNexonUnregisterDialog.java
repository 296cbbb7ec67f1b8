/*
 * Adds an account-withdrawal button to the user-info dialog it extends. It builds the same
 * arguments as its parent, so the parent's createView fills the view, and then this class replaces
 * the title and adds the button. A tap calls NPAccount.unregisterNexonMembership. A success is
 * passed to the optional result listener and closes the dialog; an error shows an alert, and one
 * specific error code is ignored.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPUserInfoView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPNexonUnregisterDialog extends NPUserInfoDialog {
    private NPListener resultListener;

    /**
     * The keys match the parent's, so the inherited createView can read the login type and display
     * name.
     */
    public static NXPNexonUnregisterDialog newInstance(Activity activity, String title, int loginType, String displayName) {
        NXPNexonUnregisterDialog dialog = new NXPNexonUnregisterDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString("title", title);
        bundle.putInt(NPUserInfoDialog.KEY_LOGIN_TYPE, loginType);
        bundle.putString(NPUserInfoDialog.KEY_DISPLAY_NAME, displayName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView() {
        NXPUserInfoView userInfoView = (NXPUserInfoView) super.createView();
        // The title set by the parent is overwritten. Bundle.getString returns the given default
        // only when "title" is missing or null, and the button label is read from the same key.
        userInfoView.setTitle(getArguments().getString("title", "계정 탈퇴"));
        userInfoView.setOnNexonUnregisterButton(getArguments().getString("title", "에이크미 계정 탈퇴"), new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                NXPNexonUnregisterDialog.this.onNexonUnregister();
            }
        });
        return userInfoView;
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    private void onNexonUnregister() {
        NPAccount.getInstance().unregisterNexonMembership(getActivity(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // This one error code returns silently: no alert is shown and the dialog stays
                // open.
                if (result.errorCode == NXToyErrorCode.NOT_USED_UNREGISTER_NEXON_ATL_2_USER.getCode()) {
                    return;
                }
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Any other failure shows the error text in an alert and leaves the dialog
                    // open; the listener is not called.
                    new NXPAlertDialog.Builder(NXPNexonUnregisterDialog.this.getActivity()).setMessage(result.errorText).show();
                    return;
                }
                // Only a success reaches the listener, and the dialog closes right after it.
                if (NXPNexonUnregisterDialog.this.resultListener != null) {
                    NXPNexonUnregisterDialog.this.resultListener.onResult(result);
                }
                NXPNexonUnregisterDialog.this.dismiss();
            }
        });
    }
}
