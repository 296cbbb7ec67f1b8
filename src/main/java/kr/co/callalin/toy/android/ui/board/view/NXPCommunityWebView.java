/*
 * Embeds the community site in a WebView and decides, for each URL the base NXPWebView hands to
 * handleUrl, what happens to it. The URL can be left for the WebView to load, opened in an
 * external browser, or mapped to a native community action through an NXPCommunityLinkHandler.
 * Routing compares the URL host with the NEXON_DOMAIN suffixes and with the configured community
 * server host. It then reads the first path segment as the community alias and the second as the
 * tab. Without a handler, every URL goes back to the base class. The created WebView is an inner
 * subclass that, on API 19 and below, wraps its input connection to reroute backspace.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

/**
 * 커뮤니티 WebView 클래스
 */
public class NXPCommunityWebView extends NXPWebView {

    /**
     * Suffixes are matched with endsWith, so because of the leading dot only subdomains match, not
     * the bare root host.
     */
    private final String[] NEXON_DOMAIN = {".callalin.com", ".nexon.co.jp", ".nexon.net"};

    /** Constructor */
    public NXPCommunityWebView(Context context) {
        super(context);
    }

    public NXPCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fields */
    private NXToyGetCommunityResult communityInfo;
    private NXPCommunityLinkHandler handler;
    private NXPAndroidWebView webView;

    /** Constructor */
    public NXPCommunityWebView(Context context, NXToyGetCommunityResult info, NXPCommunityLinkHandler handler) {
        super(context);
        // Only this constructor sets the community info and the handler. The other constructors
        // leave the handler null, which makes handleUrl defer to the base class.
        this.communityInfo = info;
        this.handler = handler;
    }

    @Override
    protected WebView createWebView(Context context) {
        // Cached so that repeated calls return the one instance whose input handling is adjusted.
        if (webView == null) {
            webView = new NXPAndroidWebView(context);
        }
        return webView;
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);

        WebSettings webSettings = webView.getSettings();
        // With multiple windows unsupported, pages asking for a new window are not handed to the
        // WebChromeClient to create one.
        webSettings.setSupportMultipleWindows(false);
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        NXWebChromeClient webChromeClient = new NXWebChromeClient(getActivity(), this);

        NXToyLocaleManager manager = NXToyLocaleManager.getInstance(getContext().getApplicationContext());
        // Localized title for the runtime permission prompt shown before the file chooser.
        webChromeClient.setFileChooserPermissionTitle(manager.getString(R.string.npres_community_runtime_permission_title));
        return webChromeClient;
    }

    /**
     * Url 처리를 중계한다.
     *
     * @param url 처리하지 않은 Url
     * @param type 처리하지 않은 Broser 동작타입
     * @return Url이 처리되었으면 true.
     */
    @Override
    public boolean handleUrl(String url, BrowserAction type) {
        if (handler == null) {
            return super.handleUrl(url, type);
        }

        Uri parsedUrl = Uri.parse(url);
        List<String> pathSegments = parsedUrl.getPathSegments();
        String host = parsedUrl.getHost();
        if (NXStringUtil.isNull(host)) {
            return super.handleUrl(url, type);
        }

        boolean isNexonCommunityDomain = false;
        for (String rootDomain : NEXON_DOMAIN) {
            // Stops at the first matching suffix. If none match, the flag is left false by the
            // last comparison.
            isNexonCommunityDomain = host.endsWith(rootDomain);
            if (isNexonCommunityDomain) {
                break;
            }
        }

        if (!isNexonCommunityDomain) {
            return super.handleUrl(url, type);
        }

        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();
        // Only the host of the configured community URL is used, and it is compared exactly with
        // the link's host below.
        String communityUrl = configManager.getServerURL(NXPApplicationConfigInterface.ServerType.Community);
        Uri communityUri = Uri.parse(communityUrl);


        // 빈값
        if (pathSegments == null || pathSegments.isEmpty() ||
                !host.equals(communityUri.getHost())) {
            // Known-domain links that have no path, or that are not on the community host, go to
            // the external browser and count as handled.
            handler.openBrowser(parsedUrl);
            return true;
        }

        // sdk 경로는 WebView가 처리
        String nexonSdk = pathSegments.get(0);
        if ("sdk".equalsIgnoreCase(nexonSdk)) {
            // Returning false leaves loading to the WebView itself.
            return false;
        }

        String alias = pathSegments.get(0);
        // Community pages of another alias open externally. communityInfo must be set by this
        // point.
        if (!communityInfo.alias.equals(alias)) {
            handler.openBrowser(parsedUrl);
            return true;
        }

        // 탭
        String tab = (pathSegments.size() >= 2) ? pathSegments.get(1) : null;
        // Example: "/myalias" or "/myalias/main" switches to HOME, while "/myalias/profile" falls
        // through to the switch below.
        if (NXStringUtil.isNull(tab) || tab.equals("main")) {
            handler.changeTab(NXPCommunityDialog.NXPCommunityTab.HOME);
            return true;
        }

        // profile
        // board_list
        // board_view
        // board_write

        switch (tab) {
            case "profile":
                handler.changeTab(NXPCommunityDialog.NXPCommunityTab.PROFILE);
                break;

            case "board_list":
                // Example: "/myalias/board_list?board=12" calls showBoard("12"). Without board, a
                // non-empty search parameter calls showSearch, and with neither the fail page
                // shows.
                String boardNo = parsedUrl.getQueryParameter("board");
                if (NXStringUtil.isNotNull(boardNo)) {
                    handler.showBoard(boardNo);
                    return true;
                }

                String query = parsedUrl.getQueryParameter("search");
                if (NXStringUtil.isNotEmpty(query)) {
                    handler.showSearch(query);
                    return true;
                }
                handler.showFailPage();
                break;

            case "board_view":
                // getQueryParameter returns null when the parameter is absent, and that null is
                // passed on as is.
                String threadNo = parsedUrl.getQueryParameter("thread");
                handler.showThread(threadNo);
                break;

            case "board_write":
                String parentNo = parsedUrl.getQueryParameter("board");
                handler.showWrite(parentNo);
                break;

            default:
                handler.showFailPage();
                break;
        }
        // Every switch branch, the fail page included, counts as handled, so the WebView does not
        // load the URL.
        return true;
    }

    /** 입력 버그 해결을 위한 WebView */
    class NXPAndroidWebView extends WebView {

        public NXPAndroidWebView(Context context) {
            super(context);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            return getInputConnection(super.onCreateInputConnection(outAttrs));
        }

        private InputConnection getInputConnection(final InputConnection inputConnection) {
            // Above API 19 the platform connection is returned unchanged.
            if (Build.VERSION.SDK_INT > 19) {
                return inputConnection;
            }

            try {
                // The second argument, false, makes this a non-editor connection used only to
                // deliver key events to this view.
                final InputConnection fixConnection = new BaseInputConnection(this, false);
                return new InputConnectionWrapper(inputConnection, true) {
                    @Override
                    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                        // A one-character delete before the cursor becomes a DEL key press and
                        // release. The release is skipped if the press fails.
                        if ((beforeLength == 1) && (afterLength == 0)) {
                            boolean result = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

                            return result;
                        }

                        return super.deleteSurroundingText(beforeLength, afterLength);
                    }

                    @Override
                    public boolean sendKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                            // DEL keys go through the separate connection to the view instead of
                            // the wrapped one.
                            return fixConnection.sendKeyEvent(event);
                        }

                        return super.sendKeyEvent(event);
                    }
                };
            } catch (Exception e) {
                // If building the wrapper throws, the error is logged and the unwrapped connection
                // is used.
                ToyLog.e("onCreateInputConnection exception cause:" + e.getCause() + ", toString:" + e);
                return inputConnection;
            }
        }
    }

}
