/*
 * A clickable banner cell that shows one community banner image, picking the horizontal or
 * vertical image URL by orientation and loading it with Universal Image Loader. Clicks go to a
 * listener set by the owner, which receives the banner last given to setBanner.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

public class NXPCommunityBannerItem extends NXPConstraintLayout {

    public interface OnClickBannerListener {

        void onClickBanner(NXToyCommunityBanner banner);

    }

    private ImageView bannerImageView;

    private OnClickBannerListener onClickBannerListener;

    private NXToyCommunityBanner banner;

    public NXPCommunityBannerItem(Context context) {
        super(context);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityBannerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        bannerImageView = findViewById(R.id.banner_image_view);

        // The click is routed through NXClickListener's onSwallowClick; the callback gets the
        // current banner, which is null until setBanner is called.
        setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                notifyOnClickBanner();
            }
        });
    }

    public void setOnClickBannerListener(OnClickBannerListener onClickBannerListener) {
        this.onClickBannerListener = onClickBannerListener;
    }

    private void notifyOnClickBanner() {
        if (onClickBannerListener == null) {
            return;
        }
        onClickBannerListener.onClickBanner(banner);
    }

    public void setBanner(NXToyCommunityBanner banner, int orientation) {
        this.banner = banner;
        this.displayBanner(orientation);
    }
    public NXToyCommunityBanner getBanner() { return this.banner; }

    /**
     * Does nothing until initView has found the image view and a banner has been set.
     */
    private void displayBanner(int orientation) {
        if (bannerImageView == null) {
            return;
        }
        if (banner == null) {
            return;
        }

        String imageUrl;

        // Only landscape uses the horizontal image; portrait and undefined (0) both use the
        // vertical one.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageUrl = banner.horizontalImageUrl;
        }
        else {
            imageUrl = banner.verticalImageUrl;
        }


        // A missing URL clears the image so a reused cell does not keep a previous banner's
        // picture.
        if (NXStringUtil.isNull(imageUrl)) {
            bannerImageView.setImageDrawable(null);
            return;
        }

        ensureInitImageLoader();

        ImageLoader.getInstance().displayImage(imageUrl, bannerImageView);
    }

    /**
     * Initialises the process-wide ImageLoader singleton once, with disc caching on by default;
     * later calls from any cell skip this step because isInited() is already true.
     */
    private void ensureInitImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();

        if (imageLoader.isInited() == false) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
            imageLoader.init(config);
        }
    }
}
