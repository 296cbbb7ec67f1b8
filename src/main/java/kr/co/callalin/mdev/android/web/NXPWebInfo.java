package kr.co.callalin.mdev.android.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a web screen shows: the url (posted with postData when there is one, else loaded with the headers), its title
 * or full screen, and the schemes its pages may call. The game hands it over as JSON.
 */
public class NXPWebInfo {
    private String url;
    private String title;
    private boolean fullScreen;
    private String postData;
    private Map<String, String> headers;
    private boolean eventWeb;
    private List<NXPSchemeAction> schemeActions;

    public NXPWebInfo() {
    }

    public NXPWebInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isEventWeb() {
        return eventWeb;
    }

    /** An event page gets the user's session, country, language and os in its request headers. */
    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }

    public void addSchemeAction(String scheme, NXPWebSchemeActionListener listener) {
        if (schemeActions == null) {
            schemeActions = new ArrayList<>();
        }
        schemeActions.add(new NXPSchemeAction(scheme, listener));
    }

    public List<NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }
}
