/*
 * Shows a shop web page in a full-screen web dialog and intercepts navigations to its own webshop
 * URL prefix, turning each into either a system view intent or a result handed to the registered
 * listener. newInstance stores the theme and the JSON form of the web info in the fragment
 * arguments. The listener set by setResultListener is state shared between the web view client,
 * which reads it, and onDestroy, which drops it after destroying every WebView in webViewList.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyWebShopResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPShopDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPShopDialog";

    /**
     * Matching uses a case-sensitive startsWith on the raw URL, so any other URL, including one
     * differing only in case, goes to the parent client untouched.
     */
    private static final String NP_COMMON_PREFIX = "webshop://shop.mp.callalin.com?";

    private static final String NP_QUERY_PARAMETER_LINKTYPE = "linktype";
    private static final String NP_QUERY_PARAMETER_LINK = "link";

    private static final String NP_LINKTYPE_META = "META";
    private static final String NP_LINKTYPE_URL_SCHEME = "URL_SCHEME";

    private NPListener resultListener;

    public static NPShopDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NPShopDialog dialog = new NPShopDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        arguments.putString("web_info", NXJsonUtil.toJsonString(webInfo));

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.WebShop;
    }

    @Override
    protected void loadURL(String url) {
        // Wide viewport is switched off before every load, so pages lay out at the device width
        // instead of a wider desktop viewport.
        currentWebView.getSettings().setUseWideViewPort(false);

        super.loadURL(url);
    }

    private void showAlert(String message) {
        new NXPAlertDialog.Builder(getActivity())
                .setMessage(message)
                .show();
    }

    @Override
    public void onDestroy() {

        // With no list there is nothing to tear down, so only the parent's cleanup runs.
        if (webViewList == null) {
            super.onDestroy();
            return;
        }

        for (int i = 0; i < webViewList.size(); i++) {
            // Emptying the container first means no WebView is still attached to the view
            // hierarchy when it is destroyed below.
            if (webViewContainer != null)
                webViewContainer.removeAllViews();

            WebView webView = webViewList.get(i);

            // Loading is stopped and a blank page loaded before destroy, which must come last
            // because a destroyed WebView can no longer be used.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }

        // Clearing drops references to the destroyed instances so later code that checks the list
        // does not reach them.
        webViewList.clear();

        if (resultListener != null)
            resultListener = null;

        super.onDestroy();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ToyLog.d("webshop url:" + url);

                // For a URL with linktype=META&link=abc under this prefix, the META branch
                // delivers a result whose meta is "abc".
                if (url.startsWith(NP_COMMON_PREFIX)) {
                    String linkType = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINKTYPE);

                    // A missing linktype alerts, closes the dialog and consumes the navigation so
                    // the page does not load.
                    if(NXStringUtil.isNull(linkType)) {
                        showAlert("Linktype is empty.");
                        dismiss();
                        return true;
                    }

                    String link = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINK);

                    // Any exception from building or starting the view intent, such as no activity
                    // able to handle the link, is caught; the alert shows and the dialog stays
                    // open.
                    if (linkType.equals(NP_LINKTYPE_URL_SCHEME)) {
                        try {
                            Intent urlIntent = new Intent();
                            urlIntent.setAction(Intent.ACTION_VIEW);
                            urlIntent.setData(Uri.parse(link));
                            urlIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            startActivity(urlIntent);
                            dismiss();
                        } catch (Exception exception) {
                            showAlert("The scheme cannot be called.");
                            return true;
                        }
                    } else if (linkType.equals(NP_LINKTYPE_META)) {
                        // Without a listener the META link is still consumed but the dialog stays
                        // open, since no one can receive the result.
                        if (resultListener != null) {
                            NXToyWebShopResult result = new NXToyWebShopResult();
                            result.result.meta = link;
                            result.requestTag = NXToyRequestTag.WebShop.getValue();

                            resultListener.onResult(result);
                            dismiss();
                        } else {
                            showAlert("The listener is not registered.");
                        }
                        return true;
                    }
                }

                // A prefixed URL whose linktype is neither value also reaches the parent handler.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public String getDialogName() {
        return "webshop";
    }
}
