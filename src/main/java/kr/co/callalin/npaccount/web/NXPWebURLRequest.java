/*
 * Holds the url, headers, scheme actions and link URL lists that the web view reads for one
 * request. The collection fields start as null and are created on the first valid add, so each
 * getter returns null until then. Null or empty inputs are ignored without an error. toString
 * serializes the whole object to JSON.
 */
package kr.co.callalin.npaccount.web;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

/**
 * URL request for NXPWeb. Holds the url, request header, scheme actions, WebLinkURLs and InAppWebLinkURLs.
 */
public class NXPWebURLRequest {
    private String url;
    private Map<String, String> requestHeader;
    /**
     * Keyed by scheme, so setting the same scheme again replaces its earlier action.
     */
    private Map<String, NXPSchemeAction> schemeActions;
    private List<String> webLinkURLs;
    private List<String> inAppWebLinkURLs;

    /**
     * Create url request.
     *
     * @param url web view show url.
     */
    public NXPWebURLRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    public void setSchemeAction(final String scheme, final NXPWebSchemeActionListener listener) {
        // A null or empty scheme is dropped silently.
        if (NXStringUtil.isNull(scheme)) {
            return;
        }

        // Created only on first use, so getSchemeActions returns null until a valid scheme is set.
        if (schemeActions == null) {
            schemeActions = new HashMap<String, NXPSchemeAction>();
        }

        schemeActions.put(scheme, new NXPSchemeAction(scheme, listener));
    }

    public Map<String, NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    public void addWebLinkURL(final String url) {
        if (NXStringUtil.isNull(url)) {
            return;
        }

        if (webLinkURLs == null) {
            webLinkURLs = new ArrayList<String>();
        }

        // Duplicates are kept, and insertion order is preserved.
        webLinkURLs.add(url);
    }

    public void addInAppWebLinkURL(final String url) {
        if (NXStringUtil.isNull(url)) {
            return;
        }

        if (inAppWebLinkURLs == null) {
            inAppWebLinkURLs = new ArrayList<String>();
        }

        inAppWebLinkURLs.add(url);
    }

    public List<String> getWebLinkURLs() {
        // Returns the field itself, so changes made by callers affect this request.
        return webLinkURLs;
    }

    public List<String> getInAppWebLinkURLs() {
        return inAppWebLinkURLs;
    }

    @Override
    public String toString() {
        // Serializes every field through NXJsonUtil, including null collections.
        return NXJsonUtil.toJsonString(this);
    }
}
