package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPEndingBannerListener {
    void onBannerClick(Activity activity, String landInfo);

    void onDismissBanner();

    void onFailed(NXToyResult result);

    void onExit(Activity activity);
}
