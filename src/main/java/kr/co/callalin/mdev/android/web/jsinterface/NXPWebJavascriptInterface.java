package kr.co.callalin.mdev.android.web.jsinterface;

/**
 * An object a web view hands to its pages' scripts, under its name.
 */
public interface NXPWebJavascriptInterface {
    String getName();
}
