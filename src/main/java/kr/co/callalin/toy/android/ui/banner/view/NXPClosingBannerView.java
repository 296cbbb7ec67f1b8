package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The ending banner's screen: the banner image (the default one when there is none or it fails to load), the
 * banner's own button, the quit button and the close button.
 */
public class NXPClosingBannerView extends NXPRelativeLayout implements ImageLoadingListener {

    private ImageView bannerImageView;
    private Button customButton;
    private Button exitButton;
    private View closeButton;

    public NXPClosingBannerView(Context context) {
        super(context);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPClosingBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        bannerImageView = findViewById(R.id.closing_banner_image_view);
        customButton = findViewById(R.id.closing_banner_custom_button);
        exitButton = findViewById(R.id.closing_banner_exit_button);
        closeButton = findViewById(R.id.closing_banner_close_button);
    }

    public void setOnCloseButtonClickListener(NXClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnClosingBannerClickListener(NXClickListener listener) {
        bannerImageView.setOnClickListener(listener);
    }

    public void setDefaultClosingBannerImage() {
        bannerImageView.setImageResource(R.drawable.closing_banner_default_image);
    }

    public void setCustomButton(String text, NXClickListener listener) {
        customButton.setText(text);
        customButton.setOnClickListener(listener);
        customButton.setVisibility(View.VISIBLE);
    }

    public void setExitButton(String text, NXClickListener listener) {
        exitButton.setText(text);
        exitButton.setOnClickListener(listener);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        setDefaultClosingBannerImage();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        bannerImageView.setImageBitmap(loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        setDefaultClosingBannerImage();
    }
}
