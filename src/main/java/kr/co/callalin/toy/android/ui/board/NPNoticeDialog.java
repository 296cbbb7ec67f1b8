/*
 * Shows the notice web page in a dialog, at an address built from the page server URL and the
 * service client id. Setup follows the same path as the FAQ dialog: createView makes the WebView,
 * then initContent fills the common web layout, places the WebView and binds the buttons and
 * progress bar. Back presses first move through the WebView's own history before leaving the
 * dialog. When the dialog is dismissed, an optional close listener receives a result with the
 * screen name "notice" and the ShowNotice tag.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

/**
 * 공지 팝업 페이지
 *
 */
public class NPNoticeDialog extends NPWebDialogBase {

    public static final String TAG = "NPNoticeDialog";
    /**
     * This may stay null, and then dismissal reports nothing to any listener.
     */
    private NPCloseListener closeListener;
    private TextView titleTextView;

    /**
     * 공지 홈페이지 팝업 인스턴스 생성
     *
     * @param activity 액티비티
     * @return 공지 홈페이지 팝업 인스턴스
     */
    public static NPNoticeDialog newInstance(Activity activity) {
        NPNoticeDialog dialog = new NPNoticeDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        return super.createView();
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer);
    }

    @Override
    public String getURL() {
        // For client id 42 this gives "<server>/notice?client_id=42".
        return getPageServerUrl() + "/notice?client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId();
    }

    @Override
    public void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_common_web);

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        webViewContainer.addView(currentWebView, fl);

        // These casts need Buttons at these ids in nxp_common_web; any other view type throws
        // ClassCastException.
        closeButton = (Button) dialog.findViewById(R.id.btnClose);
        backButton = (Button) dialog.findViewById(R.id.btnBack);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    @Override
    public void loadURL(String url) {
        currentWebView.loadUrl(url, getToyHeader());
    }

    @Override
    public void onBackPressed() {
        // The progress bar is hidden before any of the three branches runs.
        hideProgressbar();
        // If the user followed a link inside the notice, the first back press returns to the
        // previous page. Only when there is no history does it check webViewList: with more than
        // one entry it calls closeWindow, and otherwise it falls back to the base handling.
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else if (webViewList.size() > 1) {
            closeWindow();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 공지 홈페이지 화면을 닫는다.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified before super.onDismiss runs. Its requestTag matches
        // getRequestTag.
        if (closeListener != null) {
            NXToyCloseResult closeResult = new NXToyCloseResult();
            closeResult.screenName = "notice";
            closeResult.requestTag = NXToyRequestTag.ShowNotice.getValue();
            closeListener.onClose(closeResult);
        }
        super.onDismiss(dialog);
    }


    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowNotice;
    }

    @Override
    public String getDialogName() {
        return "notice";
    }

    /**
     * @param closeListener 콜백 리스너
     */
    public void setCloseListener(NPCloseListener closeListener) {
        // A later call replaces the earlier listener, and the listener only gets a call if it is
        // set before dismissal.
        this.closeListener = closeListener;
    }
}
