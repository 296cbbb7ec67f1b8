/*
 * Static entry points that let native code drive an NXPWeb. Settings and URL requests arrive as
 * JSON strings, are parsed into NXPWebSettings or NXPWebURLRequest, and are applied to the given
 * web instance, while getWebSettings serializes settings back to JSON. Every method first checks
 * the web argument and, when it is null, does nothing or returns null or false. Parse failures are
 * logged and treated as if no value had been given. Before showing or loading a request, the
 * request methods also rebind every scheme action in it to a listener supplied by the caller.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Iterator;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;

public class NXPWebJNISupport
{
    /**
     * A string rejected by isNotNull and unparseable JSON both leave webSettings null, and that
     * null is passed to NXPWeb.create as is.
     */
    public static NXPWeb create(String webSettingsString) {
        NXPWebSettings webSettings = null;

        if (NXStringUtil.isNotNull(webSettingsString)) {
            try {
                webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);

            } catch (Exception e) {
                ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
                e.printStackTrace();
            }
        }

        return NXPWeb.create(webSettings);
    }

    /**
     * The listener setters pass the listener straight to the web, so a null listener is handed on
     * unchanged.
     */
    public static void setOnStartedLoadingListener(NXPWeb web, NXPWebListener listener) {
        if (web == null)
            return ;

        web.setOnStartedLoadingListener(listener);
    }

    public static void setOnFinishedLoadingListener(NXPWeb web, NXPWebListener listener) {
        if (web == null)
            return ;

        web.setOnFinishedLoadingListener(listener);
    }

    public static void setOnReceivedErrorListener(NXPWeb web, NXPWebListener listener) {
        if (web == null)
            return ;

        web.setOnReceivedErrorListener(listener);
    }

    public static void setCloseListener(NXPWeb web, NPCloseListener listener) {
        if (web == null)
            return ;

        web.setCloseListener(listener);
    }

    public static void showWithUrl(NXPWeb web, Activity activity, String url) {
        if (web == null)
            return ;

        web.show(activity, url);
    }

    /**
     * Unlike showWithUrl, this method also rejects a null activity.
     */
    public static void showWithRequest(NXPWeb web, Activity activity, String jsonWebUrlRequest, NXPWebSchemeActionListener schemeActionListener) {
        if (web == null || activity == null)
            return ;

        NXPWebURLRequest req = null;
        if (NXStringUtil.isNotNull(jsonWebUrlRequest)) {
            try {
                req = NXJsonUtil.fromObject(jsonWebUrlRequest, NXPWebURLRequest.class);

            } catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + jsonWebUrlRequest);
                e.printStackTrace();
            }
        }

        // If the JSON was absent or failed to parse, req stays null and show is still called below
        // with the null request.
        if (req != null) {
            Map<String, NXPSchemeAction> schemeState = req.getSchemeActions();

            // Each key of the parsed map keeps its scheme but gets a new NXPSchemeAction bound to
            // schemeActionListener, replacing whatever value the JSON produced. For example, with
            // a map holding keys a and b, both end up routed to the same listener.
            if (schemeState != null && schemeActionListener != null) {
                Iterator<String> iter = schemeState.keySet().iterator();

                while (iter.hasNext()) {
                    String scheme = iter.next();
                    NXPSchemeAction action = new NXPSchemeAction(scheme, schemeActionListener);
                    schemeState.put(scheme, action);
                }
            }
        }

        web.show(activity, req);
    }

    public static void loadUrl(NXPWeb web, String url) {
        if (web == null || NXStringUtil.isNull(url))
            return ;

        web.load(url);
    }

    public static void loadRequest(NXPWeb web,  String jsonWebUrlRequest, NXPWebSchemeActionListener schemeActionListener) {
        if (web == null || NXStringUtil.isNull(jsonWebUrlRequest))
            return ;

        NXPWebURLRequest req = null;
        if (NXStringUtil.isNotNull(jsonWebUrlRequest)) {
            try {
                req = NXJsonUtil.fromObject(jsonWebUrlRequest, NXPWebURLRequest.class);

            } catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + jsonWebUrlRequest);
                e.printStackTrace();
            }
        }

        // Unlike showWithRequest, a request that fails to parse is not loaded at all.
        if (req == null)
            return ;

        Map<String, NXPSchemeAction> schemeState = req.getSchemeActions();

        // Scheme actions are rebound the same way as in showWithRequest.
        if (schemeState != null && schemeActionListener != null) {
            Iterator<String> iter = schemeState.keySet().iterator();

            while (iter.hasNext()) {
                String scheme = iter.next();
                NXPSchemeAction action = new NXPSchemeAction(scheme, schemeActionListener);
                schemeState.put(scheme, action);
            }
        }

        web.load(req);
    }

    public static void close(NXPWeb web) {
        if (web == null)
            return ;

        web.close();
    }

    public static void setWebSettings(NXPWeb web, String webSettingsString) {
        if (web == null || NXStringUtil.isNull(webSettingsString))
            return ;

        NXPWebSettings webSettings = null;
        try {
            webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);

        } catch (Exception e) {
            ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
            e.printStackTrace();
        }

        // On a parse failure the web keeps its current settings.
        if (webSettings != null) {
            web.setWebSettings(webSettings);
        }
    }

    /**
     * Returns null for a null web, for a web with no settings, or when serialization throws.
     */
    public static String getWebSettings(NXPWeb web) {
        if (web == null)
            return null;

        String webSettingsString = null;

        NXPWebSettings webSettings = web.getWebSettings();
        if (webSettings != null) {
            try {
                webSettingsString = NXJsonUtil.toJsonString(webSettings);

            } catch (Exception e) {
                ToyLog.d("Failed to convert webSettings to json string : " + webSettings);
                e.printStackTrace();
                webSettingsString = null;
            }
        }

        return webSettingsString;
    }

    /**
     * A null web reports that there is no page to go back to.
     */
    public static boolean canGoBack(NXPWeb web) {
        if (web == null)
            return false;

        return web.canGoBack();
    }

    public static void goBack(NXPWeb web) {
        if (web == null)
            return ;

        web.goBack();
    }
}
