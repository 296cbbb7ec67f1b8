/*
 * Hosts web content in a full-screen dialog as a stack of WebViews. Pages that open new windows
 * get a child WebView pushed onto webViewList, and back navigation unwinds in order: page history,
 * then popups, then the dialog itself. createView has subclasses build the layout through
 * initContent, configures the resulting WebView and loads the URL from webInfo. NPWebViewClient
 * sends each navigation to a registered scheme action, the WebView itself or an external activity.
 * Two JavaScript bridges expose device info and a gallery picker. Dismissal reports once to the
 * close listener and sets didDismiss, which the gallery callbacks check before acting.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPFileChooser;
import kr.co.callalin.mdev.android.web.NXPFileChooserListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class NPWebDialogBase extends NPDialogBase implements NXWebChromeClient.NXWebChromeClientDelegate {

    protected final static String KEY_TITLE = "title";
    protected final static String KEY_URL = "url";
    protected final static String KEY_WEB_INFO = "web_info";

    /**
     * Names under which the bridges appear to page scripts as window properties; onDestroy and
     * closeWindow remove interfaces by these same names, so they must stay in step with
     * initWebView.
     */
    private final static String META_INFO_INTERFACE_NAME = "npaInfo";
    private final static String GALLERY_INTERFACE_NAME = "Android";

    protected View closeButton;
    protected View backButton;

    protected NXToyLocaleManager localeManager;

    protected FrameLayout webViewContainer;
    /**
     * Stack of open WebViews in the order they were opened: the first is the main page and the
     * last is the one shown, which initWebView also stores in currentWebView.
     */
    protected ArrayList<WebView> webViewList;
    protected WebView currentWebView;

    protected NXPWebInfo webInfo;
    protected ProgressBar progressBar;

    protected List<NXPSchemeAction> schemeActions;
    protected NPCloseListener closeListener;

    /**
     * Replaced on every initWebView call, so it holds the client of the most recently set-up
     * WebView.
     */
    private WebViewClient webViewClient;
    /**
     * Set when a load fails; while true, onPageFinished leaves the WebView's visibility unchanged.
     */
    private boolean webViewErrorFlag;
    /**
     * Set at the end of onDismiss; the gallery bridge and the file chooser callback read it to
     * skip work for a closed dialog.
     */
    protected boolean didDismiss = false;

    protected static final String TAG = "NPWebDialogBase";

    @Override
    public View createView() {
        Dialog dialog = getDialog();

        webViewList = new ArrayList<>();
        localeManager = NXToyLocaleManager.getInstance();
        // initContent must leave currentWebView and the other views assigned, because the next
        // line reads the WebView's settings.
        initContent(dialog);

        initWebView(currentWebView);
        loadURL(getURL());

        Window window = dialog.getWindow();

        if (window != null) {
            // Stretches the dialog window to fill the screen in both directions.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Runs after initContent because the header buttons come from the layout it builds.
        setHeaderButtonClickListener();
        return getView();
    }

    /**
     * IDs of views whose state is saved and restored across a configuration change; a null or
     * empty list skips the rebuild entirely.
     */
    abstract List<Integer> getManagedViewIdList();

    /**
     * Builds the layout and assigns the view fields; it runs again on every configuration change
     * that onConfigurationChanged handles.
     */
    abstract void initContent(Dialog dialog);

    public abstract NXToyRequestTag getRequestTag();

    public abstract String getDialogName();

    /**
     * Either button may be absent from a subclass layout, so each one is bound only when present.
     */
    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NPWebDialogBase.this.onBackPressed();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NPWebDialogBase.this.dismiss();
                }
            });
        }
    }


    protected String getPageServerUrl() {
        return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
    }

    /**
     * Unwinds in a fixed order. Example: with webViewList holding the main view plus one popup
     * that has no history, canGoBack is false and the size is 2, so the popup is closed rather
     * than the dialog.
     */
    @Override
    public void onBackPressed() {
        hideProgressbar();

        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else if (webViewList.size() > 1) {
            closeWindow();
        } else {
            dismiss();
        }
    }

    /**
     * The listener is cleared after it is called, so a second dismissal does not report again;
     * getRequestTag must return non-null here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (closeListener != null) {
            NXToyCloseResult result = new NXToyCloseResult();
            result.screenName = getDialogName();
            result.requestTag = getRequestTag().getValue();

            closeListener.onClose(result);
            closeListener = null;
        }

        didDismiss = true;
    }

    /**
     * Only currentWebView has its bridges removed here, since the list has just been cleared.
     */
    @Override
    public void onDestroy() {
        if (webViewList != null) {
            webViewList.clear();
        }

        if (currentWebView != null) {
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
        }

        super.onDestroy();
    }

    protected void hideProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgressbar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null when no webInfo is set; loadURL dereferences webInfo directly, so it must be set before
     * createView.
     */
    protected String getURL() {
        if (webInfo == null) {
            return null;
        }
        return webInfo.getUrl();
    }

    protected String getPostData() {
        if (webInfo == null) {
            return null;
        }
        return webInfo.getPostData();
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The first matching branch wins. Event pages get the session headers from getHeaders;
     * otherwise post data sends a UTF-8 POST; otherwise custom headers go with a GET. Example:
     * with both post data and headers set, the POST branch runs and the headers are not sent.
     */
    protected void loadURL(String url) {
        ToyLog.dd("Web dialog load url. url:" + url);

        if (webInfo.isEventWeb()) {
            currentWebView.loadUrl(url, getHeaders());
        } else if (NXStringUtil.isNotNull(getPostData())) {
            currentWebView.postUrl(url, getPostData().getBytes(Charset.forName("UTF-8")));
        } else if (webInfo.getHeaders() != null && !webInfo.getHeaders().isEmpty()) {
            currentWebView.loadUrl(url, webInfo.getHeaders());
        } else {
            //기본 loadUrl
            currentWebView.loadUrl(url);
        }
    }


    /**
     * Starts from webInfo's header map and, for event pages, puts the session headers into it,
     * replacing any entries with the same keys. The result is null when webInfo is null, or when a
     * non-event page has no headers.
     */
    protected Map<String, String> getHeaders() {

        if (webInfo == null) {
            return null;
        }
        Map<String, String> headers = webInfo.getHeaders();

        if (webInfo.isEventWeb()) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            for (Map.Entry<String, String> entry : getEventToyHeader().entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        return headers;
    }


    public void setSchemeActions(List<NXPSchemeAction> schemeActions) {
        this.schemeActions = schemeActions;
    }

    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    /**
     * Underscores in the locale code become hyphens, so "ko_KR" is sent as "ko-KR".
     */
    protected Map<String, String> getToyHeader() {
        Map<String, String> headers = new HashMap<>();

        headers.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
        headers.put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().getServiceClientId());
        return headers;
    }


    /**
     * Reads the current session, which must exist. The OS value joins the platform release with an
     * underscore, for example "Android_13".
     */
    private Map<String, String> getEventToyHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        headers.put("x-toy-npsn", String.valueOf(session.getNpsn()));
        headers.put("x-toy-nptoken", session.getNptoken());
        headers.put("x-toy-npacode", session.getNpaCode());
        headers.put("x-toy-country", localeManager.getCountry().getCountryCode());
        headers.put("x-toy-language", localeManager.getLocale().getLocaleCode());
        headers.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);

        return headers;
    }

    /**
     * The main WebView and every popup WebView go through here, so each one gets the same
     * settings, both bridges, a fresh NPWebViewClient and a chrome client that calls back into
     * this dialog.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    protected void initWebView(WebView webView) {
        WebSettings setting = webView.getSettings();
        // Every request bypasses the HTTP cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets pages request new windows, which this dialog answers with createWindow and
        // closeWindow as the chrome client delegate.
        setting.setSupportMultipleWindows(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content handling is only set on API 21 and above, where the setting exists.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The gallery bridge holds this dialog only through a weak reference.
        webView.addJavascriptInterface(new NXPGalleryInterface(this), GALLERY_INTERFACE_NAME);
        webView.addJavascriptInterface(new NXPMetaInfoInterface(), META_INFO_INTERFACE_NAME);
        webViewClient = getWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new NXWebChromeClient(getActivity(), this));

        // Pushing and making the view current happen together, so currentWebView matches the last
        // list entry after each call.
        webViewList.add(webView);
        currentWebView = webView;
    }

    /**
     * Does nothing when no WebView exists, and logs and returns on an empty script.
     */
    protected void evaluateJavascript(String script) {
        if (currentWebView == null) {
            return;
        }

        if (NXStringUtil.isNull(script)) {
            ToyLog.d("failed evaluate javascript. script is null.");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            currentWebView.evaluateJavascript(script, null);
        } else {
            // Before KitKat the script is handed to loadUrl instead.
            currentWebView.loadUrl(script);
        }
    }

    /**
     * The new popup replaces whatever the container showed. Earlier popups stay only in
     * webViewList until closeWindow brings them back.
     */
    @Override
    public WebView createWindow() {
        WebView childWebView = new WebView(getActivity());
        initWebView(childWebView);
        childWebView.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        webViewContainer.removeAllViews();
        webViewContainer.addView(childWebView);
        webViewContainer.setVisibility(View.VISIBLE);
        return childWebView;
    }

    /**
     * Pops the top entry and tears down currentWebView. The teardown runs in order: stop loading,
     * blank the page, clear the cache, remove the bridges, detach and destroy. The new last entry
     * is then made current and re-added. Any exception is printed and swallowed.
     */
    @Override
    public void closeWindow() {
        try {
            webViewList.remove(webViewList.size() - 1);
            currentWebView.stopLoading();
            currentWebView.loadUrl("about:blank");
            currentWebView.clearCache(true);
            currentWebView.destroyDrawingCache();
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
            currentWebView.removeAllViews();
            webViewContainer.removeView(currentWebView);
            currentWebView.destroy();
            // Example: popping [main, popupA] leaves [main], so main becomes current again.
            currentWebView = webViewList.get(webViewList.size() - 1);
            webViewContainer.addView(currentWebView);

            ((NPWebViewClient) webViewClient).checkCanGoBack(currentWebView, "");
            hideProgressbar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 화면 처리 시 화면 회전시 설정을 변경한다.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }

        List<Integer> managedViewIdList = getManagedViewIdList();

        if (managedViewIdList == null || managedViewIdList.size() == 0) {
            return;
        }

        if (webViewContainer != null) {
            webViewContainer.removeAllViews();
        }

        List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, managedViewIdList);

        initContent(dialog);

        NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);

        setHeaderButtonClickListener();
    }

    /**
     * The activity is checked twice: once before opening the chooser, and again when a result
     * arrives, because the dialog may have been dismissed while the chooser was open.
     */
    private void callGallery(final String popupId) {
        if (isNotRunningActivity()) {
            ToyLog.dd("Activity is not running!");
            return;
        }

        NXPFileChooser.show(getActivity(), null, new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(String filePath) {
                final boolean activityIsFinished = isNotRunningActivity();
                if (didDismiss || activityIsFinished) {
                    ToyLog.i(String.format("Cannot upload image" +
                                    "(dialog dismissed: %s, activity finished: %s)",
                            didDismiss ? "yes" : "no", activityIsFinished ? "yes" : "no"));
                    return;
                }

                uploadFile(filePath, popupId);
            }
        });
    }

    /**
     * Empty hook that subclasses fill in; it receives the chosen file path and the popup id the
     * page passed to the bridge.
     */
    protected void uploadFile(String filePath, String popupId) {

    }

    public class NPWebViewClient extends WebViewClient {

        /**
         * Hides the back button while a page loads; onPageFinished decides whether to show it
         * again.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ToyLog.dd("onPageStarted(). url :" + url);

            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }

            if (isNotRunningActivity()) {
                return;
            }

            showProgressbar();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ToyLog.dd("onPageFinished(). url : " + url + " progress: " + view.getProgress());

            hideProgressbar();
            checkCanGoBack(view, url);

            if (!webViewErrorFlag) {
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both overloads of this method pass the URL to overrideUrlLoading; returning true stops
         * the WebView from loading it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ToyLog.dd("shouldOverrideUrlLoading(). url :" + url);
            return overrideUrlLoading(url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            ToyLog.dd("shouldOverrideUrlLoading(). url :" + url);
            return overrideUrlLoading(url);
        }

        private boolean overrideUrlLoading(String url) {
            if (handleURLScheme(url)) {
                return true;
            }

            if (url.startsWith("http") || url.startsWith("about:blank")) {
                return false;
            }

            if (url.startsWith("intent://")) {
                try {
                    // Adding the browsable category and clearing the component and selector means
                    // only browsable activities the system resolves can receive the intent.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // execute if the application is installed.
                        PackageManager packageManager = getActivity().getPackageManager();
                        // If an installed activity can handle the intent, it is launched and the
                        // WebView stays where it is.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }

                        // if the application is not installed.
                        // get 'S.browser_fallback_url' from the intent and show or navigate that url.
                        if (intent.hasExtra("browser_fallback_url")) {
                            // Otherwise, if the intent carries a fallback URL, that URL is opened
                            // in an external viewer.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                            startActivity(browserIntent);
                            return true;
                        }

                        // if the application is not installed and 'S.browser_fallback_url' is empty.
                        // get 'package' from the intent and show google play with that package.
                        String pckgName = intent.getPackage();
                        // With no fallback and no package, false lets the WebView attempt the URL
                        // itself.
                        if (pckgName == null) {
                            return false;
                        }

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pckgName));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(browserIntent);
                    }
                } catch (URISyntaxException e) {
                    ToyLog.d("parseUri exception:" + e.getMessage());
                } catch (Exception e) {
                    ToyLog.d("startActivity exception:" + e.getMessage());
                }
                // Parse or launch failures are logged but still return true, so the WebView does
                // not load the intent URL.
                return true;
            }

            try {
                // Any other scheme goes to whatever app handles ACTION_VIEW; failures are logged
                // and swallowed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                ToyLog.d("startActivity exception:" + e.getMessage());
            }

            return true;
        }

        /**
         * Network-type errors show a toast and keep the dialog open. Other errors show an alert
         * with the WebView's description, and its confirm button dismisses the dialog.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            super.onReceivedError(view, errorCode, description, url);

            hideProgressbar();

            ToyLog.e("onReceivedError. errorCode " + errorCode + " description " + description + " url " + url);

            webViewErrorFlag = true;

            if (isNotRunningActivity()) {
                ToyLog.dd("Activity is not running!");
                return;
            }

            String errorText = getWebViewClientErrorText(errorCode);

            if (NXStringUtil.isNotNull(errorText)) {
                NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
            } else {
                new NXPAlertDialog.Builder(NPWebDialogBase.this.getActivity())
                        .setMessage(description)
                        .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                NPWebDialogBase.this.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }

        private boolean handleURLScheme(String url) {
            if (schemeActions == null || schemeActions.isEmpty() || NXStringUtil.isNull(url)) {
                return false;
            }

            for (NXPSchemeAction action : schemeActions) {
                String scheme = action.getScheme();
                NXPWebSchemeActionListener actionListener = action.getSchemeActionListener();

                if (actionListener == null || NXStringUtil.isNull(scheme) ||
                        !url.toLowerCase().startsWith(scheme.toLowerCase())) {
                    continue;
                }

                String data = "";
                String[] tokens = url.split("\\?");

                if (tokens.length >= 2) {
                    data = tokens[1];
                }

                ToyLog.d("Call scheme : " + scheme + " / data : " + data + " / action : " + actionListener);
                actionListener.actionPerformed(scheme, data);
                return true;
            }
            return false;
        }

        /**
         * WebView에 current Url으로 GO back이 가능한지 판단한다.
         * WebView에 Url이 2개 이상 쌓였을 때 Webview가 back이환 가능 상태가 아니더라도
         * WebView back을 통해 상위 Url로 이동 가능하다.
         *
         * @param url current Url
         */
        public void checkCanGoBack(WebView webView, String url) {
            // An open popup stack always shows the back button, because onBackPressed can close a
            // window even when the current page has no history.
            if (backButton == null) {
                return;
            }

            if (webViewList.size() > 1) {
                backButton.setVisibility(View.VISIBLE);
            } else if (webView.canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Host lookup, connect and unknown errors map to the network-check string; any other code
     * yields the empty string, which sends onReceivedError to the alert instead.
     */
    private String getWebViewClientErrorText(int errorCode) {
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_UNKNOWN:
                return localeManager.getString(R.string.npres_check_network);

            default:
        }

        return "";
    }

    /**
     * Returns a JSON string with "os", "device" and "sdk" keys; if a put fails, the fields added
     * before it are still returned.
     */
    private static class NXPMetaInfoInterface {
        @JavascriptInterface
        public String getMetaInfo() {
            JSONObject metaInfo = new JSONObject();

            try {
                metaInfo.put("os", "Android " + Build.VERSION.RELEASE);
                metaInfo.put("device", Build.MODEL);
                metaInfo.put("sdk", "1.5.41");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return metaInfo.toString();
        }
    }

    /**
     * Holding the dialog weakly means the bridge does not keep it alive. open returns early once
     * the dialog is collected or dismissed.
     */
    private static class NXPGalleryInterface {
        private WeakReference<NPWebDialogBase> ownerDialog;

        public NXPGalleryInterface(NPWebDialogBase dialog) {
            ownerDialog = new WeakReference<NPWebDialogBase>(dialog);
        }

        @JavascriptInterface
        public void open(final String popupId) {
            NPWebDialogBase dialog = ownerDialog.get();

            if(dialog == null) {
                ToyLog.dd("ownerDialog is null");
                return;
            }

            if(dialog.didDismiss) {
                ToyLog.dd("ownerDialog did dismiss");
                return;
            }

            dialog.callGallery(popupId);
        }
    }
}
