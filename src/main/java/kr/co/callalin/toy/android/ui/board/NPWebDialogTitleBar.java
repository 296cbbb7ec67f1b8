package kr.co.callalin.toy.android.ui.board;

import com.callalin.npaccount.R;

/**
 * A web screen with a title bar (the NXPWebInfo's title, back and close).
 */
abstract public class NPWebDialogTitleBar extends NPWebDialogFullScreen {

    @Override
    protected int getLayoutId() {
        return R.layout.nxp_titlebar_web;
    }
}
