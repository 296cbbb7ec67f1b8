/*
 * A bottom-up share dialog that lets the user send a title, a content text and a URL through LINE,
 * BAND, SMS, email, Facebook or Twitter. newInstance puts the three strings and a theme into the
 * arguments, and createView reads them back to build a grid of buttons, one per share type, each
 * tagged with its type number. A button click is routed by that tag to SMS, Email or share. Each
 * path launches an activity or the Facebook SDK, hands one NXToyShareResult to resultListener
 * (when set) and dismisses the dialog. Before launching, commonShareActivityForResult registers
 * its callback under the Share request tag.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPShareView;
import kr.co.callalin.toy.listener.NPListener;

public class NPShareDialog extends NPDialogBase {
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_URL = "url";
	public static final String TAG = "NPShareDialog";

	/**
	 * Read from the arguments in createView and joined into every message as "[title]", a newline,
	 * content, a newline and url.
	 */
	private String title, content, url;
	private NXPShareView shareView;
	private NXPShareTypeListAdapter shareListAdapter;
	private List<NXToyShareType> shareTypeButtonList;

	/**
	 * May be null: every path checks it before reporting, then dismisses the dialog either way.
	 */
	private NPListener resultListener;

	// Dispatches a share button click by the share type stored in the button tag
	private NXClickListener shareSnsClickListener = new NXClickListener() {

		@Override
		protected void onSwallowClick(View v) {
			// The tag is the Integer type set by the adapter's getView, so parsing its string form
			// gives back the same number.
			int shareAppNo = Integer.parseInt(v.getTag().toString());
			if (shareAppNo == NXToyShareType.SMS.getType()) {
				SMS(shareAppNo);
			} else if(shareAppNo == NXToyShareType.EMAIL.getType()) {
				Email(shareAppNo);
			} else {
				String packageName = "";

				if(shareAppNo == NXToyShareType.BAND.getType()){
					packageName = NXToyShareType.BAND.getPackageName();
				}else if(shareAppNo == NXToyShareType.LINE.getType()){
					packageName = NXToyShareType.LINE.getPackageName();
				}else if(shareAppNo == NXToyShareType.TWITTER.getType()){
					packageName = NXToyShareType.TWITTER.getPackageName();
				}else if(shareAppNo == NXToyShareType.FACEBOOK.getType()){
					packageName = NXToyShareType.FACEBOOK.getPackageName();
				}

				// share() limits ACTION_SEND to this package, and if no app there can take it, it
				// opens the market page for the same package instead.
				share(shareAppNo, packageName);
			}
		}
	};

	public NPShareDialog() {
		super();
	}

	/**
	 * The strings go into the arguments bundle rather than fields, so createView can read them
	 * again each time it rebuilds the view.
	 */
	public static NPShareDialog newInstance(Activity activity, String title, String content, String url) {
		//Dialog 기본 테마를 설정해준다.
		NPShareDialog shareDialog = new NPShareDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", getToyDefaultTheme(activity));
		
		//본 Dialog에 필요한 정보를 가진다.
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_CONTENT, content);
		bundle.putString(KEY_URL, url);

		shareDialog.setArguments(bundle);
		return shareDialog;
	}

	@Override
	public View createView() {
		// The root of nxp_share_view must be an NXPShareView for this cast to hold.
		NXPShareView shareView = (NXPShareView) View.inflate(applicationContext, R.layout.nxp_share_view, null);
		title = getArguments().getString(KEY_TITLE);
		content = getArguments().getString(KEY_CONTENT);

		// The list is rebuilt on every call, so a rebuild after a configuration change starts from
		// the same six types.
		shareTypeButtonList = new ArrayList<NXToyShareType>();
		shareTypeButtonList.add(NXToyShareType.LINE);
		shareTypeButtonList.add(NXToyShareType.BAND);
		shareTypeButtonList.add(NXToyShareType.SMS);
		shareTypeButtonList.add(NXToyShareType.EMAIL);
		shareTypeButtonList.add(NXToyShareType.FACEBOOK);
		shareTypeButtonList.add(NXToyShareType.TWITTER);

		// The types are sorted ascending by number, so the button order follows type values rather
		// than the order they were added. For example, types 3 and 1 compare as 3-1=2, which is
		// positive, so type 1 comes first.
		Collections.sort(shareTypeButtonList, new Comparator<NXToyShareType>(){
			public int compare(NXToyShareType type1, NXToyShareType type2){
				return type1.getType()-type2.getType();
			}
		});

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		
		url = getArguments().getString(KEY_URL);

		shareView.setTitle(NXToyCommonPreferenceController.getInstance().getServiceTitle());
		shareView.setDescriptionText(localeManager.getString(R.string.npshare_text));
		shareListAdapter = new NXPShareTypeListAdapter(getActivity(), R.layout.nxp_share_button, shareTypeButtonList);
		shareView.setListAdapter(shareListAdapter);
		shareView.setOnCloseButtonClickListener(new NXClickListener() {

			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		return shareView;
	}

	@Override
	public void onBackPressed() {
		if(resultListener != null){
			// Closing without sharing still reports SUCCESS, but with shareAppNo set to ALL, so
			// the listener can tell a closed dialog from a real share.
			NXToyShareResult shareResult = new NXToyShareResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
			shareResult.result.shareAppNo = NXToyShareType.ALL.getType();
			resultListener.onResult(shareResult);
		}

		// The listener is told before the base class handles the back press.
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Dialog dialog = getDialog();
		// The view is swapped only while a dialog exists. createView re-reads the arguments and
		// attaches a new adapter and close listener, so the layout follows the new configuration.
		if(dialog != null) {
			shareView = (NXPShareView) createView();
			dialog.setContentView(shareView);
		}
	}

	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Renders each share type as one button of the grid and wires it to shareSnsClickListener.
	 */
	private class NXPShareTypeListAdapter extends ArrayAdapter<NXToyShareType> {

		private int layoutResId;

		public NXPShareTypeListAdapter(Context context, int layoutResID, List<NXToyShareType> items) {
			super(context, layoutResID, items);
			layoutResId = layoutResID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			NXToyShareType item = getItem(position);
			View view;

			// A recycled convertView is reused as it is. Either way, the root of nxp_share_button
			// must be a Button because of the cast below.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(layoutResId,
						parent, false);
			} else {
				view = convertView;
			}

			Button shareButton = (Button) view;

			if (shareButton != null && item != null) {
				shareButton.setBackgroundResource(getShareResIdFromType(item));
				// The click listener reads its dispatch key from this tag.
				shareButton.setTag(item.getType());
				shareButton.setOnClickListener(shareSnsClickListener);
				shareButton.setText(item.toString());
			}

			return view;
		}

		private int getShareResIdFromType(NXToyShareType type) {
			// Stays 0 for any type outside the six cases, such as ALL, which setBackgroundResource
			// treats as no background.
			int resId = 0;

			switch (type) {
			case FACEBOOK:
				resId = R.drawable.btn_share_fb_selector;
				break;
			case TWITTER:
				resId = R.drawable.btn_share_tw_selector;
				break;
			case LINE:
				resId = R.drawable.btn_share_line_selector;
				break;
			case BAND:
				resId = R.drawable.btn_share_band_selector;
				break;
			case SMS:
				resId = R.drawable.btn_share_sms_selector;
				break;
			case EMAIL:
				resId = R.drawable.btn_share_email_selector;
				break;
			default:
				break;
			}
			return resId;
		}
	}

	private void share(final int shareAppNo, final String packageName) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]" + "\n" + content + "\n" + url);
		sendIntent.setPackage(packageName);

		// The Facebook branch runs only when an app in its package can take the intent, and it
		// then shares through NPFacebook instead of sending the intent.
		if(NXActivityUtil.isIntentAvailable(getActivity(), sendIntent)){
			if(shareAppNo == NXToyShareType.FACEBOOK.getType()){
				// The dialog's saved state is passed to NPFacebook. The callback reports the
				// request code and the response code given back, then dismisses.
				new NPFacebook(getActivity()).share(getActivity(), this.getDialog().onSaveInstanceState(), title, content, url, null, new NPAuthListener() {

					@Override
					public void onResult(int requestCode, String responseCode, Bundle info) {
						if(resultListener != null){
							NXToyShareResult shareResult = new NXToyShareResult(requestCode, responseCode, responseCode);
							shareResult.result.shareAppNo = shareAppNo;
							resultListener.onResult(shareResult);
						}
						NPShareDialog.this.dismiss();
					}
				});
			}else{
				// Reports SUCCESS with an empty response code once the target activity returns,
				// whatever that activity itself returned.
				commonShareActivityForResult(getActivity(), sendIntent, shareAppNo, NXToyErrorCode.SUCCESS.getCode(), "", resultListener);
			}
		}else{
			//앱이 설치되지 않았습니다.
			//마켓으로 연결한다.
			Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			goMarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// SHARE_NOT_INSTALLED is reported after the user comes back from the market. If
			// nothing can open the market link, it is reported at once by the check inside
			// commonShareActivityForResult.
			commonShareActivityForResult(getActivity(), goMarket, shareAppNo, NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", resultListener);
		}
	}

	/**
	 * The body goes in the "sms_body" extra. There is no check here, because
	 * commonShareActivityForResult reports SHARE_NOT_INSTALLED when no SMS app can take the
	 * intent.
	 */
	private void SMS(int shareAppNo) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", "[" + title + "]" + "\n" + content + "\n" + url);
		commonShareActivityForResult(getActivity(), sendIntent, shareAppNo, NXToyErrorCode.SUCCESS.getCode(), "", resultListener);
	}

	private void Email(int shareAppNo){
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]" + "\n" + content + "\n" + url);

		// When no mail app resolves, nothing is launched: the failure is reported directly and the
		// dialog closes.
		if(NXActivityUtil.isIntentAvailable(getActivity(), sendIntent)){
			commonShareActivityForResult(getActivity(), sendIntent, shareAppNo, NXToyErrorCode.SUCCESS.getCode(), "", resultListener);
		}else{
			if(resultListener != null){
				NXToyShareResult shareResult = new NXToyShareResult(NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", "");
				shareResult.result.shareAppNo = shareAppNo;
				resultListener.onResult(shareResult);
			}

			NPShareDialog.this.dismiss();
		}
	}

	/**
	 * Reports the caller's resultCode and responseCode, not the launched activity's result code or
	 * data, and dismisses the dialog on both the unavailable and the returned paths.
	 */
	private void commonShareActivityForResult(final Activity activity, Intent intent, final int shareAppNo, final int resultCode, final String responseCode, final NPListener listener){
		if(!NXActivityUtil.isIntentAvailable(activity, intent)){
			if(listener != null){
				NXToyShareResult shareResult = new NXToyShareResult(NXToyErrorCode.SHARE_NOT_INSTALLED.getCode(), "Application for share method is not installed", "");
				shareResult.result.shareAppNo = shareAppNo;
				listener.onResult(shareResult);
			}

			NPShareDialog.this.dismiss();
			return;
		}
		// The callback must be registered before the activity starts, under the same Share request
		// code, so that the returning result finds it.
		NPActivityResultManager.getInstance().registerActivityResultCallback(NXToyRequestTag.Share.getValue(), new NPActivityResultManager.ActivityResultCallback() {

			@Override
			public void onActivityResult(int requestCode, int activityResultCode, Intent data) {
				if(listener != null){
					NXToyShareResult shareResult = new NXToyShareResult(resultCode, responseCode, "");
					shareResult.result.shareAppNo = shareAppNo;
					listener.onResult(shareResult);
				}

				NPShareDialog.this.dismiss();
			}
		});

		activity.startActivityForResult(intent, NXToyRequestTag.Share.getValue());
	}
}
