/*
 * Shows a login page in a WebView inside a full-screen translucent dialog and records the outcome
 * in public fields, which the opener reads after dismissal. onCreate clears cookies, shows a
 * progress dialog and builds the WebView, loading a URL that carries the product id and redirect
 * URI from NPNXNetInfo. When a page load starts at the redirect URI, the ticket query value goes
 * into bundle with SUCCESS. A back press sets NXNET_USER_CANCELED with a null bundle. Both paths
 * dismiss the dialog.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.mdev.android.view.NXProgressDialog;

public class NPNXNetAuthDialog extends Dialog {
    public static final String NX_NET_LOGIN_URL = "https://accounts.game-portal.example/auth/login";
    public static final String NX_NET_LOGIN_PARAM_PROD_ID = "prod_id";
    public static final String NX_NET_LOGIN_PARAM_REDIRECT_URI = "redirect_uri";
    public static final String CODE_TICKET = "ticket";
    private WebView mWebView;
    /**
     * The result fields bundle, errorCode and errorDetail are set just before dismiss on the
     * redirect and back paths. If the dialog closes any other way, they keep their defaults: null,
     * 0 and null.
     */
    public Bundle bundle;
    public int errorCode;
    public String errorDetail;
    private FrameLayout mContent;
    private Activity activity;
    private NPNXNetInfo nxNetInfo;
    private NXProgressDialog progressDialog;

    /**
     * Only the two-argument constructor sets activity and nxNetInfo, and onCreate and getUrl read
     * both of them.
     */
    public NPNXNetAuthDialog(Context context) {
        super(context);
    }

    public NPNXNetAuthDialog(Activity activity, NPNXNetInfo nxNetInfo) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.nxNetInfo = nxNetInfo;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ToyLog.d("onDetachedFromWindow");
    }

    /**
     * mWebView must only be touched on the UI thread, so stopLoading is posted through the owning
     * activity.
     */
    private void stopWebview() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the outcome as a user cancel with no ticket.
        this.errorCode = NXToyErrorCode.NXNET_USER_CANCELED.getCode();
        this.errorDetail = "cancel";
        this.bundle = null;
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContent = new FrameLayout(getContext());
        // Cookies are cleared before the page loads, so a session stored from an earlier login is
        // not carried into this one.
        removeCookie();

        // The progress dialog stays up until the first onPageFinished callback.
        progressDialog = new NXProgressDialog(activity);
        progressDialog.show();

        // The value 20 reaches setPadding as raw pixels, not density-independent units.
        int padding = 20;
        setUpWebView(padding);
        addContentView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets up the web view that will be used to authenticate the application
     * with a third party.
     */
    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(webViewClient);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl(getUrl());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }



    /**
     * Watches page loads for the redirect URI; loads to any other URL proceed through the default
     * handling.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ToyLog.d("NXMP SDK URL: " + url);
            // This is a prefix match, so any URL beginning with the redirect URI counts. The text
            // after the first "?" is parsed as the query. For example,
            // "<redirect>?ticket=ab%3D&x=1" stores the ticket "ab=".
            if (url.startsWith(nxNetInfo.getRedirectUri())) {
                String params[] = url.split("\\?");
                HashMap<String, String> queryParams = parseQueryString(params[1]);
                errorCode = NXToyErrorCode.SUCCESS.getCode();
                errorDetail = "";
                bundle = new Bundle();
                bundle.putString(CODE_TICKET, queryParams.get(CODE_TICKET));
                dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress dialog is dismissed on the first finished page; on later pages it is no
            // longer showing, so nothing happens.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    private String getUrl() {
        // The product id and redirect URI are inserted into the query as given.
        return String.format("%s?%s=%s&%s=%s", NX_NET_LOGIN_URL, NX_NET_LOGIN_PARAM_PROD_ID, nxNetInfo.getProductId(), NX_NET_LOGIN_PARAM_REDIRECT_URI, nxNetInfo.getRedirectUri());
    }

    private void removeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists from API 21, so versions above 20 use it with no callback; older
        // versions use removeAllCookie.
        if (Build.VERSION.SDK_INT > 20) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Splits the query on "&" and "=" and keeps only pieces that split into exactly two parts.
     * "k=v" is kept, while "flag", "k=" and "a=b=c" are dropped. Values are URL-decoded, and a
     * later duplicate key overwrites an earlier one.
     */
    public static HashMap<String, String> parseQueryString(String query_string) {
        HashMap<String, String> params = new HashMap<String, String>();
        String[] query_split = query_string.split("&");
        for (int i = 0; i < query_split.length; i++) {
            String[] param = query_split[i].split("=");
            if (param.length == 2) {
                try {
                    params.put(param[0], URLDecoder.decode(param[1], "UTF8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }
}
