package kr.co.callalin.npaccount.push.interfaces;

import android.app.Activity;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push setting screen of one push version.
 */
public interface NXPPushMenu {
    void showMenu(Activity activity, NXPPushSetting pushSetting, NXPPushMenuOption option, NPListener listener);
}
