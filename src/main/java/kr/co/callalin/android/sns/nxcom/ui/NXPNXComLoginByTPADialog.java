/*
 * Shows a WebView dialog that runs a third-party login page and returns its token to the app.
 * newInstance stores the provider type, the fixed scheme "nxp", the package name and a fresh
 * 64-character random state in the arguments. createView builds the WebView and immediately loads
 * the login URL built from the type, scheme and state, after clearing the cache and all cookies.
 * When the page navigates to the completion scheme, the client takes the token from that URL,
 * passes it to resultListener together with the stored state, and dismisses. Closing or pressing
 * back notifies closeListener first.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.security.SecureRandom;
import java.util.Random;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPNXComLoginByTPADialog extends NPDialogBase {

    /**
     * Argument keys; the scheme and state go into the login URL, and the state is read back when
     * the token arrives.
     */
    public final static String KEY_SCHEME = "scheme";
    public final static String KEY_PACKAGE = "package";
    public final static String KEY_TPA_TYPE = "tpaType";
    public final static String KEY_TPA_STATE = "state";

    private WebView webview;
    private WebTPACallback resultListener;
    private WebTPACloseCallback closeListener;

    /**
     * The state is generated once here and kept in the arguments, so the same value is in the
     * login URL and in onSuccess.
     */
    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String tpaType) {
        NXPNXComLoginByTPADialog dialog = new NXPNXComLoginByTPADialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_TPA_TYPE, tpaType);
        args.putString(KEY_SCHEME, "nxp");
        args.putString(KEY_PACKAGE, activity.getPackageName());
        args.putString(KEY_TPA_STATE, generatorTPAStateString());
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        Dialog dlg = getDialog();
        dlg.setContentView(R.layout.nxp_common_web);

        FrameLayout webviewLayout = (FrameLayout) dlg.findViewById(R.id.webViewContainer);
        webview = new WebView(getActivity());
        webview.setBackgroundResource(R.color.nxp_color_common_webview_background);
        FrameLayout.LayoutParams webviewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webviewLayout.addView(webview, webviewParams);
        
        Button btnBack = (Button)dlg.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.INVISIBLE);
        ((Button)dlg.findViewById(R.id.btnClose)).setOnClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // The close button goes through onBackPressed, so closeListener is notified on
                // both paths.
                onBackPressed();
            }
        });
        
        // Example: for tpaType "g" and state S, the URL ends in /login/app/g?scheme=nxp&state=S;
        // the state alphabet needs no escaping except '.', '-' and '_', which are all allowed in a
        // query.
        initTPALogin("https://login.example/login/app/" + getArguments().getString(KEY_TPA_TYPE) + "?scheme=" + getArguments().get(KEY_SCHEME) + "&state=" + getArguments().get(KEY_TPA_STATE));

        return getView();
    }

    /**
     * Notifies closeListener before the base class handles the key; the listener is kept, so every
     * back press notifies it.
     */
    @Override
    public void onBackPressed() {
        if (closeListener != null) {
            closeListener.onClose();
        }

        super.onBackPressed();
    }

    public void setResultListener(WebTPACallback listener) {
        this.resultListener = listener;
    }

    public void setCloseListener(WebTPACloseCallback closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Builds the state from 64 characters, each picked uniformly by SecureRandom from the
     * 65-character alphabet of letters, digits and "_.-".
     */
    private static String generatorTPAStateString() {
        final String ALPHA_NUMERIC_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.-";
        int count = 64;
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Post-decrement against zero runs the body exactly 64 times, for count values 64 down to
        // 1.
        while (count-- != 0) {
            int character = (int)(random.nextInt(ALPHA_NUMERIC_STRING.length()));
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }

        return builder.toString();
    }

    /**
     * Requires createView to have created the WebView; createView itself calls this.
     */
    public void initTPALogin(String url) {
        initWebView();
        webview.loadUrl(url);
    }

    /**
     * Installs the completion-scheme client and the JS dialog handlers, then resets cache and
     * cookies so no earlier login session is reused.
     */
    private void initWebView() {
        final String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        webview.setWebViewClient(new NXTPAWebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                // Below Lollipop, page alerts use the app's alert dialog, and returning true means
                // the app settles jsResult; on later versions the default handling applies.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    new NXPAlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, locale, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jsResult.confirm();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // An alert has only one outcome, so cancelling with back
                                    // confirms it too.
                                    jsResult.confirm();
                                }
                            })
                            .create().show();
                    return true;
                } else {
                    return super.onJsAlert(view, url, message, jsResult);
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
                // Yes confirms; no or cancelling the dialog cancels, so the page's confirm()
                // returns false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    new NXPAlertDialog.Builder(getActivity())
                            .setMessage(message)
                            .setPositiveButton(NXLocalizedString.getText(applicationContext, locale, R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jsResult.confirm();
                                        }
                                    })
                            .setNegativeButton(NXLocalizedString.getText(applicationContext, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            jsResult.cancel();
                                        }
                                    })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    jsResult.cancel();
                                }
                            })
                            .create().show();
                    return true;
                } else {
                    return super.onJsConfirm(view, url, message, jsResult);
                }
            }
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // A fixed desktop browser user agent is sent instead of the WebView default.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        // true also deletes disk-cached files, not just the in-memory cache.
        webview.clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists from API 21, the first level above KITKAT_WATCH; passing null
        // skips the completion callback, and older levels use the deprecated synchronous call.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Drives the progress dialog from page events and catches the completion URL; all other
     * navigation loads normally.
     */
    public class NXTPAWebViewClient extends WebViewClient {
        private static final String TPA_LOGIN_COMPLETION_SCHEME = "nxp://NexonComTPAAuth";

        public NXTPAWebViewClient() {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The isShowing guards keep repeated error, start and finish events from showing or
            // dismissing the dialog twice.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToyLog.d("onReceivedError. " + errorCode + " " + description + " " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            ToyLog.d("onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToyLog.d("onPageFinished:" + url);
            super.onPageFinished(view, url);
        }

        /**
         * Returns true for the completion URL, so the WebView never tries to load the custom
         * scheme.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(TPA_LOGIN_COMPLETION_SCHEME)) {
                ToyLog.d("shouldOverrideUrlLoading");

                String token = null;

                try {
                    // If "token=" is missing, indexOf gives -1 and substring(-1) throws
                    // StringIndexOutOfBoundsException, which the catch below handles.
                    String tokenStartString = url.substring(url.indexOf("token="));
                    // Takes everything after the first '=' to the end of the URL. Example:
                    // "...?token=abc&x=1" gives "abc&x=1", so later parameters stay in the token.
                    token = tokenStartString.substring(tokenStartString.indexOf("=") + 1);

                } catch (IndexOutOfBoundsException e) {
                    if (resultListener != null) {
                        resultListener.onFailure("internal parsing error occurred.");
                    }
                    dismiss();

                    return true;
                }

                // The state is read back from the arguments, not from the completion URL.
                String state = getArguments().getString(KEY_TPA_STATE);
                ToyLog.d("state : " + state);

                if (resultListener != null) {
                    resultListener.onSuccess(token, state);
                }

                dismiss();

                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * onSuccess receives the token and the state sent in the login URL; onFailure receives a
     * reason text.
     */
    public static interface WebTPACallback {
        void onSuccess(String token, String state);
        void onFailure(String errorReason);
    }

    /**
     * Called from onBackPressed, so from both the back key and the close button.
     */
    public static interface WebTPACloseCallback {
        void onClose();
    }
}
