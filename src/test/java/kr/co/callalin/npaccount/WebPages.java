package kr.co.callalin.npaccount;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's WebView records what the SDK asks it to load but has no web engine: this plays the engine's part.
 * It fetches the url the web view was last asked for (with its headers) from the stand-in server and tells the web
 * view's client what a browser would (started and finished, or an error when the server can't be reached), and it
 * follows a page's link as a user's tap would (the client may take the url over).
 */
public final class WebPages {

    /** A page as the engine got it. */
    public static final class Page {
        public final String url;
        public final int status;
        public final String html;

        Page(String url, int status, String html) {
            this.url = url;
            this.status = status;
            this.html = html;
        }

        /** The page's links, in order. */
        public List<String> links() {
            List<String> links = new ArrayList<>();
            Matcher matcher = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
            while (matcher.find()) {
                links.add(matcher.group(1).replace("&amp;", "&"));
            }
            return links;
        }
    }

    /**
     * The engine's progress of a web view (Robolectric's is always 0): 100 once a page finished. A test whose code
     * reads it uses this shadow ({@code @Config(shadows = WebPages.Progress.class)}).
     */
    @Implements(WebView.class)
    public static class Progress extends ShadowWebView {
        private int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }
    }

    private WebPages() {
    }

    /** Loads the url the web view was last asked for, telling its client as a browser would. */
    public static Page load(WebView webView) {
        String url = shadowOf(webView).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (Shadow.extract(webView) instanceof Progress) {
                ((Progress) Shadow.extract(webView)).progress = 100;
            }
            client.onPageFinished(webView, url);
            return new Page(url, status, html);
        } catch (IOException e) {
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            return new Page(url, 0, "");
        }
    }

    /** A tap on a link of the page: the client may take it over (true), else the web view loads it. */
    public static boolean follow(WebView webView, String link) {
        boolean takenOver = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        if (!takenOver) {
            webView.loadUrl(link);
        }
        return takenOver;
    }
}
