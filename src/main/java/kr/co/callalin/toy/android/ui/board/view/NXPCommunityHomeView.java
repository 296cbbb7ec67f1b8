package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;

import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * The community's home tab: the banners and threads of its two places. While paused (the dialog rebuilding its
 * views) its banner images wait.
 */
public class NXPCommunityHomeView extends NXPLinearLayout implements NXPCommunityContentView {

    private NXPCommunityBannerListView place1Banners;
    private NXPCommunityThreadListView place1Threads;
    private NXPCommunityBannerListView place2Banners;
    private NXPCommunityThreadListView place2Threads;

    public NXPCommunityHomeView(Context context) {
        super(context);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPCommunityHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        place1Banners = findViewById(R.id.place1_banner_list);
        place1Threads = findViewById(R.id.place1_thread_list);
        place2Banners = findViewById(R.id.place2_banner_list);
        place2Threads = findViewById(R.id.place2_thread_list);
    }

    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        NXToyCommunityHome home = communityInfo == null ? null : communityInfo.home;
        setPlace(home == null ? null : home.place1, place1Banners, place1Threads);
        setPlace(home == null ? null : home.place2, place2Banners, place2Threads);
    }

    private static void setPlace(NXToyCommunityHome.NXToyCommunityHomePlace place, NXPCommunityBannerListView banners, NXPCommunityThreadListView threads) {
        banners.setBanners(place == null ? null : place.banners);
        banners.setVisibility(place == null || place.banners == null || place.banners.isEmpty() ? GONE : VISIBLE);
        threads.setThreads(place == null ? null : place.threads);
        threads.setVisibility(place == null || place.threads == null || place.threads.isEmpty() ? GONE : VISIBLE);
    }

    public void setBannerListener(NXPCommunityBannerListener listener) {
        place1Banners.setBannerListener(listener);
        place2Banners.setBannerListener(listener);
    }

    public void setThreadListener(NXPCommunityThreadListener listener) {
        place1Threads.setThreadListener(listener);
        place2Threads.setThreadListener(listener);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        place1Banners.setScreenOrientation(orientation);
        place1Threads.setScreenOrientation(orientation);
        place2Banners.setScreenOrientation(orientation);
        place2Threads.setScreenOrientation(orientation);
    }

    public void resume() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().resume();
        }
    }

    public void pause() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().pause();
        }
    }
}
