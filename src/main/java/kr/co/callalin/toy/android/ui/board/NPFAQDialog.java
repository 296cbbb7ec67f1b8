/*
 * Shows the FAQ web page in a dialog, at an address built from the page server URL and the service
 * client id. createView makes a fresh WebView with the shared web background before the base view
 * is created. initContent then fills the dialog with the common web layout, adds that WebView at
 * full size to the container and binds the close button, back button and progress bar. Pages load
 * with getToyHeader headers, and the dialog reports CloseWeb as its request tag and "faq" as its
 * name.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

/**
 * FAQ 페이지 
 * 
 */
public class NPFAQDialog extends NPWebDialogBase {
	
	public static final String TAG = "NPFAQDialog";
	
	/**
	 * FAQ 홈페이지 팝업 인스턴스 생성
	 * 
	 * @param activity 액티비티
	 * @return FAQ 홈페이지 팝업 인스턴스
	 */
	public static NPFAQDialog newInstance(Activity activity) {
		NPFAQDialog dialog = new NPFAQDialog();
	    Bundle args = new Bundle();
	    args.putInt("android:theme", getToyDefaultTheme(activity));
	    dialog.setArguments(args);
	    
	    return dialog;
	}

	@Override
	protected String getURL(){
		// For example, with a page server URL of "<server>" and client id 42 this gives
		// "<server>/faq?client_id=42".
		return getPageServerUrl() + "/faq?client_id=" + NXToyCommonPreferenceController.getInstance().getServiceClientId();
	};
	
	@Override
	public List<Integer> getManagedViewIdList() {
		// These are the four ids from nxp_common_web that initContent binds: two buttons, the
		// progress bar and the WebView container.
		return Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer);
	}

	@Override
	public void initContent(Dialog dialog) {
		dialog.setContentView(R.layout.nxp_common_web);
		
		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		// MATCH_PARENT on both axes makes the WebView fill the whole container.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        
        // This adds the WebView made in createView, so currentWebView must already be set when
        // initContent runs.
        webViewContainer.addView(currentWebView, fl);
		
		// The buttons are kept as plain Views here, so any view type at these ids works.
		closeButton = dialog.findViewById(R.id.btnClose);
		backButton = dialog.findViewById(R.id.btnBack);
		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
	}

	@Override
	public View createView() {
		// A new WebView is made each time createView runs, before the base class builds its view.
		currentWebView = new WebView(getActivity());
		currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
		return super.createView();
	}

	@Override
	public void loadURL(String url) {
		currentWebView.loadUrl(url, getToyHeader());
	}

	@Override
	public NXToyRequestTag getRequestTag() {
		// The FAQ dialog reports the CloseWeb tag.
		return NXToyRequestTag.CloseWeb;
	}

	@Override
	public String getDialogName() {
		return "faq";
	}
}
