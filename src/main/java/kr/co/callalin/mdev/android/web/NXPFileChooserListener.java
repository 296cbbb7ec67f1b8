package kr.co.callalin.mdev.android.web;

/**
 * Gets the uri of the file the user picked.
 */
public interface NXPFileChooserListener {
    void onReceiveResult(String uri);
}
