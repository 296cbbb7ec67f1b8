/*
 * Hosts a stack of WebViews inside a FrameLayout and routes each page's navigation and load events
 * through shared rules. The constructor builds the first WebView through createWebView and
 * initWebView, which configures it and pushes it onto webViewQueue. Through
 * NXWebChromeClientDelegate, createWindow pushes another WebView and closeWindow pops back to the
 * previous one, so only the newest WebView is attached at a time. URL loads pass through
 * handleUrl, which uses the scheme and link lists of the last NXPWebURLRequest given to load to
 * either keep the URL in the WebView or send it to another app.
 */
package kr.co.callalin.toy.android.ui.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

/**
 * WebViewClient와 WebChromeClient를 제공하는 ViewGroup. activity나 fragment에서 직접 사용하여 webview를
 * 붙인다.
 */
public class NXPWebView extends FrameLayout implements NXWebChromeClient.NXWebChromeClientDelegate {
    /**
     * Window stack; the last element is the attached, current WebView and earlier ones are
     * detached but kept with their state so closeWindow can restore them.
     */
    private final Deque<WebView> webViewQueue;
    /**
     * Kept so that every WebView created later by initWebView gets the same interfaces registered
     * under their getName() values.
     */
    private final List<NXPWebJavascriptInterface> javascriptInterfaces;
    private NXPWebViewListener webViewListener;
    /**
     * Last request given to load; handleUrl reads its scheme actions and link lists, and stays
     * null until a load with a non-empty URL succeeds.
     */
    private NXPWebURLRequest request;
    /**
     * Cached result of checkCanGoBack, refreshed only when a page finishes or a window closes, so
     * it can lag behind the WebView's own history between those events.
     */
    private boolean canGoBack;
    private boolean isNewWindowCreated;
    /**
     * Shared by all windows and re-added after each WebView so it draws on top of the page.
     */
    private ProgressBar progressBar;

    public NXPWebView(Context context) {
        this(context, null);
    }

    public NXPWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NXPWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(Color.WHITE);

        webViewQueue = new ArrayDeque<>();
        javascriptInterfaces = new ArrayList<>();

        progressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(GONE);

        // The WebView is added before the progress bar because FrameLayout draws later children
        // above earlier ones.
        WebView webView = createWebView(context);
        initWebView(webView);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        addView(webView);
        addView(progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Pages are always fetched from the network rather than the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // Allowing multiple windows and script-opened windows is what lets pages request new
        // windows, which arrive through the chrome client and its delegate.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Mixed-content mode only exists from Lollipop, so older devices keep their platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new NXPWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());

        // Re-registers every interface added so far, so a popup window exposes the same JavaScript
        // bridges as the first WebView.
        for (NXPWebJavascriptInterface jsInterface : javascriptInterfaces) {
            webView.addJavascriptInterface(jsInterface, jsInterface.getName());
        }

        webViewQueue.addLast(webView);
    }

    /**
     * Overridable factory, so subclasses can supply their own WebView type for both the first view
     * and popup windows.
     */
    protected WebView createWebView(Context context) {
        return new WebView(context);
    }

    protected WebChromeClient createWebChromeClient() {
        return new NXWebChromeClient(getActivity(), this);
    }

    /**
     * Walks the ContextWrapper chain through base contexts until an Activity is found; returns
     * null when the chain ends without one, and that null is then passed to NXWebChromeClient.
     */
    protected Activity getActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return null;
        }
    }

    public void setWebViewListener(NXPWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    /**
     * webview에서 사용할 javascript interface를 추가
     *
     * @param jsInterface interface instance
     */
    public void addJavascriptInterface(NXPWebJavascriptInterface jsInterface) {
        // Added to the list first so later windows get it, but only the current WebView is
        // updated; WebViews already lower in the stack do not receive it.
        javascriptInterfaces.add(jsInterface);
        WebView webView = getCurrentWebView();
        if (webView == null) return;

        webView.addJavascriptInterface(jsInterface, jsInterface.getName());
    }

    /**
     * 기본 설정의 NXPWebURLRequest를 사용해 주어진 url을 로드
     *
     * @param url 웹뷰에 로드할 url
     */
    public void load(final String url) {
        if (NXStringUtil.isNull(url)) return;
        load(new NXPWebURLRequest(url));
    }

    /**
     * 주어진 request를 사용해 request의 url을 로드
     *
     * @param request 웹뷰에 로드할 NXPWebURLRequest
     */
    public void load(NXPWebURLRequest request) {
        // The request is stored only after the URL check, so a request with an empty URL leaves
        // the previous request in effect for handleUrl.
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        String url = request.getUrl();
        if (NXStringUtil.isNull(url)) return;

        this.request = request;
        Map<String, String> requestHeader = request.getRequestHeader();
        // Headers are passed only when there is at least one, otherwise the plain loadUrl overload
        // is used.
        if (requestHeader == null || requestHeader.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, requestHeader);
        }
    }

    /**
     * 현재 webview에서 주어진 javascript 구문을 실행한다.
     */
    public void evaluateJavascript(String script) {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        if (NXStringUtil.isNull(script)) {
            return;
        }

        // From KitKat the script runs with no result callback; on older versions the string is
        // passed to loadUrl unchanged, so it only runs there if it is written as a URL the WebView
        // executes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(script);
        }
    }

    /**
     * 현재 webview를 다시 로드
     */
    public void reload() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to load");
            return;
        }

        webView.reload();
    }

    /**
     * webview backstack에 history가 있는지 알려줌
     *
     * @return 참이면 history가 있는 것임
     */
    public boolean canGoBack() {
        return canGoBack;
    }

    /**
     * webview의 history에 따른 back navigation
     */
    public void goBack() {
        // Moves back in the current window's history first; once that is exhausted it closes the
        // popup window, and for the first window closeWindow does nothing.
        WebView webView = getCurrentWebView();
        if (webView == null) {
            ToyLog.d("No WebView to goBack");
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWindow();
        }
    }

    /**
     * Back is possible if the current WebView has history or a popup is open, for example one
     * window with no history plus one popup gives true, because goBack would then close the popup.
     */
    private void checkCanGoBack() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            canGoBack = false;
            return;
        }

        canGoBack = webView.canGoBack();
        if (canGoBack) {
            return;
        }

        if (webViewQueue.size() > 1) {
            canGoBack = true;
        } else {
            canGoBack = false;
        }
    }

    private WebView getCurrentWebView() {
        return webViewQueue.peekLast();
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates, configures and pushes a new WebView, then swaps it in as the only page view; the
     * previous WebView stays in webViewQueue so closeWindow can bring it back.
     */
    @Override
    public WebView createWindow() {
        WebView webView = createWebView(getContext());
        initWebView(webView);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        // Removing all views also removes the progress bar, so it is added again after the new
        // WebView to stay on top.
        removeAllViews();
        addView(webView);
        if (progressBar != null) {
            addView(progressBar);
        }

        return webView;
    }

    @Override
    public void closeWindow() {
        // The bottom WebView is never popped, which keeps at least one WebView in the queue after
        // construction.
        if (webViewQueue.size() <= 1) {
            return;
        }

        try {
            WebView webView = webViewQueue.removeLast();
            webView.stopLoading();
            removeView(webView);

            // The previous window is re-attached and the progress bar brought to front, since it
            // was added before this WebView and would otherwise be drawn underneath.
            webView = webViewQueue.peekLast();
            if (webView != null) {
                addView(webView);
                bringChildToFront(progressBar);
            }
        } catch (Exception e) {
            ToyLog.d("Exception occurred while closeWindow : " + e.toString());
            e.printStackTrace();
        }

        // Runs even after an exception so canGoBack reflects whatever state the stack ended in.
        checkCanGoBack();
    }

    /**
     * webview의 loading이 시작되면 webviewlistener를 통해 loading이 시작되었음을 알림
     */
    private void onPageStarted(WebView view, String url, Bitmap favicon) {
        ToyLog.dd("onPageStarted: " + url);

        showProgressBar();

        if (webViewListener != null) {
            webViewListener.onStartedLoading(url);
        }
    }

    /**
     * webview의 finish loading이 호출되면 로드가 끝났음을 webviewlistener를 통해 알림
     */
    private void onPageFinished(WebView view, String url) {
        ToyLog.dd("onPageFinished(). url : " + url + " progress: " + view.getProgress());

        // canGoBack is refreshed before the listener is told, so a listener calling canGoBack()
        // sees the state for the finished page.
        checkCanGoBack();
        hideProgressBar();

        if (webViewListener != null) {
            webViewListener.onFinishedLoading(url);
        }
    }

    /**
     * webview의 loading error이 호출되면 에러를 표시하고 webviewlistener를 통해 알림
     */
    private void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Builds an NXPToyWebResult from the WebView error code, tells the user by toast or
        // dialog, then passes the result to the listener.
        ToyLog.d("onReceivedError. errorCode " + errorCode + " description " + description + " url " + failingUrl);

        Context context = getContext().getApplicationContext();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        NXPToyWebResult result = new NXPToyWebResult();
        result.result.url = failingUrl;
        // Keeps the raw WebView code and description for diagnosis, formatted with Locale.US so
        // the digits are not localized.
        result.errorDetail = String.format(Locale.US, "Error Code : %d, %s", errorCode, description);

        switch (errorCode) {
            case WebViewClient.ERROR_UNKNOWN:
                result.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                result.errorText = localeManager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_CONNECT:
                result.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                result.errorText = localeManager.getString(R.string.npres_check_network);
                break;
            case WebViewClient.ERROR_AUTHENTICATION:
                result.errorCode = NXToyErrorCode.WEBVIEW_FAILED_AUTHENTICATION.getCode();
                result.errorText = "User authentication failed on server";
                break;
            case WebViewClient.ERROR_BAD_URL:
                result.errorCode = NXToyErrorCode.WEBVIEW_BAD_URL.getCode();
                result.errorText = "Malformed URL";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                result.errorCode = NXToyErrorCode.WEBVIEW_FAILED_SSL_HANDSHAKE.getCode();
                result.errorText = "Failed to perform SSL handshake";
                break;
            case WebViewClient.ERROR_FILE:
                result.errorCode = NXToyErrorCode.WEBVIEW_FILE_ERROR.getCode();
                result.errorText = "Generic file error";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                result.errorCode = NXToyErrorCode.WEBVIEW_FILE_NOT_FOUND.getCode();
                result.errorText = "File not found";
                break;
            case WebViewClient.ERROR_IO:
                result.errorCode = NXToyErrorCode.WEBVIEW_IO_ERROR.getCode();
                result.errorText = "Failed to read or write to the server";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                result.errorCode = NXToyErrorCode.WEBVIEW_FAILED_PROXY_AUTHENTICATION.getCode();
                result.errorText = "User authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                result.errorCode = NXToyErrorCode.WEBVIEW_REDIRECT_LOOP.getCode();
                result.errorText = "Too many redirects";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                result.errorCode = NXToyErrorCode.NETWORK_TIMEOUT.getCode();
                result.errorText = "Connection timed out";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                result.errorCode = NXToyErrorCode.WEBVIEW_TOO_MANY_REQUESTS.getCode();
                result.errorText = "Too many requests during this load";
                break;
            case WebViewClient.ERROR_UNSAFE_RESOURCE:
                result.errorCode = NXToyErrorCode.WEBVIEW_UNSAFE_RESOURCE.getCode();
                result.errorText = "Resource load was cancelled by Safe Browsing";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                result.errorCode = NXToyErrorCode.WEBVIEW_UNSUPPORTED_AUTH_SCHEME.getCode();
                result.errorText = "Unsupported authentication scheme (not basic or digest)";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                result.errorCode = NXToyErrorCode.WEBVIEW_UNSUPPORTED_SCHEME.getCode();
                result.errorText = "Unsupported URI scheme";
                break;
            // A host lookup failure is split further: a description containing
            // ERR_INTERNET_DISCONNECTED means no connection at all, anything else is treated as a
            // bad network.
            case WebViewClient.ERROR_HOST_LOOKUP:
                if (description != null && description.contains("ERR_INTERNET_DISCONNECTED")) {
                    result.errorCode = NXToyErrorCode.NETWORK_UNAVAILABLE.getCode();
                } else {
                    result.errorCode = NXToyErrorCode.INVALID_NETWORK.getCode();
                }
                result.errorText = localeManager.getString(R.string.npres_check_network);
                break;
            default:
                result.errorCode = NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.getCode();
                result.errorText = "Unknown Error";
        }

        // Only the three network-related codes get a short toast; for example ERROR_TIMEOUT maps
        // to NETWORK_TIMEOUT and shows "Connection timed out" as a toast, while ERROR_BAD_URL
        // opens a dialog.
        boolean showToast = result.errorCode == NXToyErrorCode.INVALID_NETWORK.getCode() ||
                result.errorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode() ||
                result.errorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode();

        if (showToast) {
            NXToastUtil.show(context, result.errorText, Toast.LENGTH_SHORT);
        } else {
            // Unmapped codes have only the generic "Unknown Error" text, so the dialog shows the
            // WebView's own description instead.
            String errorText = result.errorCode == NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.getCode() ? description : result.errorText;

            new NXPAlertDialog.Builder(getContext())
                    .setMessage(errorText)
                    .setPositiveButton(localeManager.getString(R.string.confirm), null)
                    .create()
                    .show();
        }

        if (webViewListener != null) {
            webViewListener.onReceivedError(result);
        }
    }

    /**
     * Callback that handleUrl uses to hand a URL to an outside app, letting callers decide how
     * that is done.
     */
    @SuppressWarnings("WeakerAccess")
    public interface BrowserAction {
        void openBrowser();
    }

    /**
     * Returns true when the URL was handled here and must not load in the WebView. Order:
     * about:blank loads, then scheme actions, then an in-app link list that decides alone when
     * non-empty, then external web links, and finally any http prefix (which also covers https)
     * loads while every other scheme opens externally. Requires a non-null urlString and a request
     * already set by load.
     */
    public boolean handleUrl(String urlString, BrowserAction action) {
        if (urlString.startsWith("about:blank")) {
            return false;
        }

        if (handleURLScheme(urlString)) {
            return true;
        }

        List<String> inAppWebLinkURLs = request.getInAppWebLinkURLs();
        if (inAppWebLinkURLs != null && !inAppWebLinkURLs.isEmpty())
            return handleInAppWebLink(urlString, action);

        if (handleWebLink(urlString)) {
            return true;
        }

        if (urlString.startsWith("http")) {
            return false;
        } else {
            action.openBrowser();
            return true;
        }
    }

    /**
     * A null request or empty URL returns false, letting the WebView load the URL itself;
     * otherwise handleUrl decides, with openBrowser starting an ACTION_VIEW intent for this URL.
     */
    private boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        if (request == null) return false;
        if (NXStringUtil.isNull(urlString)) return false;

        return handleUrl(urlString, new BrowserAction() {
            @Override
            public void openBrowser() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while openBrowser :" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean handleURLScheme(String urlString) {
        if (request == null || NXStringUtil.isNull(urlString)) return false;

        Map<String, NXPSchemeAction> schemeActions = request.getSchemeActions();
        if (schemeActions == null || schemeActions.isEmpty()) return false;

        String lowerUrl = urlString.toLowerCase();
        for (String scheme : schemeActions.keySet()) {
            if (lowerUrl.startsWith(scheme.toLowerCase())) {
                NXPSchemeAction schemeAction = schemeActions.get(scheme);
                if (schemeAction == null) return false;

                NXPWebSchemeActionListener listener = schemeAction.getSchemeActionListener();
                if (listener == null) return false;

                ToyLog.d("actionPerformed for scheme '" + scheme + "', url '" + urlString + "', action '" + listener + "'");
                listener.actionPerformed(scheme, urlString);
                return true;
            }
        }

        return false;
    }

    /**
     * Any URL starting with a listed link, ignoring case, is sent to an outside app. It returns
     * true even when startActivity throws, so the WebView still does not load that URL.
     */
    private boolean handleWebLink(String urlString) {
        if (request == null || NXStringUtil.isNull(urlString)) return false;

        List<String> webLinkURLs = request.getWebLinkURLs();
        if (webLinkURLs == null || webLinkURLs.isEmpty()) return false;

        String lowerUrl = urlString.toLowerCase();
        for (String link : webLinkURLs) {
            if (lowerUrl.startsWith(link.toLowerCase())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while startActivity :" + e.toString());
                    e.printStackTrace();
                }
                return true;
            }
        }

        return false;
    }

    private boolean handleInAppWebLink(String urlString, BrowserAction action) {
        String lowerUrl = urlString.toLowerCase();
        for (String link : request.getInAppWebLinkURLs()) {
            if (lowerUrl.startsWith(link.toLowerCase())) {
                return false;
            }
        }

        action.openBrowser();
        return true;
    }

    /**
     * Forwards WebView events from every window into this class, so all windows share one
     * listener, progress bar and URL policy.
     */
    private class NXPWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NXPWebView.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NXPWebView.this.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            NXPWebView.this.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Both shouldOverrideUrlLoading overloads are kept because which one the WebView calls
         * depends on the API level; both end in the same string-based handler.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return NXPWebView.this.shouldOverrideUrlLoading(view, uri.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return NXPWebView.this.shouldOverrideUrlLoading(view, url);
        }
    }
}
