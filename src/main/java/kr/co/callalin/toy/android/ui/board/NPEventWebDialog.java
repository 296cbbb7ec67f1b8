/*
 * Shows an event web page full screen, loading the URL given at creation with request headers that
 * carry the current session, the user's country and language, and the device's Android release.
 * The headers are built again on each load, so they reflect the session and locale at that moment.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * 이벤트 팝업 페이지 
 *
 */
public class NPEventWebDialog extends NPWebDialogFullScreen {

	public static final String TAG = "NPEventWebDialog";
	
	/** 추가해야할 header */
	private Map<String, String> getEventToyExtraHeader() {
		// A new map is built on every call, so a changed session or locale is picked up by the
		// next load.
		Map<String, String> extraHeader = new HashMap<String, String>();
		NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance(getActivity());

		// The session is used without a null check, so one must exist before the page loads or the
		// next lines throw.
		NXToySession session = NXToySessionManager.getInstance().getSession();
		// The numeric npsn is turned into a string because header values are strings.
		extraHeader.put("x-toy-npsn", String.valueOf(session.getNpsn()));
		extraHeader.put("x-toy-nptoken", session.getNptoken());
		extraHeader.put("x-toy-npacode", session.getNpaCode());

		// 국가
		extraHeader.put("x-toy-country", toyLocaleManager.getCountry().getCountryCode());
		// 언어
		extraHeader.put("x-toy-language", toyLocaleManager.getLocale().getLocaleCode());
		// 디바이스 OS 정보
		extraHeader.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);

		return extraHeader;
	}

	/**
	 * 이벤트 홈페이지 팝업 인스턴스 생성
	 *
	 * @param activity 액티비티
	 * @param url 페이지 주소
	 * @return 이벤트 홈페이지 팝업 인스턴스
	 */
	public static NPEventWebDialog newInstance(Activity activity, String url) {
		NPEventWebDialog dialog = new NPEventWebDialog();
		Bundle args = new Bundle();
		// The theme and the page URL both go into the arguments Bundle, not into fields of the new
		// instance.
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString("url", url);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void loadURL(String url) {
		// This sends its own header set instead of getToyHeader, which the FAQ and notice dialogs
		// use.
		currentWebView.loadUrl(url, getEventToyExtraHeader());
	}
}
