package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

/**
 * The starting banner's screen: the banner's page in a web view, its "work on" button, the "don't show today" box
 * and the close button. A link of the page (linkStatus 1) or the button (linkStatus 0) is a click on the banner
 * of the current key.
 */
public class NXPBannerView extends NXPRelativeLayout implements NXPWebViewClientInterface {

    public interface NXPBannerClickListener {
        void onClick(int key, int linkStatus);
    }

    public interface NXPBannerCheckBoxChangeListener {
        void onChangeCheckBox(boolean isChecked);
    }

    private static final int LINK_STATUS_BUTTON = 0;
    private static final int LINK_STATUS_IMAGE = 1;

    private FrameLayout webViewContainer;
    private WebView bannerWebView;
    private Button workOnButton;
    private CheckBox dontShowTodayCheckBox;
    private View closeButton;
    private ProgressBar progressBar;

    private int bannerKey = -1;
    private NXPBannerClickListener bannerClickListener;
    private NXPBannerCheckBoxChangeListener checkBoxChangeListener;

    public NXPBannerView(Context context) {
        super(context);
    }

    public NXPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        webViewContainer = findViewById(R.id.banner_web_view_container);
        workOnButton = findViewById(R.id.banner_work_on_button);
        dontShowTodayCheckBox = findViewById(R.id.banner_dont_show_today_check_box);
        closeButton = findViewById(R.id.banner_close_button);
        progressBar = findViewById(R.id.banner_progress_bar);

        workOnButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                notifyBannerClick(LINK_STATUS_BUTTON);
            }
        });
        dontShowTodayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBoxChangeListener != null) {
                    checkBoxChangeListener.onChangeCheckBox(isChecked);
                }
            }
        });
    }

    private void notifyBannerClick(int linkStatus) {
        if (bannerClickListener != null) {
            bannerClickListener.onClick(bannerKey, linkStatus);
        }
    }

    public void setOnCloseButtonClickListener(NXClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnBannerClickListener(NXPBannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    public void setOnCheckBoxChangeListener(NXPBannerCheckBoxChangeListener listener) {
        this.checkBoxChangeListener = listener;
    }

    public void setCheckBoxButtonText(String text) {
        dontShowTodayCheckBox.setText(text);
    }

    public void addBannerWebView(WebView webView) {
        bannerWebView = webView;
        webViewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView removeBannerWebView() {
        WebView webView = bannerWebView;
        if (webView != null) {
            webViewContainer.removeView(webView);
        }
        bannerWebView = null;
        return webView;
    }

    public void setWorkOnButtonVisibility(int visibility) {
        workOnButton.setVisibility(visibility);
    }

    public void setWorkOnButtonText(String text) {
        workOnButton.setText(text);
    }

    public void setChecked(boolean checked) {
        dontShowTodayCheckBox.setChecked(checked);
    }

    public boolean isCheckedDontShowToday() {
        return dontShowTodayCheckBox.isChecked();
    }

    public void setBannerKey(int key) {
        this.bannerKey = key;
    }

    /** Shows the page of the banner of the key. */
    public void loadUrl(String url, int key) {
        setBannerKey(key);
        if (bannerWebView != null) {
            bannerWebView.loadUrl(url);
        }
    }

    /** The views whose state outlives a rebuild of the screen (rotation). */
    public List<Integer> getBackupResouceIdList() {
        return Arrays.asList(R.id.banner_work_on_button, R.id.banner_dont_show_today_check_box);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }

    /** A link of the banner's page is a click on the banner image. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        notifyBannerClick(LINK_STATUS_IMAGE);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToyLog.d("banner page failed. errorCode:" + errorCode + ", description:" + description + ", url:" + failingUrl);
        progressBar.setVisibility(View.GONE);
    }
}
