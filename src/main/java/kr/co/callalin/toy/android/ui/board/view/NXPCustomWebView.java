/*
 * Hosts a stack of WebViews inside a frame with a centered progress spinner, so that a page
 * opening a new window gets its own WebView on top and closing or going back returns to the one
 * beneath. Every WebView passes through initWebView, which configures it, attaches the two clients
 * and pushes it onto the deque whose last element is the visible page. A caller starts a load with
 * a listener, and the page client fires it once, on the first full finish or error, then drops it.
 * Going back first uses the top view's own history and only then pops the top view, which is also
 * what onCloseWindow does.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPCustomWebView extends FrameLayout {

    /**
     * Receives the outcome of one load or one back step.
     */
    public static interface NXPCustomWebViewListener {
        void onLoadCompleted(String pageUrl);

        void onError(int errorCode, String description, String failingUrl);
    }

    /**
     * Stack of open windows. The last element is the page shown and the target of loads, and the
     * first is the WebView made in the constructor.
     */
    private Deque<WebView> webViewQueue = new ArrayDeque<WebView>();

    private ProgressBar progressBar;

    private NXPCustomWebViewListener listener;

    /**
     * Builds a hidden, centered spinner and one full-size WebView. The spinner is added after the
     * WebView so that it draws above it.
     */
    public NXPCustomWebView(Context context) {
        super(context);

        progressBar = new ProgressBar(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.GONE);

        WebView webView = new WebView(context);
        initWebView(webView);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        addView(webView);
        addView(progressBar);
    }

    /**
     * Configures a WebView for uncached loads with JavaScript, pop-up windows, and DOM and
     * database storage. It routes the view's events to this frame's clients and pushes the view as
     * the new top of the stack.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        
        // On Lollipop and later, HTTPS pages may also load mixed content in compatibility mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new NXPWebViewClient());
        webView.setWebChromeClient(new NXPChromeClient());

        WebSettings webSettings = webView.getSettings();

        // Lays the page out at its own viewport width and zooms out so that it fits the view's
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Pushing here is what makes the new view current. Callers must still add it to the layout
        // themselves.
        webViewQueue.addLast(webView);
    }

    /**
     * Stores the listener before loading so that the page client can report on this load. A later
     * call replaces a listener that has not fired yet.
     */
    public void loadUrl(String url, String postData, NXPCustomWebViewListener listener) {
        ToyLog.dd("Custom web view load Url. url :" + url + " postData:" + postData);
        this.listener = listener;

        loadUrl(url, postData);
    }

    public boolean canGoBack() {
        WebView currentWebView = getCurrentWebView();

        if (currentWebView == null) {
            ToyLog.d("In canGoBack, currentWebView is null");

            return false;
        }

        if (currentWebView.canGoBack())
            return true;

        // With no history left in the top view, going back is still possible while a lower window
        // remains. For example, two stacked views give a size of 2, which is greater than 1.
        return webViewQueue.size() > 1;
    }

    /**
     * Steps back inside the top view's history when it has any, and otherwise closes the top
     * window and shows the one beneath. Only the window-switch branch reports success, passing the
     * revealed page's URL. A history step reports nothing to this listener.
     */
    public void goBack(NXPCustomWebViewListener listener) {
        if (!canGoBack()) {
            if (listener != null) listener.onError(-1, "Can not go back.", "");
            return;
        }

        WebView currentWebView = getCurrentWebView();

        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            WebView prevWebView = replaceToPrevWebView();

            if (prevWebView == null) {
                if (listener != null) listener.onError(-1, "Can not go back.", "");
            } else {
                if (listener != null) listener.onLoadCompleted(prevWebView.getUrl());
            }
        }
    }

    /**
     * Detaches every child and releases the stack, spinner and listener references.
     */
    public void clear() {
        removeAllViews();
        webViewQueue.clear();
        webViewQueue = null;
        progressBar = null;
        listener = null;
    }

    /**
     * Always targets the top WebView.
     */
    private void loadUrl(String url, String postData) {
        WebView currentWebView = getCurrentWebView();

        if (currentWebView == null) {
            ToyLog.d("currentWebView is null");

            return;
        }

        // When NXStringUtil.isNotNull accepts postData, the body is sent as an HTTP POST of its
        // UTF-8 bytes. Otherwise a plain GET is made.
        if (NXStringUtil.isNotNull(postData)) {
            currentWebView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
        } else {
            currentWebView.loadUrl(url);
        }
    }

    /**
     * These null checks cover callbacks that arrive after clear() has released the spinner.
     */
    private void showProgressbar() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    private void dismissProgressbar() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns null only when the deque is empty.
     */
    private WebView getCurrentWebView() {
        return webViewQueue.peekLast();
    }

    /**
     * Pops and detaches the top WebView, stopping its load, then re-adds the view beneath and
     * raises the spinner over it. Returns the newly shown view, or null when at most one view
     * remains or when any step throws.
     */
    private WebView replaceToPrevWebView() {
        try {
            ToyLog.dd("customVebViewQueue size :" + webViewQueue.size());
            // The base window is never popped, so the stack keeps at least one view.
            if (webViewQueue.size() <= 1) return null;

            WebView oldWebView = webViewQueue.removeLast();

            oldWebView.stopLoading();
            removeView(oldWebView);

            WebView currentWebView = webViewQueue.peekLast();

            if (currentWebView != null) {
                // The lower view was detached when the window above it was created, so it has to
                // be added back. Adding it places it over the spinner, which is why the spinner is
                // then brought to the front.
                addView(currentWebView);
                bringChildToFront(progressBar);
            }

            return currentWebView;
        } catch (Exception e) {
            ToyLog.d("closeWindow exception:" + e.toString());
        }

        return null;
    }

    /**
     * Shows the spinner while a page loads, reports the first completed load or error to the
     * stored listener, and hands non-web links to other apps.
     */
    public class NXPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressbar();

            ToyLog.dd("NXPWebViewClient.onPageStarted url:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgressbar();

            int progress = view.getProgress();
            ToyLog.dd("NXPWebViewClient.onPageFinished url:" + url + " , progress: " + progress);

            // A finish reported with progress under 100 leaves the listener in place for a later
            // finish.
            if (progress < 100) return;

            if (listener != null) {
                listener.onLoadCompleted(url);
                // Clearing the listener makes it one-shot, so later navigations in the same page
                // do not call it again.
                listener = null;
            }
        }

        /**
         * An error also consumes the listener, so at most one of the two callbacks fires per load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissProgressbar();

            ToyLog.d("NXPCustomWebview.onReceivedError. errorCode " + errorCode + " description " + description + " url " + failingUrl);

            if (listener != null) {
                listener.onError(errorCode, description, failingUrl);
                listener = null;
            }
        }

        /**
         * Returns false so that the WebView loads http, https and about:blank itself. Any other
         * scheme goes to the system as a browsable VIEW intent and returns true, even when no
         * activity can take it, so the WebView never tries to load it.
         */
        private boolean handleUri(Uri uri) {
            String url = uri.toString();

            ToyLog.dd("uri.toString() :" + url);

            if (url.startsWith("http") || url.startsWith("about:blank")) return false;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
            } catch (Exception ex) {
                ToyLog.d("startActivity Exception.:" + ex);
            }

            return true;
        }

        /**
         * Both overloads route through handleUri, so newer and older WebView callbacks make the
         * same decision.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            ToyLog.dd("shouldOverrideUrlLoading(WebView view, WebResourceRequest request) :" + uri + "  method:" + request.getMethod() + " , header:" + request.getRequestHeaders());

            return handleUri(uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            ToyLog.dd("shouldOverrideUrlLoading(WebView view, String url) :" + uri);

            return handleUri(uri);
        }
    }

    /**
     * Opens pop-up windows as new stacked WebViews and closes them back to the previous one. On
     * Android 4.x it also shows JavaScript alerts and confirms in the app's own dialog.
     */
    public class NXPChromeClient extends WebChromeClient {

        /**
         * Replaces the visible children with a fresh WebView for the new window and hands it to
         * the page through the transport message. The previous WebView is detached but stays in
         * the stack below, so onCloseWindow or goBack can restore it. Returning false on any
         * exception tells the WebView that no window was created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            ToyLog.dd("onCreateWindow ");

            try {
                removeAllViews();

                WebView newWebView = new WebView(getContext());

                initWebView(newWebView);

                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                newWebView.setLayoutParams(layoutParams);

                addView(newWebView);

                // Re-adding the spinner after the new WebView keeps the spinner drawn on top.
                if (progressBar != null) addView(progressBar);

                // The transport must carry the new WebView before the message is sent back,
                // because sending it completes window creation.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
            } catch (Exception ex) {
                ToyLog.d("onCreateWindow exception:" + ex);

                return false;
            }

            return true;
        }

        /**
         * Runs when page script closes a window.
         */
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            ToyLog.dd("============onCloseWindow================");

            // Pops the top WebView whichever window was passed, and does nothing when only the
            // base view remains.
            replaceToPrevWebView();
        }

        /**
         * Only on releases whose version string starts with "4." and only with an Activity
         * context, this shows a non-cancelable app dialog with a localized yes button that
         * confirms the alert. Returning true there tells the WebView the alert is handled. Every
         * other case falls back to the default handling.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (Build.VERSION.RELEASE.startsWith("4.")) {
                Context context = getContext();

                ToyLog.d("context info: " + context.getClass().getName());

                // The app dialog needs an Activity context, so any other context takes the default
                // path.
                if (!(context instanceof Activity)) {
                    return super.onJsAlert(view, url, message, result);
                }

                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(context);
                builder.setMessage(message).setPositiveButton(localeManager.getString(R.string.yes),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();

                return true;
            }

            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Uses the same gate as onJsAlert. A localized no button cancels, and the dialog cannot be
         * dismissed any other way, so script always gets true or false from confirm().
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (Build.VERSION.RELEASE.startsWith("4.")) {
                Context context = getContext();

                ToyLog.d("context info: " + context.getClass().getName());

                if (!(context instanceof Activity)) {
                    return super.onJsConfirm(view, url, message, result);
                }

                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

                NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(context);
                builder.setMessage(message).setPositiveButton(localeManager.getString(R.string.yes),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(localeManager.getString(R.string.no),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false).create().show();

                return true;
            }

            return super.onJsConfirm(view, url, message, result);
        }

    }
}
