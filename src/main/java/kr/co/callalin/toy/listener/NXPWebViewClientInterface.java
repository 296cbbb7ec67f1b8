package kr.co.callalin.toy.listener;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What a view hosting a web view hears of its page loads.
 */
public interface NXPWebViewClientInterface {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
