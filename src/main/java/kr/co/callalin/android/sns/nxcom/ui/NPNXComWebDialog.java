package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyEncryptForJoinNXKWithGPlusRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.npaccount.auth.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPNXComWebDialog extends NPDialogBase {

    public static final String TAG = "NPNXComWebDialog";

    /**
     * Argument and result bundle keys: KEY_SESSION holds the session JSON, KEY_APPCRYPT is read by
     * initNXAuth, and KEY_RESULT carries the query string returned on auth success.
     */
    public static final String KEY_SESSION = "session";
    public static final String KEY_APPCRYPT = "appcrypt";
    public static final String KEY_RESULT = "NXComResult";

    public static final String EMAIL = "email";
    public static final String NICKNAME = "nickname";
    public static final String BIRTHDAY = "birtyday";

    /**
     * Created in createView and added to the layout there; every init method and the back handler
     * dereference it.
     */
    protected WebView webview;
    /**
     * Called from onDismiss, then cleared.
     */
    protected OnCloseListener closeListener;
    /**
     * Receives SUCCESS with an empty bundle on a close link and SUCCESS with KEY_RESULT on an
     * auth-success link.
     */
    protected NPAuthListener resultListener;

    /**
     * Parsed from the KEY_SESSION argument in createView and serialized with Gson when the nested
     * auth dialog is opened.
     */
    private NXToySession session;
    /**
     * Set by the service info callback in initNXJoin, to result.nxkATL on success or 1 on failure;
     * only the value 2 turns needverify on in the sign-up URL.
     */
    private int serviceATLLevel = 0;

    /**
     * Only the theme and the session JSON are put into the arguments, so a caller of initNXAuth
     * has to add KEY_APPCRYPT to them separately.
     */
    public static NPNXComWebDialog newInstance(Activity activity, String session) {
        NPNXComWebDialog dialog = new NPNXComWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_SESSION, session);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds the dialog content, then creates the WebView in code and fills the container with it;
     * no page is loaded until one of the init methods is called.
     */
    @Override
    public View createView() {
        Dialog dlg = getDialog();
        dlg.setContentView(R.layout.nxp_common_web);
        // Must run before any link is intercepted, because the auth popup branch serializes this
        // session.
        setSession(getArguments().getString(KEY_SESSION));

        FrameLayout webviewLayout = (FrameLayout) dlg.findViewById(R.id.webViewContainer);
        webview = new WebView(getActivity());
        webview.setBackgroundResource(R.color.nxp_color_common_webview_background);
        FrameLayout.LayoutParams webviewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webviewLayout.addView(webview, webviewParams);

        Button btnBack = (Button)dlg.findViewById(R.id.btnBack);
        // Back navigation goes through onBackPressed, so the layout's back button stays hidden
        // while the close button dismisses the dialog.
        btnBack.setVisibility(View.INVISIBLE);
        ((Button)dlg.findViewById(R.id.btnClose)).setOnClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                dismiss();
            }
        });

        return getView();
    }

    /**
     * Hands the back key to the page's own MFW.Back script instead of closing, so the dialog stays
     * open unless the page sends a close link.
     */
    @Override
    public void onBackPressed() {
        webview.loadUrl("javascript:MFW.Back();");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is nulled after one call, so a second dismissal does not notify it again.
        if (closeListener != null) {
            closeListener.onClose();
            closeListener = null;
        }
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Every init method calls this first; it installs the link-intercepting client, the JS dialog
     * handlers and the page settings before any load.
     */
    private void initWebView() {
        final String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        webview.setWebViewClient(new NXJoinWebViewClient(getActivity()));
        webview.setWebChromeClient(new WebChromeClient() {
            // Below Lollipop, page alerts are shown in the app's own alert dialog; returning true
            // tells the WebView that the app will settle jsResult.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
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
                                    // An alert has only one outcome, so dismissing it with back
                                    // still confirms.
                                    jsResult.confirm();
                                }
                            })
                            .create().show();
                    return true;
                } else {
                    return super.onJsAlert(view, url, message, jsResult);
                }
            }

            // Same pre-Lollipop handling as alerts, but with two buttons: yes confirms, while no
            // or cancelling the dialog cancels, so the page's confirm() returns false.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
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
                    // On Lollipop and later the default WebChromeClient handling is used.
                    return true;
                } else {
                    return super.onJsConfirm(view, url, message, jsResult);
                }
            }
        });

        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on, because onBackPressed and the auth popup result both drive the
        // page through javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    /**
     * Flow: prepare the WebView, show progress, fetch service info, check email and nickname,
     * request encryption, then load the sign-up URL on the UI thread; every failure closes the
     * dialog with a toast.
     */
    public void initNXJoin(final String email, final String nickName) {
        initWebView();

        progressDialog.show();

        NXToyGetSvcInfoRequest serviceInfoRequest = new NXToyGetSvcInfoRequest();
        NXToyRequestPostman.getInstance().postRequest(serviceInfoRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult nxToyResult) {
                // The result is read before the error check but is only dereferenced on the
                // success branch.
                final NXToyServiceInfoResult.ResultSet result = ((NXToyServiceInfoResult) nxToyResult).result;

                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    serviceATLLevel = result.nxkATL;
                } else {
                    serviceATLLevel = 1;
                }
                // The inputs are checked inside the first callback, so the service info request is
                // always sent even when email or nickname is missing.
                if (NXStringUtil.isNull(email)) {
                    progressDialog.dismiss();
                    dismiss();
                    NXToastUtil.show(applicationContext, "Need email information", Toast.LENGTH_SHORT);
                    return;
                }
                if (nickName == null || "".equals(nickName)) {
                    progressDialog.dismiss();
                    dismiss();
                    NXToastUtil.show(applicationContext, "Need nickname information", Toast.LENGTH_SHORT);
                    return;
                }

                // The encryption request takes the plain email and nickname; its result is the
                // value passed as appcrypt in the page URL.
                NXToyEncryptForJoinNXKWithGPlusRequest encryptRequest = new NXToyEncryptForJoinNXKWithGPlusRequest(email, nickName);
                NXToyRequestPostman.getInstance().postRequest(encryptRequest, new NXToyRequestListener() {
                    @Override
                    public void onComplete(final NXToyResult encryptResult) {
                        // Returns without loading if the dialog has already been detached from its
                        // activity.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Loads on the UI thread, because WebView calls must happen there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NXToyNXKEncryptResult nxkEncryptResult = (NXToyNXKEncryptResult)encryptResult;
                                if (nxkEncryptResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    // Example: with serviceATLLevel 2 and an encrypted value E,
                                    // the query ends in needverify=1&appcrypt=E; with any other
                                    // level it is needverify=0.
                                    String webUrl = "https://member.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=2&needverify="
                                            +(serviceATLLevel==2?"1":"0")+"&appcrypt="+nxkEncryptResult.result.encrypt;
                                    webview.loadUrl(webUrl);
                                } else {
                                    progressDialog.dismiss();
                                    dismiss();
                                    NXToastUtil.show(applicationContext, nxkEncryptResult.errorText, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Posts postData as the body of a request to url; postData must not be null, and getBytes uses
     * the platform default charset.
     */
    public void initNXJoinAuth(String url, String postData) {
        initWebView();
        webview.postUrl(url, postData.getBytes());
    }

    public void initNXAuth() {
        initWebView();
        Bundle bundle = getArguments();
        // The default is an empty string, so without the argument the page is opened with an empty
        // appcrypt value.
        String appCrypt = bundle.getString(KEY_APPCRYPT, "");
        String webUrl = "https://member.example/mobile/verify/realname.aspx?pagetype=2&appcrypt="+appCrypt;
        webview.loadUrl(webUrl);
    }

    public void initSearchID() {
        initWebView();
        webview.loadUrl("https://member.example/mobile/find/findid.aspx?pagetype=2");
    }
    
    public void initSearchPW() {
    	initWebView();
    	webview.loadUrl("https://member.example/mobile/find/findpwd.aspx?pagetype=2");
    }

    /**
     * Returns the localized loading text from resources.
     */
    public String loadingMessage(){
        return getString(R.string.progress_loading);
    }

    /**
     * Keeps only the values, in order, of pairs that split into exactly two parts on '='. Example:
     * "cb=f&a=1&b&c=x=y" gives [f, 1]: "b" has no '=' and "c=x=y" has three parts. A trailing "d="
     * is dropped too, because split removes the empty tail.
     */
    public static ArrayList<String> parseQueryString(String query) {
        ArrayList<String> ret = new ArrayList<String>();
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] param = params[i].split("=");
            if (param.length == 2)
                ret.add(param[1]);
        }
        return ret;
    }

    public class NXJoinWebViewClient extends WebViewClient {
        private Activity activity;
        /**
         * Matched with startsWith in shouldOverrideUrlLoading and checked in this order, so a URL
         * matching one prefix never reaches the later checks.
         */
        private String authpopupPrefix = "nxp://authpopup/?openurl=";
        private String webviewClosePrefix = "nxp://webviewclose";
        private String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
        private String userverifySuccessPrefix = "nxp://realnamesuccess";

        public NXJoinWebViewClient(Activity activity) {
            this.activity = activity;
        }

        /**
         * Hides the progress dialog on a load error so it cannot stay up after a failed page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e("ERROR", errorCode+" "+description+" "+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The isShowing guards keep repeated start and finish events from showing or dismissing
         * the dialog twice.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            Log.e("SSS", url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e("EEE", url);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("TTT", url);
            // Expects a '?' after the prefix; with none, indexOf gives -1 and the substring call
            // throws.
            if (url.startsWith(authpopupPrefix)) {
                String processURL = url.replace(authpopupPrefix, "");
                int delimiterPos = processURL.indexOf("?");
                String openURL = processURL.substring(0, delimiterPos) + "?protocol=webkit";
                String params = processURL.substring(delimiterPos + 1).replace("protocol=webkit", "");
                Log.e("TTT2", openURL);
                Log.e("TTT3", params);


                // The nested dialog receives the session as JSON, together with the full
                // processURL and the params.
                String jsessionString = new Gson().toJson(session);
                NPNXComSignUpUserAuthWebDialog dialog = NPNXComSignUpUserAuthWebDialog.newInstance(activity, jsessionString, processURL, params);
                dialog.setResultListener(new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorMessage, Bundle resultData) {
                        // Only a SUCCESS result is acted on; other results leave this dialog and
                        // its page unchanged.
                        if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            String result = resultData.getString(KEY_RESULT);
                            // A successful result with no query string closes this dialog instead
                            // of calling into the page.
                            if (NXStringUtil.isNullOrEmpty(result)) {
                                dismiss();
                                return;
                            }
                            Log.e("PAPA", result);
                            // First value names the JS callback, the rest become its quoted arguments
                            ArrayList<String> tokens = NPNXComWebDialog.parseQueryString(result);
                            // Example: a result of "callbackfunc=onAuth&x=1&y=2" parses to
                            // [onAuth, 1, 2] and loads javascript:onAuth('1','2');. Values are
                            // inserted without escaping, so a quote inside a value ends the string
                            // literal.
                            String jscode = "javascript:" + tokens.get(0) + "(";
                            for (int i = 1; i < tokens.size(); i++) {
                                jscode = jscode + "'" + tokens.get(i) + "'";
                                if (i + 1 < tokens.size()) {
                                    jscode += ",";
                                }
                            }
                            jscode += ");";
                            webview.loadUrl(jscode);
                        }
                    }
                });
                dialog.showDialog(activity, "NPNXComSignUpUserAuthWebDialog");
                return true;
            } else if (url.startsWith(webviewClosePrefix)) {
                if (resultListener != null) {
                    resultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "close webview", new Bundle());
                }
                dismiss();
                return true;
            } else if (url.startsWith(authSuccessPrefix)) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_RESULT, url.substring(url.indexOf('?')+1));

                if (resultListener != null) {
                    resultListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", bundle);
                }
                dismiss();
            } else if (url.startsWith(userverifySuccessPrefix)) {
                // TODO TEL인증 성공하였다..
            }

            // Reached by the auth-success and realname-success branches and by all non-matching
            // URLs.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public static interface OnCloseListener {
        void onClose();
    }

    /**
     * A missing value gives an empty NXToySession; otherwise the JSON is parsed into one.
     */
    private void setSession(String jsonSession) {
        if (NXStringUtil.isNotNull(jsonSession)) {
            session = NXJsonUtil.fromObject(jsonSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
