/*
 * Exposes a gallery picker to web page script under the name toyGalleryJS. A script call opens the
 * file chooser on the held activity, then forwards the chooser's result string and the caller's
 * tag to the listener given at construction. The activity is held weakly, so a call made after it
 * is gone or finishing does nothing.
 */
package kr.co.callalin.mdev.android.web.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.web.NXPFileChooser;
import kr.co.callalin.mdev.android.web.NXPFileChooserListener;

public class NXPToyGalleryJsInterface implements NXPWebJavascriptInterface
{
	/**
	 * Weak so this bridge does not keep the activity alive, which is why callGallery checks for
	 * null before use.
	 */
	private WeakReference<Activity> weakActivity;
	private String requestPermissionTitle;
	private NXPToyGalleryJsListener listener;
	
	private static final String NAME = "toyGalleryJS";

	public interface NXPToyGalleryJsListener
	{
		void onResult(String params, String tag);
	}

	public NXPToyGalleryJsInterface(Activity activity, String requestPermissionTitle, NXPToyGalleryJsListener listener)
	{
		this.weakActivity = new WeakReference<>(activity);
		this.requestPermissionTitle = requestPermissionTitle;
		this.listener = listener;
	}
	
	@JavascriptInterface
	public void callGallery()
	{
		// The no-argument form passes a null tag, so the listener receives null as its second
		// argument.
		callGallery(null);
	}

	@JavascriptInterface
	public void callGallery(final String tag)
	{
		final Activity activity = weakActivity.get();

		if (activity == null || activity.isFinishing())
		{
			return;
		}

		NXPFileChooser.show(activity, requestPermissionTitle, new NXPFileChooserListener() {
			@Override
			public void onReceiveResult(String params) {
				if (listener != null) {
					listener.onResult(params,tag);
				}
			}
		});
	}

	@Override
	public String getName()
	{
		return NAME;
	}
}
