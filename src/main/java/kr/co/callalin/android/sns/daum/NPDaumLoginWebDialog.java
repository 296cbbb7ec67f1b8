/*
 * Shows the Daum authorize page in a full-screen dialog of stacked WebViews. A page opened with
 * window.open pushes a new WebView onto webViewList, and closing it or pressing back pops it.
 * NPWebViewClient watches each navigation for the redirect whose URL starts with daum- plus the
 * client ID. When it sees one, it rewrites the fragment into a query, posts the URI to
 * NPDaum.mDaumOAuthLoginHandler and dismisses the dialog. resultListener only ever hears
 * cancellation (90201). The dialog must be built through newInstance so that createView finds the
 * URL and client ID in its arguments.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPDaumLoginWebDialog extends NPDialogBase {
	public static final String TAG = "NPDaumLoginWebDialog";
	private String clientId;
	String locale;
	public static final String KEY_URL = "url";
	public static final String KEY_CLIENT_ID = "clientId";
	private boolean webViewErrorFlag;
	private LinearLayout webViewContainer;
	private ArrayList<WebView> webViewList;
	private NPAuthListener resultListener;

	/**
	 * This must run after webViewContainer and webViewList are set. Every new WebView, popups
	 * included, clears all cookies before it is shown. The last element of webViewList is the one
	 * on screen.
	 */
	private WebView createWebView(Context context){
		final WebView webView = new WebView(context);
		webView.setWebViewClient(new NPWebViewClient());
		webView.setWebChromeClient(new NXPWebChromeClinet()) ;

		final WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setUseWideViewPort(true);   // html 문서에 있는 meta 태그 viewport 속성을 읽어옴
		webViewSettings.setLoadWithOverviewMode(true);
		// Without this, onCreateWindow is not called when a page opens a new window.
		webViewSettings.setSupportMultipleWindows(true);
		removeCookie();
		webViewContainer.addView(webView);
		webViewList.add(webView);
		return webView;
	}
	public static NPDaumLoginWebDialog newInstance(Activity activity, String url, String clientId) {
		final NPDaumLoginWebDialog npDialog = new NPDaumLoginWebDialog();
		Bundle args = new Bundle();
		// The arguments bundle carries the theme, URL and client ID; createView reads KEY_URL and
		// KEY_CLIENT_ID back from it.
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_URL, url);
		args.putString(KEY_CLIENT_ID, clientId);
		npDialog.setArguments(args);
		return npDialog;
		
	}
	@SuppressWarnings("deprecation")
	private void removeCookie(){
		CookieManager cookieManager = CookieManager.getInstance();
		// API 21 and above use the asynchronous removeAllCookies with no callback, so removal may
		// finish after this returns. Older APIs use the deprecated synchronous call.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
			cookieManager.removeAllCookies(null);
		}else{
			cookieManager.removeAllCookie();	
		}
		
	}
	@Override
	public View createView() {
		final Dialog dialog = getDialog();
		dialog.setContentView(R.layout.login);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		webViewList = new ArrayList<WebView>();
		final String url = getArguments().getString(KEY_URL);
		clientId = getArguments().getString(KEY_CLIENT_ID);
		
		TextView title = (TextView)dialog.findViewById(R.id.title);
		ImageButton close = (ImageButton)dialog.findViewById(R.id.closeBtn);
		ImageButton back = (ImageButton)dialog.findViewById(R.id.backBtn);
		title.setText("Daum Login");
		locale = NXToyCommonPreferenceController.getInstance().getLocale();
		webViewContainer = (LinearLayout) dialog.findViewById(R.id.webViewContainer);
		WebView webView = createWebView(dialog.getContext());
		back.setVisibility(View.INVISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Close reports 90201 "user cancel" before dismissing; with no listener set, it
				// only dismisses.
				if(resultListener !=null)
					resultListener.onResult(90201, "user cancel", null);
				dismiss();
			}
		});
		webView.loadUrl(url);
		return getView();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the progress dialog is showing during a page load.
		if(progressDialog != null && progressDialog.isShowing() == true)
			return;
		WebView webView = webViewList.get(webViewList.size() - 1);
		// The order is: step back in the top WebView's history; otherwise pop a popup WebView and
		// show the one below; otherwise report cancel and close the dialog.
		if(webView.canGoBack()){
			webView.goBack();
		}else if(webViewList.size() > 1){
			webViewContainer.removeAllViews();
			webViewList.remove(webView);
			webView.loadUrl("about:blank");
			webView.clearCache(true);
			webView.destroy();
			webViewContainer.addView(webViewList.get(webViewList.size() - 1));
		}else{
			if(resultListener != null){
				resultListener.onResult(90201, "user cancel", null);
			}
			super.onBackPressed();
		}
		
	}
	class NXPWebChromeClinet extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			// The current view is detached first, so only the new popup WebView is visible. The
			// popup is handed over through WebViewTransport and sendToTarget, and returning true
			// confirms that the window was created.
			webViewContainer.removeAllViews();
			final WebView newWebView = createWebView(view.getContext());
			WebView.WebViewTransport trasnport = (WebView.WebViewTransport) resultMsg.obj;
			trasnport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// Removes and frees the closed WebView, then shows whichever WebView is now last in
			// webViewList.
			webViewContainer.removeAllViews();
			webViewList.remove(window);
			window.loadUrl("about:blank");
			window.clearCache(true);
			window.destroy();
			webViewContainer.addView(webViewList.get(webViewList.size() - 1));
		}

		// Sdk 버젼에 따라 WebChromeClinet 에서 AlertDialog 후처리 추가.(Android LOLIPOP 이하버전)
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			boolean isReturn = false;
			// Below API 21, alerts use the app's own dialog and return true, so the JsResult must
			// be settled by a button or by cancel. Cancelling an alert also confirms it, since an
			// alert has no negative answer.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				new NXPAlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(
						NXLocalizedString.getText(getActivity(), locale, R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								result.confirm();

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.confirm();

							}
						}).create().show();
				isReturn = true;
			} else {
				isReturn = super.onJsAlert(view, url, message, result);
			}
			return isReturn;
		}

		// Sdk 버젼에 따라 WebChromeClinet 에서 onJsConfirm 후처리 추가.(Android LOLIPOP 이하버전)
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			boolean isReturn = false;

			// Confirm dialogs are handled the same way, but the negative button and cancel both
			// call result.cancel(), so the page's confirm returns false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				new NXPAlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(
						NXLocalizedString.getText(getActivity(), locale, R.string.yes),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								result.confirm();
							}
						})
						.setNegativeButton(
								NXLocalizedString.getText(getActivity(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.no),
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										result.cancel();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										result.cancel();
									}
								}).create().show();
				isReturn = true;
			} else {
				isReturn = super.onJsConfirm(view, url, message, result);
			}
			return isReturn;
		}

	}

	/**
	 * WebView Client. 페이지의 시작, 종료 등의 상태 처리를 한다.
	 */
	class NPWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The progress dialog is not shown once the activity is finishing.
			if(getActivity().isFinishing() == false){
				progressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();				
			}		
			if(webViewErrorFlag == false)
				view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			ToyLog.e("errorCode " + errorCode + " description " + description + " url " + failingUrl);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();				
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The redirect is recognised only by its prefix, daum- plus clientId; every other
				// URL loads normally.
				if(url.startsWith("daum-" + clientId)){
					Uri removeUri = Uri.parse(url.replace("#", "?"));
					final String access_token = removeUri.getQueryParameter("access_token");
					final String expires_in = removeUri.getQueryParameter("expires_in");
					String error = removeUri.getQueryParameter("error");
					// Only whether a token is present is logged, never its value.
					ToyLog.v("access_token received:" + (access_token != null));	
					ToyLog.d("expires_in:" + expires_in);
					final int resultCode;	
					// Code -1 marks a redirect carrying an error parameter, and 1 one without. The
					// URI is sent either way so NPDaum can decode it.
					if(error != null){
						resultCode = -1;
					}else{
						resultCode = 1;
					}
					sendDaumChannelInfo(removeUri, resultCode);
					dismiss();
					
					// Returning true keeps the WebView from loading the custom-scheme URL itself.
					return true;
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}
		}

	}

	public void sendDaumChannelInfo(Uri removeUri ,int result) { 
		// If no NPDaum was ever constructed, the handler is null and the result is dropped.
		// Otherwise the message's what holds the code and its obj the rewritten URI.
		if(NPDaum.mDaumOAuthLoginHandler != null){
			Message message = new Message();
			message.obj = removeUri;
			message.what = result;
			NPDaum.mDaumOAuthLoginHandler.sendMessage(message);
		}
		
	}

	public void setResultListener(NPAuthListener resultListener) {
		this.resultListener = resultListener;
	}
	
}
