package kr.co.callalin.npaccount.web;

import android.app.Activity;
import android.util.SparseArray;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.web.INXPWeb;
import kr.co.callalin.toy.android.ui.web.NXPWebFragment;
import kr.co.callalin.toy.android.ui.web.NXPWebViewListener;

/**
 * WebView that can replace WebView of OS. It must be created by {@link #create(NXPWebSettings)}.
 * WebViewListener can be added by setter. It can use {@link #show(Activity, String)} or {@link #load(String)} to request URL. WebView can be controlled by methods.
 * If it is created, Web view is cached. After it is not used, it must be removed by {@link #close()}.
 */
public class NXPWeb {
    /**
     * A static cache shared by all instances. An instance stays referenced here until its close
     * callback removes it.
     */
    private static NXPWebCache webCache = new NXPWebCache();

    private INXPWeb web;

    /**
     * Assigned by the cache in create(), after the constructor has run. The close listener reads
     * it only when the web closes.
     */
    private int webId;
    private NXPWebListener onStartedLoadingListener;
    private NXPWebListener onFinishedLoadingListener;
    private NXPWebListener onReceivedErrorListener;
    private NPCloseListener closeListener;

    /**
     * Create the web class by {@link NXPWebSettings}. It must be created by this method not constructor of the class.
     *
     * @param webSettings web view settings.
     * @return NXPWeb.
     */
    public static NXPWeb create(NXPWebSettings webSettings) {
        ToyLog.d("create webSettings : " + webSettings);
        NXPWeb web = new NXPWeb(webSettings);
        // Registering after construction gives the instance its id. The first id is 1, and ids are
        // not reused after removal.
        webCache.addToCache(web);
        return web;
    }

    /**
     * Returns null for an id that was never issued or whose web has already closed.
     */
    public static NXPWeb findWebById(int webId) {
        return webCache.get(webId);
    }

    private NXPWeb(NXPWebSettings webSettings) {
        INXPWeb web = NXPWebFragment.newInstance(webSettings);
        // These callbacks read the listener fields when they fire, so setters called after
        // create() still take effect.
        web.setWebViewListener(new NXPWebViewListener() {
            @Override
            public void onStartedLoading(String url) {
                ToyLog.d("onStartedLoading : " + url);
                dispatchStartedLoadingCallback(url);
            }

            @Override
            public void onFinishedLoading(String url) {
                ToyLog.d("onFinishedLoading : " + url);
                dispatchFinishedLoadingCallback(url);
            }

            @Override
            public void onReceivedError(NXPToyWebResult result) {
                ToyLog.d("onReceivedError : " + result);
                dispatchReceivedErrorCallback(result);
            }
        });
        web.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                ToyLog.d("onClose : " + result);
                // The request tag is set only when a close listener exists.
                if (closeListener != null) {
                    result.requestTag = NXToyRequestTag.InAppWebView.getValue();
                    closeListener.onClose(result);
                }
                // Removal runs after onClose, so findWebById still returns this instance inside
                // the close callback.
                webCache.removeFromCache(webId);
            }
        });

        this.web = web;
    }

    /**
     * Set WebViewListener. It is dispatched when page is start loading.
     *
     * @param onStartedLoadingListener WebViewListener.
     */
    public void setOnStartedLoadingListener(NXPWebListener onStartedLoadingListener) {
        this.onStartedLoadingListener = onStartedLoadingListener;
    }

    /**
     * Set WebViewListener. It is dispatched when page is finish loading.
     *
     * @param onFinishedLoadingListener WebViewListener.
     */
    public void setOnFinishedLoadingListener(NXPWebListener onFinishedLoadingListener) {
        this.onFinishedLoadingListener = onFinishedLoadingListener;
    }

    /**
     * Set WebViewListener. It is dispatched when error occur.
     *
     * @param onReceivedErrorListener WebViewListener.
     */
    public void setOnReceivedErrorListener(NXPWebListener onReceivedErrorListener) {
        this.onReceivedErrorListener = onReceivedErrorListener;
    }

    /**
     * Set listener. It is dispatched when web view is closed.
     *
     * @param closeListener NPCloseListener.
     */
    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Show web view with URL.
     *
     * @param activity NXPWeb is shown orientation of activity.
     * @param url      The url that is shown in web view.
     */
    public void show(Activity activity, String url) {
        if (web == null) {
            ToyLog.d("Cannot show web. Web is null");
            return;
        }
        ToyLog.d("show web, url : " + url);
        web.show(activity, url);
    }

    /**
     * Show web view with request.
     *
     * @param activity NXPWeb is shown orientation of activity.
     * @param request  The Request that is included url and header.
     */
    public void show(Activity activity, NXPWebURLRequest request) {
        if (web == null) {
            ToyLog.d("Cannot show web. Web is null");
            return;
        }
        ToyLog.d("show web, request : " + request);
        web.show(activity, request);
    }

    /**
     * Request URL to shown web view.
     *
     * @param url request URL
     */
    public void load(String url) {
        // An empty url is rejected before web is checked, so it logs a different message.
        if (NXStringUtil.isNull(url)) {
            ToyLog.d("url is null or empty.");
            return;
        }

        if (web == null) {
            ToyLog.d("Web is null. Cannot load " + url);
            return;
        }

        ToyLog.d("NXPWeb load url. url : " + url);
        web.load(url);
    }

    /**
     * Request NXPWebURLRequest to shown web view.
     *
     * @param request NXPWebURLRequest
     */
    public void load(NXPWebURLRequest request) {
        if (request == null) {
            ToyLog.d("request is null.");
            return;
        }

        if (web == null) {
            ToyLog.d("Web is null. Cannot load request : " + request);
            return;
        }

        ToyLog.d("Load request : " + request);
        web.load(request);
    }

    /**
     * This instance is cached. Close web must be called when you finished using.
     */
    public void close() {
        // This does not touch the cache. Removal happens in the close listener set in the
        // constructor.
        if (web != null) {
            web.close();
        }
    }

    /**
     * Update web view settings.
     *
     * @param webSettings Settings for web view.
     */
    public void setWebSettings(NXPWebSettings webSettings) {
        if (webSettings == null) {
            ToyLog.d("Failed setWebSettings. webSettings is null");
            return;
        }

        if (web == null) {
            ToyLog.d("Cannot set webSettings. Web is null");
            return;
        }

        web.setWebSettings(webSettings);
    }

    /**
     * Get current web view settings.
     *
     * @return current NXPWebSettings.
     */
    public NXPWebSettings getWebSettings() {
        // Callers must handle null when there is no web.
        if (web == null) {
            ToyLog.d("Cannot get webSettings. Web is null");
            return null;
        }

        return web.getWebSettings();
    }

    /**
     * Check current page can back or should close.
     *
     * @return true when parent page is exist. Otherwise return false.
     */
    public boolean canGoBack() {
        if (web == null) {
            ToyLog.d("Failed to check canGoBack. Web is null");
            return false;
        }

        boolean canGoBack = web.canGoBack();
        ToyLog.d("canGoBack : " + (canGoBack ? "true" : "false"));
        return canGoBack;
    }

    /**
     * Back on current page.
     */
    public void goBack() {
        if (web == null) {
            ToyLog.d("Cannot go back. Web is null");
            return;
        }

        ToyLog.d("goBack");
        web.goBack();
    }

    private void dispatchStartedLoadingCallback(String url) {
        if (onStartedLoadingListener == null) {
            return;
        }

        // Each start or finish event gets a new result tagged InAppWebView.
        NXPToyWebResult result = new NXPToyWebResult();
        result.result.url = url;
        result.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onStartedLoadingListener.onResult(result);
    }

    private void dispatchFinishedLoadingCallback(String url) {
        if (onFinishedLoadingListener == null) {
            return;
        }

        NXPToyWebResult result = new NXPToyWebResult();
        result.result.url = url;
        result.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onFinishedLoadingListener.onResult(result);
    }

    private void dispatchReceivedErrorCallback(NXPToyWebResult result) {
        if (onReceivedErrorListener == null) {
            return;
        }

        // Unlike the load events, the incoming error result is reused and its tag is overwritten.
        result.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onReceivedErrorListener.onResult(result);
    }

    private static class NXPWebCache {
        /**
         * ++lastWebId is pre-increment, so ids start at 1. A removed id is never handed out again.
         */
        private int lastWebId = 0;
        private SparseArray<NXPWeb> cachedWebs;

        private NXPWebCache() {
            cachedWebs = new SparseArray<NXPWeb>();
        }

        private void addToCache(final NXPWeb web) {
            web.webId = ++lastWebId;
            cachedWebs.put(web.webId, web);
        }

        private void removeFromCache(final int webId) {
            cachedWebs.remove(webId);
        }

        private NXPWeb get(final int webId) {
            return cachedWebs.get(webId);
        }
    }
}
