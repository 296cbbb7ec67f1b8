/*
 * Shows a title-bar web dialog for a support page whose URL is the web-info URL plus P-numbered
 * query parameters built from the device and the caller's question list. initContent runs the base
 * setup and then initUrl, which fills ncsUrl. getURL returns ncsUrl. To upload a file, the task
 * reads it, POSTs it as multipart form data to an upload endpoint on the current page's host using
 * the WebView's cookies, and parses the JSON reply. That reply becomes a script that appends a
 * deletable list item to the popup element, and the script is evaluated only while the dialog is
 * still shown.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import com.callalin.core.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NPNCSDialog extends NPWebDialogTitleBar {
    public static final String TAG = "NPNCSDialog";
    private static final String KEY_EXTRA_DATA = "jsonParams";

    /**
     * Stays empty until initUrl runs.
     */
    private String ncsUrl = "";

    public static NPNCSDialog newInstance(Activity activity, NXPWebInfo webInfo, String jsonParams) {
        NPNCSDialog dialog = new NPNCSDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        bundle.putString(KEY_EXTRA_DATA, jsonParams);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public WebViewClient getWebViewClient() {
        // onPageStarted, shouldOverrideUrlLoading and onReceivedError only delegate to the base
        // client.
        return new NPWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Below Lollipop the page also gets a toyClientJS.popImage that forwards to the
                // window.Android bridge.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    String js = "javascript:toyClientJS = { "
                            + "popImage: function(popupId) "
                            + "{ return window.Android.open(popupId); } "
                            + "}";
                    evaluateJavascript(js);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void checkCanGoBack(WebView view, String url) {
                // On the "/cc" list page history is cleared and back is hidden. Otherwise back is
                // only shown when history exists; this method never hides it on other pages.
                if (url.equals(getPageServerUrl() + "/cc")) {
                    view.clearHistory();
                    if (backButton != null) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                } else if (view.canGoBack() && backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Appends parameters with "&", so the web-info URL must already carry a query string. With
     * questionInfos ["a b", "c"] the suffix is "&P1=<model>&P2=Android+OS<release>&P3=a+b&P4=c".
     * The model and release are appended without encoding, while questions are URL-encoded, which
     * turns spaces into '+'.
     */
    public void initUrl() {
        String queryParams = getArguments().getString(KEY_EXTRA_DATA);

        StringBuilder builder = new StringBuilder();
        builder.append(webInfo.getUrl());

        if (NXStringUtil.isNotNull(queryParams)) {
            Gson gson = new Gson();
            // Gson reads the JSON object into a Map. questionInfos is optional, and without it
            // only P1 and P2 are added.
            Map map = gson.fromJson(queryParams, Map.class);
            List<String> questionInfos = (List<String>) map.get("questionInfos");
            String os = "Android+";
            String buildVersionRelease = Build.VERSION.RELEASE;
            // device model
            builder.append("&P1=")
                    .append(Build.MODEL)
                    .append("&P2=")
                    // os
                    .append(os)
                    .append("OS")
                    .append(buildVersionRelease);

            // 질문 내용 보내는 부분
            if (questionInfos != null) {
                for (int i = 0; i < questionInfos.size(); i++) {
                    // Numbering starts at 3 because P1 and P2 hold the model and the OS.
                    builder.append("&")
                            .append("P")
                            .append(i + 3)    // P1, P2 다음 번호부터
                            .append("=");
                    try {
                        // UTF-8 is always supported on Java, so the catch is not expected to run;
                        // if it did, the parameter would keep an empty value.
                        builder.append(URLEncoder.encode(questionInfos.get(i), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ncsUrl = builder.toString();
    }

    @Override
    public void initContent(Dialog dialog) {
        super.initContent(dialog);
        initUrl();
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    protected void uploadFile(String filePath, String popupId) {
        // The task needs the current page URL to work out the upload host and the cookies, so
        // nothing happens without a web view.
        if (currentWebView == null) {
            return;
        }

        new UploadFileTask(getActivity(), currentWebView.getUrl(), filePath, popupId, new UploadFileTaskListener() {
            @Override
            public void processResult(String javascriptCode) {
                if (NXStringUtil.isNull(javascriptCode)) {
                    return;
                }

                if (!didDismiss && !isNotRunningActivity()) {
                    evaluateJavascript(javascriptCode);
                }
            }
        }).execute();
    }

    @Override
    public String getURL() {
        return ncsUrl;
    }

    @Override
    public String getDialogName() {
        return "ncs";
    }

    private static class UploadFileTask extends AsyncTask<Void, Void, String> {
        private WeakReference<Context> weakContext;

        private URL ncsPageURL;

        private String filePath;
        private String popupId;

        private UploadFileTaskListener listener;

        /**
         * A null or malformed page URL leaves ncsPageURL null. The upload then falls back to a
         * default protocol and host and sends no cookie.
         */
        UploadFileTask(Context context, String ncsPageURL, String filePath, String popupId, UploadFileTaskListener listener) {
            this.weakContext = new WeakReference<>(context);

            URL url = null;
            try {
                url = new URL(ncsPageURL);
            } catch (Exception e) {
                ToyLog.d("ncsPageUrl exception : " + e.toString());
                e.printStackTrace();
            }

            this.ncsPageURL = url;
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
                // On failure file stays null; uploadFile then returns null, and so does this
                // method.
                file = NXFileUtil.uriToFile(context, Uri.parse(filePath));
            } catch (Exception e) {
                ToyLog.d("failed uriToFile(" + filePath + ") : " + e.getMessage());
                e.printStackTrace();
            }

            String responseString = uploadFile(file);

            if (NXStringUtil.isNull(responseString)) {
                return null;
            }

            // Expects a reply such as {"File":{"ID":12,"Size":3400,"Name":"a.png"}}. A
            // JSONException leaves these defaults in place, and any zero or empty field produces
            // an empty script.
            int userFileId = 0, fileByteSize = 0;
            String fileName = "";

            try {
                JSONObject responseJsonObj = new JSONObject(responseString);
                JSONObject fileJsonObj = (JSONObject) responseJsonObj.get("File");
                if (fileJsonObj != null) {
                    userFileId = (Integer) fileJsonObj.get("ID");
                    fileByteSize = (Integer) fileJsonObj.get("Size");
                    fileName = (String) fileJsonObj.get("Name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String retJavascript = "";

            if (userFileId != 0 &&
                    fileByteSize != 0 &&
                    NXStringUtil.isNotNull(fileName)) {

                // The delete button carries the file size and the server file id for the page's
                // deleteFile handler. The file name is HTML-encoded before it goes into the
                // markup.
                String html = "<li><button type='button' onclick='deleteFile(this)' class='btn_delete' "
                        + "data-file-totalsize='" + fileByteSize + "' "
                        + "value='" + userFileId + "'>파일 삭제</button>" + TextUtils.htmlEncode(fileName) + "</li>";

                // Appends the item through jQuery append() rather than replacing the contents, so
                // several uploads build up a list.
                retJavascript = "javascript:$(document.getElementById(" + toJsString(popupId) + "))"
                        + ".append(" + toJsString(html) + ")";
            }
            return retJavascript;
        }

        private String uploadFile(File file) {
            String resultJsonStr = null;

            if (file == null || !file.exists()) {
                return null;
            }

            byte[] fileBuffer = NXFileUtil.fileToByteArray(file);

            if (fileBuffer == null) {
                return null;
            }

            HttpURLConnection connection = null;
            DataOutputStream dos = null;
            String lineEnd = "\r\n";

            URL url = null;

            try {
                String protocol = null, host = null;

                if (ncsPageURL != null) {
                    protocol = ncsPageURL.getProtocol();
                    host = ncsPageURL.getHost();
                }

                if (NXStringUtil.isNull(protocol)) {
                    protocol = "https";
                }
                if (NXStringUtil.isNull(host)) {
                    host = "support.example";
                }

                String urlStr = protocol + "://" + host + "/Common/FileUploadPost";
                url = new URL(urlStr);

            } catch (Exception e) {
                ToyLog.d("Exception while uploading file : " + e.getMessage());
                e.printStackTrace();
            }

            if (url == null) {
                return null;
            }

            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary in this header must match the delimiter lines written below: each
                // part opens with "--" plus the boundary, and the body closes with the same line
                // followed by "--".
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*******boundary*******");
                connection.setRequestProperty("Accept", "*/*");

                if (ncsPageURL != null) {
                    // Copies the WebView's cookies for the page URL so the POST carries the same
                    // session as the page.
                    String cookie = CookieManager.getInstance().getCookie(ncsPageURL.toString());
                    if (NXStringUtil.isNotNull(cookie)) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                }

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                // writeBytes keeps only the low byte of each char, so the name is URL-encoded to
                // leave only ASCII in the header.
                String encodedFileName = URLEncoder.encode(file.getName(), "UTF-8");

                dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes("--*******boundary*******");
                dos.writeBytes(lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"saveFile\"; filename=\"" + encodedFileName + "\"");
                dos.writeBytes(lineEnd);
                // The part type is guessed from the file name's extension.
                dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()));
                dos.writeBytes(lineEnd);
                dos.writeBytes("Content-Transfer-Encoding: binary");
                dos.writeBytes(lineEnd);
                dos.writeBytes(lineEnd);
                // Flushes the part headers before the raw file bytes follow.
                dos.flush();
                dos.write(fileBuffer, 0, fileBuffer.length);
                dos.writeBytes(lineEnd);
                dos.writeBytes("--*******boundary*******--");
                dos.writeBytes(lineEnd);
                dos.flush();

                // Only a 200 status is read; any other code leaves resultJsonStr null.
                if (connection.getResponseCode() == 200) {
                    InputStream inputStream = connection.getInputStream();
                    resultJsonStr = readInputStream(inputStream);
                }
            } catch (Exception e) {
                ToyLog.d("Exception while uploading file : " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Both the connection and the stream are released whether the upload succeeded or
                // threw.
                if (connection != null) {
                    connection.disconnect();
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return resultJsonStr;
        }

        /**
         * Joins the lines with no separators, which keeps a JSON body intact. The reader decodes
         * with the platform default charset.
         */
        private String readInputStream(InputStream inputStream) {
            StringBuilder builder = new StringBuilder();
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = in.readLine()) != null) {
                    builder.append(line);
                }
            } catch (Exception e) {
                ToyLog.d("Exception while converting input stream to string : " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return builder.toString();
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
