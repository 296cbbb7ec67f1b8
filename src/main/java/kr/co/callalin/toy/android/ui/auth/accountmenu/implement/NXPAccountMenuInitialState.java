/*
 * Builds the first screen of the account menu. It shows the current login type and hides the back
 * button. Its tap handler sends the user to the link state for the link-other-device button, to
 * the change state for either link-account button, or to logout for the sign-out button. The
 * logout result is passed unchanged to the dialog's listener, and the menu then closes. A back
 * press on this screen reports a user cancel through the dialog.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.implement;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.view.NXPAccountMenuInitialView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 계정메뉴 최초 객체 클래스
 */
public class NXPAccountMenuInitialState implements NXPAccountMenuState {

    /**
     * The fields are assigned in createView; the logout listener and setCloseButtonClickListener
     * depend on that.
     */
    private NXPAccountMenuInitialView initialView;
    private NXPAccountMenuDialog accountMenuDialog;
    private NPListener listener;
    private Activity activity;

    /**
     * Posts to the UI thread through the activity saved in createView, then reports the logout
     * result as is and closes the menu.
     */
    private NPListener accountMenuListener = new NPListener() {

        @Override
        public void onResult(final NXToyResult result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                    accountMenuDialog.dismiss();
                }
            });
        }
    };

    @Override
    public View createView(final NXPAccountMenuDialog dialog) {
        Activity activity = dialog.getActivity();
        Context context = activity.getApplicationContext();
        this.accountMenuDialog = dialog;
        this.listener = accountMenuDialog.getToyResultListener();
        this.activity = activity;

        LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The layout's root must be an NXPAccountMenuInitialView, or this cast throws.
        initialView = (NXPAccountMenuInitialView) inflater.inflate(R.layout.nxp_account_menu_inital, null);

        // Back Button INVISIBLE
        initialView.findViewById(R.id.backBtn).setVisibility(View.INVISIBLE);

        final NPAccount account = NPAccount.getInstance(activity);

        // The login type is read once, when the view is built.
        initialView.setLoginType(account.getLoginType());
        initialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                // Each tap builds a new state object, which changeState then renders; taps on
                // other ids do nothing.
                if (viewId == R.id.account_menu_link_other_device_btn) {
                    dialog.changeState(new NXPAccountMenuLinkState());
                }
                else if (viewId == R.id.account_menu_gcid_link_account_btn
                        || viewId == R.id.account_menu_etc_link_account_btn) {
                    dialog.changeState(new NXPAccountMenuChangeState());
                }
                else if (viewId == R.id.account_menu_sign_out_btn) {
                    //계정 로그아웃
                    account.logout(accountMenuListener);
                }
            }
        });

        return initialView;
    }

    @Override
    public void setCloseButtonClickListener(View.OnClickListener listener) {
        // Only valid after createView has inflated initialView.
        initialView.setCloseButtonClickListener(listener);
    }

    @Override
    public void onBackPressed(NXPAccountMenuDialog dialog) {
        // Unlike the change state, back here ends the menu with a user-cancel result.
        dialog.dismissDialog();
    }
}
