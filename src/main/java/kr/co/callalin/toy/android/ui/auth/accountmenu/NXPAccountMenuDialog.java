/*
 * Shows the account menu as a dialog whose content comes from a swappable state object, starting
 * with the initial state. newInstance stores the membership list and theme in the arguments, keeps
 * the result listener in a field and installs the initial state. activityCreated loads user info
 * behind a progress dialog. On success it puts the current state's view on screen. On failure it
 * reports the error to the listener and closes. Later, changeState swaps and re-renders the state,
 * back presses go to the current state, and the close button reports a user cancel.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuChangeState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.implement.NXPAccountMenuInitialState;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuState;
import kr.co.callalin.toy.listener.NPListener;

public class NXPAccountMenuDialog extends NPDialogBase {
    public static final String TAG = "NXPAccountMenuDialog";
    public static final String KEY_MEMBERSHIP = "membershipList";

    /**
     * Current screen of the menu; its createView supplies the dialog content, and changeState
     * replaces it.
     */
    private NXPAccountMenuState accountMenuState;
    /**
     * Kept only in this field, not in the arguments bundle; the states read it back through
     * getToyResultListener.
     */
    private NPListener listener;
    private NXProgressDialog progressBar;

    /**
     * Checks the id so that only the close button triggers the cancel report and dismissal.
     */
    private View.OnClickListener onCloseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.closeBtn) {
                dismissDialog();
            }
        }
    };

    public static NXPAccountMenuDialog newInstance(Activity activity, ArrayList<Integer> membershipList, NPListener listener) {
        NXPAccountMenuDialog accountMenu = new NXPAccountMenuDialog();
        accountMenu.listener = listener;
        Bundle bundle = new Bundle();

        // The theme travels with the membership list in the arguments bundle under the key
        // "android:theme".
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putIntegerArrayList(KEY_MEMBERSHIP, membershipList);
        accountMenu.setArguments(bundle);

        // Must be set here, before activityCreated, because the user-info callback calls
        // createView on this state.
        accountMenu.accountMenuState = new NXPAccountMenuInitialState();

        return accountMenu;
    }

    @Override
    public View createView() {
        // Returns whatever view the base already holds; the real menu content is set later with
        // setContentView once user info arrives.
        return getView();
    }

    @Override
    public void activityCreated() {

        final NPAccount npAccount = NPAccount.getInstance(getActivity());

        // While this is showing, onBackPressed ignores back presses.
        progressBar = new NXProgressDialog(getActivity());
        progressBar.show();

        npAccount.getUserInfo(new NPListener() {

            @Override
            public void onResult(final NXToyResult result) {
                // The callback can arrive after the dialog has lost its activity; in that case
                // nothing is shown or reported.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        progressBar.dismiss();
                        // Error code 0 means the user info loaded; the close listener is attached
                        // only after createView, because the state builds its view there.
                        if (result.errorCode == 0) {
                            getDialog().setContentView(accountMenuState.createView(NXPAccountMenuDialog.this));
                            accountMenuState.setCloseButtonClickListener(onCloseButtonClickListener);
                        } else {
                            if (listener != null) {
                                // Keeps the error code, text and detail but reports them under the
                                // ShowAccountMenu request tag.
                                listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.ShowAccountMenu.getValue()));
                            }

                            dismiss();
                        }
                    }
                });
            }
        });
    }

    // 상태 변경 밑 출력
    public void changeState(NXPAccountMenuState menuState) {
        // Order matters: the new state must be stored first, then its view built, then the close
        // button wired to that new view.
        accountMenuState = menuState;
        getDialog().setContentView(accountMenuState.createView(NXPAccountMenuDialog.this));
        accountMenuState.setCloseButtonClickListener(onCloseButtonClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while user info is still loading.
        if (progressBar != null && progressBar.isShowing()) {
            return;
        }

        // The state decides: the initial state cancels the menu, and the change state returns to
        // the initial state.
        accountMenuState.onBackPressed(NXPAccountMenuDialog.this);
    }

    public NPListener getToyResultListener() {
        return listener;
    }

    public void dismissDialog() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        // Reports USER_CANCEL with the localized cancel text and an empty detail, tagged
        // ShowAccountMenu, before dismissing.
        listener.onResult(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), localeManager.getString(R.string.npres_cancel), "",
                NXToyRequestTag.ShowAccountMenu.getValue()));

        dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the change state reacts to a configuration change, by re-laying out its membership
        // list.
        if (accountMenuState instanceof NXPAccountMenuChangeState)
            ((NXPAccountMenuChangeState) accountMenuState).onConfigurationChanged(getActivity());
    }

}
