/*
 * Shows a survey page in a full-screen web dialog and exposes an "NXLiveApp" JavaScript bridge
 * through which the page asks for identifiers. initWebView clears all cookies before use. The
 * bridge answers getUniqueID by calling the page's setUniqueID function with the advertising ID,
 * two session serial numbers and a small device-info JSON object.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPSurveyDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NXPSurveyNPDialog";

    private static final String SURVEY_INTERFACE_NAME = "NXLiveApp";

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public View createView() {
        View returnView = super.createView();

        // Pins text zoom to 100 percent on the WebView that is available once super.createView()
        // has run.
        currentWebView.getSettings().setTextZoom(100);

        return returnView;
    }

    public static NXPSurveyDialog newInstance(final Activity activity, final NXPWebInfo webInfo) {

        final NXPSurveyDialog fragment = new NXPSurveyDialog();
        final Bundle args = new Bundle();

        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void initContent(Dialog dialog) {
        super.initContent(dialog);
        // Registered after super.initContent so the bridge is attached to the WebView the base
        // class set up.
        currentWebView.addJavascriptInterface(new NXPSurveyBannerInterface(currentWebView), SURVEY_INTERFACE_NAME);
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);

        CookieManager cookieMan = CookieManager.getInstance();
        // API 21 and later clear cookies asynchronously with no callback; older versions use the
        // deprecated synchronous call.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieMan.removeAllCookies(null);
        } else {
            cookieMan.removeAllCookie();
        }
    }

    /**
     * Holds the WebView weakly so this bridge object does not keep the view alive after the dialog
     * goes away.
     */
    private class NXPSurveyBannerInterface {

        private WeakReference<WebView> currentWebView;

        public NXPSurveyBannerInterface(WebView webView) {
            this.currentWebView = new WeakReference<>(webView);
        }

        @JavascriptInterface public void getUniqueID() {

            final String adid = NXToyCommonPreferenceController.getInstance().getAdvertisingId();
            NXToySession session = NXToySessionManager.getInstance().getSession();
            final long npsn = session.getNpsn();
            final long snexon = session.getNexonSn();
            // A zero serial number is sent as an empty string; for npsn 0 and a second serial of
            // 123, the script becomes setUniqueID('<adid>','','123',{"os":...}).
            String npsnString = npsn != 0 ? String.valueOf(npsn) : "";
            String nexonSnString = snexon != 0 ? String.valueOf(snexon) : "";

            NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
            JSONObject deviceInfo = new JSONObject();

            // If the put fails, the object stays empty and the script still runs with {}.
            try {
                deviceInfo.put("os", commonPreferenceController.getOs() + "(" + Build.VERSION.RELEASE + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // deviceInfo is concatenated unquoted, so it reaches the page as an object literal,
            // while the other three values arrive as single-quoted strings.
            this.injectScript("javascript:setUniqueID('"+adid+"','"+npsnString+"','"+nexonSnString+"',"+deviceInfo+")");
        }

        private void injectScript(final String scriptToInject) {

            if (this.currentWebView.get() == null) {
                return;
            }

            // Bridge methods run on a background thread, so the script is posted to the WebView's
            // thread; API 19 and later use evaluateJavascript, while older ones load it as a
            // javascript: URL.
            this.currentWebView.get().post(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= 19) {
                        NXPSurveyBannerInterface.this.currentWebView.get().evaluateJavascript(scriptToInject, null);
                    } else {
                        NXPSurveyBannerInterface.this.currentWebView.get().loadUrl(scriptToInject);
                    }
                }
            });
        }

    }

    @Override
    public String getDialogName() {
        return "survey";
    }
}
