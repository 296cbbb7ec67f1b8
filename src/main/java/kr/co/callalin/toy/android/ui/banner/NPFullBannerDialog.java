/*
 * Shows a sequence of banners one at a time in a dialog, each rendered in a WebView hosted by
 * NXPBannerView. The caller supplies bannerList and groupCode before the view is built, and
 * activityCreated then shows the entry at index 0. Each close, by back press or the close button,
 * logs the event and advances currentBannerIdx, then loads the next banner or asks NXBannerManager
 * to dismiss once the list runs out. Banner clicks and the "don't show today" check box are handed
 * to NXBannerManager. Page loads, clicks and closes send JSON events to NXLog built from the
 * current banner and groupCode.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NPFullBannerDialog extends NPDialogBase {
	public final static String TAG = "NPFullBannerDialog"; 
	
	/**
	 * landType value that hides the work-on button; loadNextBanner compares each banner's landType
	 * with it.
	 */
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	private NXPBannerView bannerView;
	private List<NXToyBanner> bannerList;
	/**
	 * Position in bannerList of the banner on screen. createView resets it to 0 and onBackPressed
	 * advances it, while logging and the check box handler read it.
	 */
	private int currentBannerIdx = 0;
	private NXBannerManager bannerManager;
	/**
	 * Reported as "placementid" in every log event; it stays 0 if setGroupCode is never called.
	 */
	private int groupCode;
	
	/**
	 * Only the theme goes into the arguments, so setBannerInfoList must be called before
	 * activityCreated runs loadNextBanner.
	 */
	public static NPFullBannerDialog newInstance(Activity activity) {
		NPFullBannerDialog fragment = new NPFullBannerDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View createView() {
		// onConfigurationChanged also calls createView and restores the index afterwards, so this
		// reset only takes effect when the view is first built.
		currentBannerIdx = 0 ;
		bannerManager = NXBannerManager.getInstance(this.applicationContext); 
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(this.applicationContext); 
		String dontShowTodayString = localeManager.getString(R.string.dont_show_today);
		bannerView = (NXPBannerView) View.inflate(applicationContext, R.layout.nxp_banner_view, null);
		bannerView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		bannerView.setOnBannerClickListener(new NXPBannerView.NXPBannerClickListener() {
			@Override
			public void onClick(int key, int linkStatus) {
				// key is the index handed to the view by loadUrl or setBannerKey; a negative key
				// means no banner, and the click is ignored.
				if(key < 0) {
					ToyLog.d("key is invalid banner key:"+key);
					return;
				}
				// linkStatus 0 becomes 1 and any other value becomes 0 before it is passed to
				// clickBanner.
				int isCheckBtnChecked = (linkStatus == 0) ? 1 : 0;
				
				// The link fields come from bannerList.get(key), while the id and name come from
				// getBannerNXLogDefaultSet, which reads currentBannerIdx.
				sendButtonClickedBannerNXLog(bannerList.get(key));
				bannerManager.clickBanner(getActivity() , NPFullBannerDialog.this, bannerList.get(key), isCheckBtnChecked);
			}
		});
		bannerView.setOnCheckBoxChangeListener(new NXPBannerView.NXPBannerCheckBoxChangeListener() {
			@Override
			public void onChangeCheckBox(boolean isChecked) {
				if(currentBannerIdx >= bannerList.size()) {
					ToyLog.d("banner currentIndex is invalid  curIndex:"+currentBannerIdx + "  , bannerSize:"+bannerList.size());
					return;
				}
				// Checking stores today's date as a yyyyMMdd string against the banner's sn;
				// unchecking stores an empty string for that sn.
				if(isChecked) {
					String currentDate = NXDateUtil.getCurrentTimeFormat("yyyyMMdd");
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, currentDate);
				} else {
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
				}
			}
		});
		bannerView.setCheckBoxButtonText(dontShowTodayString);	
		// bannerView is passed as the NXPWebViewClientInterface bridge, so page callbacks from
		// this WebView reach the banner view.
		WebView webView = createBannerWebView(bannerView);
		bannerView.addBannerWebView(webView);
		return bannerView;
	}
	
	/** 배너를 표시 하기위한 {@link WebView}를 생성한다.
	 */
	private WebView createBannerWebView(NXPWebViewClientInterface webViewClientBridge) {
		WebView webView = new WebView(getActivity());
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new NXPBannerWebViewClient(webViewClientBridge));
		webView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on, and wide viewport with overview mode lets the page scale to the view's
		// width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		return webView;
	}
	
	@Override
	protected void activityCreated() {
		// bannerList needs at least one entry, because loadNextBanner reads index 0 without a
		// check.
		loadNextBanner();
	}

	@Override
	public synchronized void onBackPressed() {
		// The close event is sent before the index moves, so it describes the banner being closed.
		sendCloseBannerNXLog();
		currentBannerIdx++;
		// With three banners, closes at index 0 and 1 load the next one; the third close makes the
		// index 3, so the manager dismisses the dialog.
		if (currentBannerIdx < bannerList.size()) {
			loadNextBanner();
		} else {
			bannerManager.dismissBannerDialog(getDialog());
		}
	}
	
	public void setBannerInfoList(List<NXToyBanner> bannerInfos) {
		this.bannerList = bannerInfos;
	}
	
	public void setGroupCode(int curGroupCode) {
		groupCode = curGroupCode;
	}
	
	private void loadNextBanner() {
		NXToyBanner banner = bannerList.get(currentBannerIdx);
		boolean isEmptyButtonText = NXStringUtil.isNull(banner.buttonText);
		boolean isNotShowButton = banner.landType == WORK_ON_BTN_TYPE_NONE;

		// The work-on button is hidden when the button text is null per NXStringUtil.isNull or
		// when landType is WORK_ON_BTN_TYPE_NONE.
		if (isEmptyButtonText || isNotShowButton) {
			bannerView.setWorkOnButtonVisibility(View.GONE);
		} else {
			bannerView.setWorkOnButtonText(banner.buttonText);
			bannerView.setWorkOnButtonVisibility(View.VISIBLE);
		}

		// The check box is cleared for each banner so one banner's choice is not shown on the
		// next.
		bannerView.setChecked(false);
		// The index is passed as the banner key that click callbacks later report back.
		bannerView.loadUrl(banner.imgURL, currentBannerIdx);
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Dialog dialog = getDialog();
		if(dialog == null) {
			return;
		}
		
		// The WebView is detached before the rebuild so the already loaded page can be reattached
		// to the new view.
		WebView bannerWebView = bannerView.removeBannerWebView();

		// View state is saved by resource id before the content view is replaced, then restored
		// once the new view is set.
		List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, bannerView.getBackupResouceIdList());
		// createView() resets the index, so keep the banner currently shown
		int shownBannerIdx = currentBannerIdx;
		bannerView = (NXPBannerView) createView();
		currentBannerIdx = shownBannerIdx;
		bannerView.addBannerWebView(bannerWebView);
		// The reused page keeps reporting the correct index on click.
		bannerView.setBannerKey(currentBannerIdx);
		dialog.setContentView(bannerView);

		NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
	}
	
	/**
	 * Returns an empty map when bannerList is null or the index is past its end; otherwise it has
	 * four keys, e.g. groupCode 5 gives "placementid" "5".
	 */
	private Map<String, Object> getBannerNXLogDefaultSet() {
		Map<String, Object> nxLogInfoData = new HashMap<String, Object>();
		NXToyBanner bannerInfo = null; 
		if( bannerList != null && bannerList.size() > currentBannerIdx  ) {
			bannerInfo = bannerList.get(currentBannerIdx);
		}
		if( bannerInfo == null ) {
			return nxLogInfoData;
		}
		
		nxLogInfoData.put("placementid",  String.valueOf(groupCode));
		nxLogInfoData.put("bannerid", bannerInfo.sn);
		nxLogInfoData.put("bannername", bannerInfo.bannerName);
		nxLogInfoData.put("bannertype", "banner");
		return nxLogInfoData;
	}
	
	private void sendBannerNXLog(String jsonLogString) {
		NXLog.getInstance().sendNXLog("TOY_Banner", jsonLogString);
	}
	
	private void sendButtonClickedBannerNXLog(NXToyBanner bannerInfo) {		
		Map<String, Object> logData = getBannerNXLogDefaultSet();
		
		// OPEN_URL is logged as "browser"; any other land type uses its enum constant name with
		// underscores removed and lower-cased, so a constant FOO_BAR becomes "foobar".
		String landTypeString = bannerInfo.landType == NXToyBanner.NXToyBannerLandType.OPEN_URL.getValue() ? "browser" : NXToyBanner.NXToyBannerLandType.valueOf(bannerInfo.landType).name().replaceAll("_" , "").toLowerCase();
		logData.put("linktype", landTypeString);
		// "linkvalue" is only added when landURL is not null.
		if( NXStringUtil.isNotNull(bannerInfo.landURL) ) {
			String landUrlString = bannerInfo.landURL;
			logData.put("linkvalue", landUrlString);
		}
	
		String jsonLogString = NXJsonUtil.toJsonString(logData);
		sendBannerNXLog(jsonLogString);
	}
	
	private void sendDoNotShowToday() {
		if( bannerView.isCheckedDontShowToday() ) {
			//오늘은 보지마기에 대한 별도 로그 전송 
			Map<String, Object> logData = getBannerNXLogDefaultSet();
			// Sent only while the check box is checked, as a separate event with linktype
			// "donotshowtoday".
			logData.put("linktype", "donotshowtoday");
			String jsonLogString = NXJsonUtil.toJsonString(logData);
			sendBannerNXLog(jsonLogString);
		}
	}
	
	private void sendCloseBannerNXLog() {
		Map<String, Object> logData = getBannerNXLogDefaultSet();
		sendDoNotShowToday();
		// When the check box is checked, only the "donotshowtoday" event is sent; otherwise a
		// "closebutton" event is sent.
		if( bannerView.isCheckedDontShowToday() ){
			return;
		}
		
		logData.put("linktype", "closebutton");
		String jsonLogString = NXJsonUtil.toJsonString(logData);
		sendBannerNXLog(jsonLogString);
	}
	
	/**
	 * Dismisses right away without advancing to any banners left in the list, after logging a
	 * checked "don't show today".
	 */
	public void closeBanner() {
		sendDoNotShowToday();
		dismiss();
	}
	
	/**
	 * Forwards WebView callbacks to the bridge. If the bridge is null, callbacks are dropped,
	 * except URL overrides, which fall back to WebViewClient's default.
	 */
	private class NXPBannerWebViewClient extends WebViewClient {
		private NXPWebViewClientInterface webViewClientInterface;
		
		public NXPBannerWebViewClient(NXPWebViewClientInterface webViewClientInterface) {
			this.webViewClientInterface = webViewClientInterface;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (webViewClientInterface != null) {
				webViewClientInterface.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (webViewClientInterface != null) {
				// Each finished page load sends an event with only the default fields and no
				// linktype.
				sendBannerNXLog(NXJsonUtil.toJsonString(getBannerNXLogDefaultSet()));
				webViewClientInterface.onPageFinished(view, url);
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView bridgeWebView, final String url) {
			if (webViewClientInterface != null) {
				return webViewClientInterface.shouldOverrideUrlLoading(bridgeWebView, url);
			}
			
			return super.shouldOverrideUrlLoading(bridgeWebView, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (webViewClientInterface != null) {
				webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}
}
