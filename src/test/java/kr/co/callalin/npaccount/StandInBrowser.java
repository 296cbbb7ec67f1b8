package kr.co.callalin.npaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the browser of a provider's web view (Robolectric's loads nothing) on the pages the stand-in server serves:
 * it loads the page the web view was given, fills in its form as the user would and presses a button, and follows
 * the server's redirects; the first address that leaves the server (the provider's callback) goes to the web view's
 * client, as a real web view hands it on. Outside login pages that the stand-in serves (Facebook's, NXNet's) are
 * reached there.
 */
public final class StandInBrowser {

    private static final Pattern FORM = Pattern.compile("<form method=\"(\\w+)\" action=\"([^\"]*)\"");
    private static final Pattern HIDDEN = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"");
    /** Outside login pages, to where the stand-in serves them (Facebook's hosts it serves over TLS itself). */
    private static final Map<String, String> SERVED = Map.of("https://accounts.game-portal.example", "/nxnet");

    private StandInBrowser() {
    }

    /** The web view of a dialog. */
    public static WebView webViewOf(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    /** The web view of a shown dialog that was given an address with this part, once the main looper got to it. */
    public static WebView awaitPage(String urlPart) throws InterruptedException {
        SdkTestBase.waitFor(() -> pageWith(urlPart) != null);
        return pageWith(urlPart);
    }

    private static WebView pageWith(String urlPart) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            WebView webView = dialog.isShowing() ? webViewOf(dialog) : null;
            String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.contains(urlPart)) {
                return webView;
            }
        }
        return null;
    }

    /** The first view of this type in a view tree (the view itself, or one below it). */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first text view in a view tree that shows this text. */
    public static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Facebook's activity, which the SDK started for a result, shows Facebook's dialog page (login, feed); the user acts there. */
    public static void onFacebooksPage(String serverUrl, Activity activity, String dialog, Map<String, String> fields, String button) throws IOException, InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        FacebookActivity facebook = controller.setup().get();
        submit(serverUrl, awaitPage(dialog), fields, button);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    /** Submits the form of the page the web view shows, with these fields and this button pressed. */
    public static void submit(String serverUrl, WebView webView, Map<String, String> fields, String button) throws IOException {
        // the Facebook SDK builds its dialogs' addresses with Uri.Builder, which escapes the colon of the port its
        // Facebook domain names (facebook.test:PORT): the browser reads it as the port
        String url = shadowOf(webView).getLastLoadedUrl().replaceFirst("^(https://[^/]*)%3A", "$1:");
        for (Map.Entry<String, String> served : SERVED.entrySet()) {
            if (url.startsWith(served.getKey())) {
                url = serverUrl + served.getValue() + url.substring(served.getKey().length());
            }
        }
        HttpURLConnection page = open(url);
        String html = read(page);
        Matcher form = FORM.matcher(html);
        if (!form.find()) {
            throw new IllegalStateException("no form at " + url + ": " + html);
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Matcher hidden = HIDDEN.matcher(html); hidden.find(); ) {
            values.put(hidden.group(1), hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&"));
        }
        values.putAll(fields);
        values.put(button, "1");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(value.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(value.getValue(), StandardCharsets.UTF_8));
        }
        String action = form.group(2).startsWith("/") ? serverUrl + form.group(2) : form.group(2);
        HttpURLConnection post = open(action);
        post.setRequestMethod(form.group(1).toUpperCase());
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        follow(serverUrl, webView, post);
    }

    /** Follows the redirects on the server; the first address off it goes to the web view's client. */
    private static void follow(String serverUrl, WebView webView, HttpURLConnection connection) throws IOException {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        while (connection.getResponseCode() / 100 == 3) {
            String location = connection.getHeaderField("Location");
            read(connection);
            if (!location.startsWith(serverUrl)) {
                if (!client.shouldOverrideUrlLoading(webView, location)) {
                    client.onPageStarted(webView, location, null);
                }
                return;
            }
            connection = open(location);
        }
        throw new IllegalStateException("the page sent the browser nowhere: " + connection.getResponseCode() + " " + read(connection));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
            in.close();
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
