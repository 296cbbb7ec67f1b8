package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;

import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

/**
 * A web view over the game that NXPWeb drives.
 */
public interface INXPWeb {
    void setWebViewListener(NXPWebViewListener webViewListener);

    void setCloseListener(NPCloseListener listener);

    void show(Activity activity, String url);

    void show(Activity activity, NXPWebURLRequest urlRequest);

    void load(String url);

    void load(NXPWebURLRequest urlRequest);

    void close();

    void setWebSettings(NXPWebSettings webSettings);

    NXPWebSettings getWebSettings();

    boolean canGoBack();

    void goBack();
}
