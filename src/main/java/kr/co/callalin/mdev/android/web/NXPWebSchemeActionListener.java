package kr.co.callalin.mdev.android.web;

/**
 * Called when a web page opens a url that starts with a scheme the caller registered; data is the url's query.
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String data);
}
