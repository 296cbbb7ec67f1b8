package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web screens' chrome client: a page's new window opens in a web view its delegate makes (and closes there),
 * and a page's file input opens the image picker.
 */
public class NXWebChromeClient extends WebChromeClient {

    public interface NXWebChromeClientDelegate {
        WebView createWindow();

        void closeWindow();
    }

    private final Activity activity;
    private final NXWebChromeClientDelegate delegate;
    private String fileChooserPermissionTitle;

    public NXWebChromeClient(Activity activity, NXWebChromeClientDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void setFileChooserPermissionTitle(String title) {
        this.fileChooserPermissionTitle = title;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (delegate == null) {
            return false;
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(delegate.createWindow());
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (delegate != null) {
            delegate.closeWindow();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (activity == null) {
            return false;
        }
        NXPFileChooser.show(activity, fileChooserPermissionTitle, new NXPFileChooserListener() {
            @Override
            public void onReceiveResult(String uri) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{Uri.parse(uri)});
            }
        });
        return true;
    }
}
