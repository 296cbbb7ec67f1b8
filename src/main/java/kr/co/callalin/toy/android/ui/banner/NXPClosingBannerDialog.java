/*
 * Shows one closing banner, parsed from a JSON string kept in the fragment arguments. It has an
 * optional image loaded with Universal Image Loader, an optional custom button and an exit button.
 * Image taps, the custom button, the exit button and back press each call handleClosingBannerEvent
 * with codes 0, 1, 2 and 3, which go to NXBannerManager.clickClosingBanner. createView parses the
 * JSON before building anything, so endingBanner is non-null when the view is set up.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

/** 게임 종료시 수신된 종료 버튼 배너를 표시하는 Dialog class.
 */
public class NXPClosingBannerDialog extends NPDialogBase {
	public static final String TAG = "NXPClosingBannerDialog";
	public static final String KEY_ENDING_BANNER_DATA = "endingBannerData";
	/**
	 * landType value for which the custom button is not added.
	 */
	private static final int WORK_ON_BTN_TYPE_NONE = 2;
	
	private NXToyBanner endingBanner;
	/**
	 * Holds the bitmap from the most recent successful image load, set by the bridge listener.
	 */
	private Bitmap closingBannerBitmap;
	
	/**
	 * The JSON is stored in the arguments under KEY_ENDING_BANNER_DATA and read back in
	 * createView.
	 */
	public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerData) {
		NXPClosingBannerDialog fragment = new NXPClosingBannerDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_ENDING_BANNER_DATA, endingBannerData);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public View createView() {
		NXPClosingBannerView endingBannerView = (NXPClosingBannerView) View.inflate(applicationContext, R.layout.nxp_closing_banner_view, null);
		String endingBannerData = getArguments().getString(KEY_ENDING_BANNER_DATA);
		// This must run first, because every check below reads endingBanner fields.
		setEnddingBannerData(endingBannerData);
		endingBannerView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		
		// The tap handler is only attached when there is an image URL; without one the default
		// image is shown and tapping it does nothing.
		if (NXStringUtil.isNotNull(endingBanner.imgURL)) {
			// The banner view itself is the listener that the bridge forwards load results to.
			SimpleImageLoadingListener listener = createImageLoaderBridge(endingBannerView);
			loadImage(endingBanner.imgURL, listener);
			
			endingBannerView.setOnClosingBannerClickListener(new NXClickListener() {
				@Override
				protected void onSwallowClick(View v) {
					handleClosingBannerEvent(0);
				}
			});
		} else {
			endingBannerView.setDefaultClosingBannerImage();
		}
		
		// The custom button is added only when it has text and landType is not
		// WORK_ON_BTN_TYPE_NONE.
		if (NXStringUtil.isNotNull(endingBanner.buttonText) && endingBanner.landType != WORK_ON_BTN_TYPE_NONE) {
			endingBannerView.setCustomButton(endingBanner.buttonText, new NXClickListener() {
				@Override
				protected void onSwallowClick(View v) {
					handleClosingBannerEvent(1);
				}
			});
		}
		
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext); 
		String quitTxt = localeManager.getString(R.string.quit_game);
		
		endingBannerView.setExitButton(quitTxt, new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				handleClosingBannerEvent(2);
			}
		});
		return endingBannerView;
	}
	
	private void loadImage(String imgUrl, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Each call tears down the process-wide ImageLoader singleton if it is initialized, then
		// re-initializes it with a disc-caching configuration.
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
	
		DisplayImageOptions option = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(option).build();
		imageLoader.init(config);
		// Loading is asynchronous; the result arrives through the listener.
		ImageLoader.getInstance().loadImage(imgUrl, option, listener);
    }
	
	private void handleClosingBannerEvent(int eventType) {
		Activity activity = getActivity();
		// When the fragment is detached, getActivity returns null and the event is dropped.
		if (activity == null) {		
			return;
		}
		
		NXBannerManager.getInstance(activity).clickClosingBanner(activity, this, endingBanner, eventType);
	}
	
	/** 로드된 이미지를 closingBannerBitmap에 저장한 뒤 parentListener에 전달한다.
	 */
	private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener parentListener) {
		SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The bitmap is stored before the result is forwarded, so the field is already set
				// when the parent listener runs.
				closingBannerBitmap = loadedImage;
				if (parentListener != null) {
					parentListener.onLoadingComplete(imageUri, view, loadedImage);
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				if (parentListener != null) {
					parentListener.onLoadingFailed(imageUri, view, failReason);
				}
			}
		};
		
		return imageLoadingListener;
	}
	
	@Override
	public void onBackPressed() {
		// Event 3 is reported before the base class handles the back press.
		handleClosingBannerEvent(3);
		super.onBackPressed();
	}
	
	/** JSON 문자열을 NXToyBanner로 변환하여 endingBanner에 저장한다.
	 */
	private void setEnddingBannerData(String jsonString) {
		ToyLog.d("Set Endding Banner Data. endingBannerJson:" + jsonString);
		
		if (NXStringUtil.isNotNull(jsonString)) {
			Gson gson = new Gson();
			this.endingBanner = gson.fromJson(jsonString, NXToyBanner.class);
		}
		
		// When the string is null or empty, or parsing yields null, an empty NXToyBanner is used
		// so later field reads do not fail.
		if( endingBanner == null ) {
			endingBanner = new NXToyBanner();
		}
	}
}
