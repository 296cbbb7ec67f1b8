package kr.co.callalin.npaccount.listener;

public interface NPBannerClickListener {
    void onClickBanner(String meta);
}
