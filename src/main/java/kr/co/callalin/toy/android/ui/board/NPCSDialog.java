/*
 * Shows a full-screen customer-center web page and feeds it locale, device, account and game
 * metadata through injected JavaScript. initContent caches the account, session, locale and
 * country before the base setup runs, so the getters used after a page loads find them set. On
 * every finished page the client defines an npaInfo object whose functions return JSON built by
 * getMetaInfo, getLanguage and getEmailAddress. File uploads run in a background task that turns
 * the chosen file into a string inside hidden inputs and returns a script, which the dialog
 * evaluates only while it is still shown.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import com.callalin.core.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCSDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPCSDialog";
    private static final String KEY_META_DATA = "metaData";

    private NPAccount account;
    private NXToySession session;
    private String locale;
    private String country;

    /**
     * Packs the theme, the raw metadata JSON and the serialized web info into the arguments;
     * getMetaInfo reads KEY_META_DATA back from them on each page load.
     */
    public static NPCSDialog newInstance(Activity activity, NXPWebInfo webInfo, String metaData) {
        NPCSDialog dialog = new NPCSDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_META_DATA, metaData);
        bundle.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each function returns a JSON literal spliced straight into the script, so the
                // page gets an object rather than a string; the script runs on every finished
                // page, so each navigation redefines npaInfo.
                String js = "javascript:npaInfo = { "
                        + "getInfoData: function() {"
                        + " return " + getMetaInfo() + "; "
                        + "},"
                        + "getAcceptLanguage: function() {"
                        + " return " + getLanguage() + "; "
                        + "},"
                        + "getEmailAddr: function() {"
                        + "return " + getEmailAddress() + "; "
                        + "} "
                        + "}";

                evaluateJavascript(js);

                // Below Lollipop the page also gets a toyClientJS.popImage that forwards the popup
                // id to the window.Android bridge.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    js = "javascript:toyClientJS = { "
                            + "popImage: function(popupId) "
                            + "{ return window.Android.open(popupId); } "
                            + "}";
                    evaluateJavascript(js);
                }

                ToyLog.d("url : " + url);
            }

            @Override
            public void checkCanGoBack(WebView webView, String url) {
                ToyLog.d("checkCanGoBack(). url:" + url);
                // On the inquiry list page (server URL plus "/cc") history is cleared and the back
                // button hidden, so back cannot leave the list. Elsewhere, more than one entry in
                // webViewList keeps back visible whatever the current view's history.
                if (url.equals(getPageServerUrl() + "/cc")) { // 문의하기 리스트화면일 경우
                    webView.clearHistory();
                    if (backButton != null) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                } else if (backButton == null) {
                } else if (webViewList.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    ToyLog.d("CS dialog.canGoBack() :" + webView.canGoBack());
                    if (webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
    }

    /**
     * A LinkedHashMap keeps the JSON keys in insertion order: language, country, os, device, sdk,
     * gameMetaInfo.
     */
    private String getMetaInfo() {
        Map<String, Object> metaInfo = new LinkedHashMap<>();

        metaInfo.put("language", locale);
        metaInfo.put("country", country);
        metaInfo.put("os", "Android " + Build.VERSION.RELEASE);
        metaInfo.put("device", Build.MODEL);
        metaInfo.put("sdk", "1.5.41");
        Map<String, String> metaData = null;
        // A missing key defaults to "", which is handled like an absent value. A parse failure
        // leaves metaData null, so gameMetaInfo becomes "" instead of an object.
        String tempMetaData = getArguments().getString(KEY_META_DATA, "");
        if (NXStringUtil.isNotNull(tempMetaData)) {
            try {
                metaData = NXJsonUtil.fromObject(tempMetaData, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        metaInfo.put("gameMetaInfo", metaData == null ? "" : metaData);

        // If serialization fails, "" is returned and the injected getInfoData body becomes "return
        // ; ", which yields undefined in the page.
        String metaInfoResult = "";
        try {
            metaInfoResult = NXJsonUtil.toJsonString(metaInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaInfoResult;
    }

    /**
     * Sends the session's email id only for the email, Facebook, NXCom and Google login types, and
     * "" for any other type. If an exception is thrown before a put, the page receives "{}".
     */
    private String getEmailAddress() {
        JSONObject result = new JSONObject();

        try {
            int loginType = account.getLoginType();
            if (loginType == NPAccount.LoginTypeEmail
                    || loginType == NPAccount.LoginTypeFaceBook
                    || loginType == NPAccount.LoginTypeNXCom
                    || loginType == NPAccount.LoginTypeGoogle) {
                result.put("emailAddr", session.getEmailId());
            } else {
                result.put("emailAddr", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    private String getLanguage() {
        JSONObject result = new JSONObject();

        try {
            result.put("language", locale);
            result.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    @Override
    public void initContent(Dialog dialog) {

        // These are assigned before super.initContent so that they are already set when a loaded
        // page calls the injected getters.
        account = NPAccount.getInstance(getActivity());
        session = NXToySessionManager.getInstance().getSession();
        locale = account.getLocale().getLocaleCode();
        country = account.getCountry().getCountryCode();

        super.initContent(dialog);
    }

    @Override
    protected void uploadFile(String filePath, String popupId) {
        new UploadFileTask(getActivity(), filePath, popupId, new UploadFileTaskListener() {
            @Override
            public void processResult(String javascriptCode) {
                if (NXStringUtil.isNull(javascriptCode)) {
                    return;
                }

                // The task ends later on the main thread, so the script is dropped if the dialog
                // has been dismissed or the activity is no longer running.
                if (!didDismiss && !isNotRunningActivity()) {
                    evaluateJavascript(javascriptCode);
                }
            }
        }).execute();
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public String getDialogName() {
        return "customerCenter";
    }

    /**
     * Holds the context weakly so a pending upload does not keep the activity alive. Each failure
     * path returns null, which processResult treats as nothing to run.
     */
    private static class UploadFileTask extends AsyncTask<Void, Void, String> {
        private WeakReference<Context> weakContext;

        private String filePath;
        private String popupId;

        private UploadFileTaskListener listener;

        UploadFileTask(Context context, String filePath, String popupId, UploadFileTaskListener listener) {
            this.weakContext = new WeakReference<>(context);
            this.filePath = filePath;
            this.popupId = popupId;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (NXStringUtil.isNull(filePath) || NXStringUtil.isNull(popupId)) {
                return null;
            }

            Context context = weakContext.get();
            if (context == null) {
                return null;
            }

            File file = null;
            try {
                file = NXFileUtil.uriToFile(context, Uri.parse(filePath));
            } catch (Exception e) {
                ToyLog.d("failed uriToFile(" + filePath + ") : " + e.getMessage());
                e.printStackTrace();
                return null;
            }

            // The whole file goes into one string, and an empty result stops the upload.
            final String fileBase64String = NXFileUtil.fileToString(file);

            if (NXStringUtil.isNull(fileBase64String)) {
                return null;
            }

            // Two hidden inputs carry the file content and the file name. htmlEncode keeps quotes
            // in either value from closing the value attribute.
            String html = "<input id='image' name='image_base64' type='text' " +
                    "style='display:none !important;' " +
                    "value='" + TextUtils.htmlEncode(fileBase64String) + "' />" +
                    " <input id='image-name' " +
                    "name='image_name' type='text' " +
                    "style='display:none !important;' " +
                    "value='" + TextUtils.htmlEncode(file.getName()) + "' />";

            // Replaces the contents of the popup element with the inputs through jQuery html() and
            // then calls the page's addImage with the name input, so the page must define both $
            // and addImage.
            String retJavascript = "javascript:$(document.getElementById(" + toJsString(popupId) + "))" +
                    ".html(" + toJsString(html) + ");" +
                    "addImage($('#image-name'));";

            return retJavascript;
        }

        @Override
        protected void onPostExecute(String javascript) {
            if (listener != null) {
                listener.processResult(javascript);
            }
        }
    }

    private interface UploadFileTaskListener {
        void processResult(String javascriptCode);
    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '/' || c == '=') {
                sb.append(c);
            } else {
                sb.append(String.format(java.util.Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('"').toString();
    }
}
