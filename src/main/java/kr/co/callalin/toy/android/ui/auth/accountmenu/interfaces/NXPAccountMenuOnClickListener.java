package kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces;

import android.view.View;

/**
 * A screen of the account menu: its state hears its buttons and its close button.
 */
public interface NXPAccountMenuOnClickListener {
    void setOnClickListener(View.OnClickListener listener);

    void setCloseButtonClickListener(View.OnClickListener listener);
}
