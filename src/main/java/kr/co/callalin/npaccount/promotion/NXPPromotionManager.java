package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import kr.co.callalin.npaccount.promotion.request.NXToyGetPromotionRequest;
import kr.co.callalin.npaccount.promotion.result.NXToyPromotionResult;
import kr.co.callalin.toy.android.ui.banner.NPPromotionDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The promotions of the service's ad placements: getPromotion answers the placement's promotion (from the server,
 * or the one kept from last time when the cache is allowed); showPromotion shows its image, and answers when the
 * screen closes. A placement without a promotion answers PROMOTION_DATA_EMPTY, an image that can't be loaded
 * PROMOTION_IMAGE_LOAD_FAIL.
 */
public class NXPPromotionManager {

    private static final NXPPromotionManager instance = new NXPPromotionManager();

    private NXPPromotionManager() {
    }

    public static NXPPromotionManager getInstance() {
        return instance;
    }

    public void getPromotion(final Activity activity, final String adPlacementId, boolean allowCache, final NPListener listener) {
        final NPPromotionPrefCtl prefCtl = NPPromotionPrefCtl.getInstance(activity);
        String cached = allowCache ? prefCtl.getPromotion(adPlacementId) : null;
        if (NXStringUtil.isNotNull(cached)) {
            NXToyPromotionResult result = NXJsonUtil.fromObject(cached, NXToyPromotionResult.class);
            result.requestTag = NXToyRequestTag.GetPromotion.getValue();
            listener.onResult(result);
            return;
        }

        NXToyRequestPostman.getInstance().postRequest(new NXToyGetPromotionRequest(adPlacementId), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyPromotionResult promotionResult = (NXToyPromotionResult) result;
                    if (NXStringUtil.isNull(promotionResult.result.promotionId) || NXStringUtil.isNull(promotionResult.result.imgURL)) {
                        result = new NXToyResult(NXToyErrorCode.PROMOTION_DATA_EMPTY.getCode(), "no promotion in the placement " + adPlacementId);
                    } else {
                        prefCtl.setPromotion(adPlacementId, NXJsonUtil.toJsonString(promotionResult));
                    }
                }
                result.requestTag = NXToyRequestTag.GetPromotion.getValue();
                listener.onResult(result);
            }
        });
    }

    public void showPromotion(final Activity activity, String adPlacementId, final boolean isFullSizeImage, final NPListener listener) {
        getPromotion(activity, adPlacementId, true, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    result.requestTag = NXToyRequestTag.ShowPromotion.getValue();
                    listener.onResult(result);
                    return;
                }
                final NXToyPromotionResult promotion = (NXToyPromotionResult) result;
                loadImage(activity, promotion.result.imgURL, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        promotion.requestTag = NXToyRequestTag.ShowPromotion.getValue();
                        NPPromotionDialog dialog = NPPromotionDialog.newInstance(activity, promotion.result.landURL, isFullSizeImage);
                        dialog.setPromotionImage(loadedImage);
                        dialog.setResultListener(listener, promotion);
                        dialog.showDialog(activity, NPPromotionDialog.TAG);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToyLog.d("promotion image failed. url:" + imageUri + ", reason:" + (failReason == null ? null : failReason.getType()));
                        listener.onResult(new NXToyResult(NXToyErrorCode.PROMOTION_IMAGE_LOAD_FAIL.getCode(), "cannot load the promotion image", imageUri,
                                NXToyRequestTag.ShowPromotion.getValue()));
                    }
                });
            }
        });
    }

    private static void loadImage(Activity activity, String imageUrl, SimpleImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
            imageLoader.init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).defaultDisplayImageOptions(options).build());
        }
        imageLoader.loadImage(imageUrl, listener);
    }
}
