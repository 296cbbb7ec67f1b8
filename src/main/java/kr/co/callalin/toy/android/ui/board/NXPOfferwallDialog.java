/*
 * Shows an offerwall web page in a dialog whose title-bar back button also toggles a help page.
 * newInstance packs the title, the theme, the caller's requested orientation and the serialized
 * web info into the arguments. createView makes the WebView, and initContent places it in the
 * nxp_offerwall_web layout and registers the "Offerwall" JavaScript bridge. The WebViewClient's
 * page callbacks set the title and record in printedPageInfo whether the contents or the help page
 * is shown. The back button, system back and configuration changes all branch on that field, and
 * on dismiss the saved orientation is put back on the activity.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPOfferwallDialog extends NPWebDialogBase {

	private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";
	private static final String KEY_OFFERWALL_TITLE = "offerwallTitle";
	/**
	 * These are the page states held in printedPageInfo; the contents value equals the field's
	 * default 0, so before any page finishes the dialog acts as if the contents page is shown.
	 */
	private static final int KEY_OFFERWALL_CONTENTS_PAGE = 0;
	private static final int KEY_OFFERWALL_HELP_PAGE = 1;
	public static final String TAG = "NXPOfferwallDialog";
	private TextView title;
	private String offerwallTitle;
	private String helpPageUrl;
	private int printedPageInfo;

	/**
	 * Captures the activity's current requested orientation so onDismiss can restore it, and
	 * stores webInfo as JSON that initContent parses back.
	 */
	public static NXPOfferwallDialog newInstance(final Activity activity, NXPWebInfo webInfo, String offerwallTitle) {

		final NXPOfferwallDialog fragment = new NXPOfferwallDialog();
		final Bundle args = new Bundle();
		args.putString(KEY_OFFERWALL_TITLE, offerwallTitle);
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putInt(KEY_SCREEN_ORIENTATION, activity.getRequestedOrientation());
		args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public NXToyRequestTag getRequestTag() {
		return NXToyRequestTag.ShowOfferwall;
	}

	@Override
	public View createView() {

		// The WebView is made before super.createView() so currentWebView is already set when the
		// base class builds the view; text zoom is pinned to 100 percent.
		currentWebView = new WebView(getActivity());
		currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
		currentWebView.getSettings().setTextZoom(100);
		return super.createView();
	}

	@Override
	void initContent(Dialog dialog) {

		// Falls back to "{}" so a missing argument parses to an empty web info instead of failing.
		webInfo = (NXPWebInfo) NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

		ToyLog.d(TAG + " initContent, Dialog dialog : " + dialog);

		dialog.setContentView(R.layout.nxp_offerwall_web);

		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(-1, -1));
		title = (TextView) dialog.findViewById(R.id.title);
		closeButton = dialog.findViewById(R.id.closeBtn);
		backButton = dialog.findViewById(R.id.backBtn);
		progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

		// The back button starts with the question icon, because the first page is the contents
		// page, where that button opens help.
		offerwallTitle = getArguments().getString(KEY_OFFERWALL_TITLE);
		((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);

		// The help URL is the Page server URL plus "/offerwall/help"; the page callbacks detect
		// the help page by substring match against it.
		helpPageUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page) + "/offerwall/help";
		currentWebView.addJavascriptInterface(new NXPOfferwallJavaScriptInterface(), "Offerwall");
	}

	@Override
	public void onBackPressed() {
		hideProgressbar();
		// On the contents page back closes the dialog; on the help page it reloads the URL from
		// getURL() instead of using WebView history.
		if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
			dismiss();
		} else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
			loadURL(getURL());
		}
	}

	public void onDismiss(DialogInterface dialog) {
		// Restores the orientation captured in newInstance before the base dismissal runs.
		getActivity().setRequestedOrientation(getArguments().getInt(KEY_SCREEN_ORIENTATION));
		super.onDismiss(dialog);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		ToyLog.d(TAG + ", onSaveInstanceState");
		
		outState.putInt(KEY_SCREEN_ORIENTATION, getArguments().getInt(KEY_SCREEN_ORIENTATION));
		
		super.onSaveInstanceState(outState);
	}

	private class NXPOfferwallJavaScriptInterface {

		@JavascriptInterface public void CallOnTargetGame(final String strwebevent, final String strcppevent) {
		
			Intent targetGameIntent = getActivity().getPackageManager().getLaunchIntentForPackage(strcppevent);

			if (targetGameIntent == null) {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strcppevent)));
			} else {
				startActivity(targetGameIntent);
			}

		}

	}

	protected void setHeaderButtonClickListener() {

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// On the contents page the button opens help; on the help page it acts like
					// system back and returns to the contents URL.
					if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
						loadURL(helpPageUrl);
					} else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
						onBackPressed();
					}
				}
			});
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dismiss();
				}
			});
		}

	}

	protected NPWebDialogBase.NPWebViewClient getWebViewClient() {
		return new NPWebViewClient() {
			public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

				// The title follows the URL being loaded: the help title when the URL contains
				// helpPageUrl, otherwise the offerwall title from the arguments.
				if (url.contains(helpPageUrl)) {
					setTitle(NXToyLocaleManager.getInstance().getString(R.string.npres_offerwall_help_view_title));
				} else {
					setTitle(offerwallTitle);
				}
				super.onPageStarted(webView, url, bitmap);
			}

			public void onPageFinished(WebView webView, String url) {
				hideProgressbar();

				// Pages whose URL contains "redirect_uri" leave the button icon and
				// printedPageInfo unchanged.
				if (url.contains("redirect_uri")) {
					return;
				}

				backButton.setVisibility(View.VISIBLE);

				// The finished URL sets the page state and icon: the help page shows the back
				// arrow, and any other page shows the question icon.
				if (url.contains(helpPageUrl)) {
					((ImageButton)backButton).setImageResource(R.drawable.common_titlebar_back_btn_selector);
					printedPageInfo = KEY_OFFERWALL_HELP_PAGE;
				} else {
					((ImageButton)backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
					printedPageInfo = KEY_OFFERWALL_CONTENTS_PAGE;
				}
			}
		};
	}

	@Override
	List<Integer> getManagedViewIdList() {
		return Arrays.asList(new Integer[] { R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer,
				R.id.title });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads whichever page printedPageInfo says is showing, so a configuration change keeps
		// the user on the same page.
		if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
			loadURL(getURL());
		} else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
			loadURL(helpPageUrl);
		}
	}
	
	private void setTitle(String newTitle) {
		// The null check covers calls made before initContent has found the title view.
		if(title != null) {
			title.setText(newTitle);
		}
	}
	
	@Override
	public String getDialogName() {
		return "offerwall";
	}
}
