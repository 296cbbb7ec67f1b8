package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/**
 * A state of the account menu: the screen it shows in the menu's dialog, and what its close and back do.
 */
public interface NXPAccountMenuState {
    View createView(NXPAccountMenuDialog dialog);

    void setCloseButtonClickListener(View.OnClickListener listener);

    void onBackPressed(NXPAccountMenuDialog dialog);
}
