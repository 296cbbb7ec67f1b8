package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

/**
 * A web screen over the whole game with a close and a back button. It shows the NXPWebInfo of its "web_info"
 * argument, or the page of its "url" argument.
 */
abstract public class NPWebDialogFullScreen extends NPWebDialogBase {

    @Override
    public View createView() {
        Bundle arguments = getArguments();
        String webInfoJson = arguments.getString(KEY_WEB_INFO);
        webInfo = webInfoJson != null ? NXJsonUtil.fromObject(webInfoJson, NXPWebInfo.class) : new NXPWebInfo(arguments.getString(KEY_URL));

        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        return super.createView();
    }

    /** The screen's layout: a web view container, close and back buttons, a progress bar and maybe a title. */
    protected int getLayoutId() {
        return R.layout.nxp_common_web;
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer, R.id.title);
    }

    @Override
    void initContent(Dialog dialog) {
        dialog.setContentView(getLayoutId());

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        closeButton = dialog.findViewById(R.id.btnClose);
        backButton = dialog.findViewById(R.id.btnBack);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        if (title != null && webInfo != null) {
            title.setText(webInfo.getTitle());
        }
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public String getDialogName() {
        return "web";
    }
}
