/*
 * Shows a web page inside a dialog, loading a URL from the fragment arguments with an x-toy-locale
 * header added. The WebView is built in code with JavaScript, DOM storage and database enabled.
 * Its client hides the back and close buttons and shows the progress dialog while a page loads,
 * then restores them when loading finishes. Back steps through the WebView history before closing
 * the dialog. A load error hides the WebView and shows either a network toast or an error alert.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPArenaWebDialog extends NPDialogBase {

    public static final String TAG = "NXPArenaWebDialog";

    public static final String KEY_URL = "url";

    private WebView webView;

    private FrameLayout webViewContainer;
    private Button backButton;
    private Button closeButton;

    /**
     * Set by onReceivedError, and nothing in this class clears it. After the first error,
     * onPageFinished keeps the WebView hidden for the rest of the dialog's life.
     */
    private boolean webViewErrorFlag;

    private NPLocalizedStringWrapper stringWrapper;

    public static NXPArenaWebDialog newInstance(Activity context, String url) {
        NXPArenaWebDialog dialog = new NXPArenaWebDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(context));
        arguments.putString(KEY_URL, url);

        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public View createView() {
        // Must run before loadUrl, because it creates webView and installs the client that handles
        // page events.
        initView(getDialog());

        stringWrapper = new NPLocalizedStringWrapper(getActivity());

        String url = getArguments().getString(KEY_URL);

        // Shown before the first load; onPageFinished dismisses it.
        progressDialog.show();
        webView.loadUrl(url, getToyExtraHeader());

        return getView();
    }

    private void initView(Dialog dialog){
        dialog.setContentView(R.layout.nxp_common_web);

        // Created in code and added so it fills the layout's webViewContainer.
        webView = new WebView(getActivity());
        webView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new NXPWebViewClient());

        webViewContainer = ((FrameLayout) dialog.findViewById(R.id.webViewContainer));
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backButton = (Button) dialog.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onBackPressed();
            }
        });

        closeButton = (Button) dialog.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a page is loading.
        if(progressDialog != null && progressDialog.isShowing()){
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 연결, 호스트 조회, 알 수 없는 웹뷰 에러는 네트워크 확인 문구를, 그 외에는 빈 문자열을 반환한다.
     */
    protected String getWebViewClientErrorText(int errorCode){
        // For example, ERROR_HOST_LOOKUP returns the network message, while ERROR_TIMEOUT returns
        // "". The caller then shows an alert with the WebView's description instead.
        switch(errorCode){
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNKNOWN:
                return stringWrapper.getString(R.string.npres_check_network);

            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_FILE:
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_REDIRECT_LOOP:
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            default:
                return "";
        }
    }

    private Map<String, String> getToyExtraHeader() {
        Map<String, String> extraHeaders = new HashMap<>();
        // Underscores become hyphens, so a locale of "ko_KR" is sent as "ko-KR".
        extraHeaders.put("x-toy-locale", NXToyCommonPreferenceController.getInstance().getLocale().replace("_", "-"));
        return extraHeaders;
    }

	/**
     * 웹뷰 클라이언트
     */
    public class NXPWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both buttons are hidden while a page loads. The progress dialog is skipped if the
            // activity is finishing.
            closeButton.setVisibility(View.INVISIBLE);
            if (backButton != null)
                backButton.setVisibility(View.INVISIBLE);

            if (!getActivity().isFinishing())
                progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Buttons come back only if the progress dialog was still showing. A finish after it
            // was already dismissed leaves them as they are.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                closeButton.setVisibility(View.VISIBLE);
                checkCanGoBack(view, url);
            }
            if (!webViewErrorFlag)
                view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http/https and about:blank itself. Any other
            // scheme returns true, is not loaded, and is handled nowhere else here.
            if (url.startsWith("http") || url.startsWith("about:blank")) {
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);

            // The flag is set before hiding the view, so onPageFinished does not make it visible
            // again.
            webViewErrorFlag = true;
            //failingUrl 접속에 실패 할 것이므로 webview를 숨긴다.
            view.setVisibility(View.GONE);

            String message = getWebViewClientErrorText(errorCode);

            // A non-empty message becomes a short toast. An empty one falls back to an alert with
            // the WebView's description and error code.
            if (NXStringUtil.isNotNull(message)) {
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
            } else {
                NXPArenaUtil.showErrorAlert(getActivity(), description, errorCode);
            }
        }

        /**
         * Shows the back button only when there is history. It is never hidden here; onPageStarted
         * hides it at the next load.
         */
        public void checkCanGoBack(WebView view, String url) {
            if (view.canGoBack() && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
