package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;

/**
 * The ad information (push agreement) screen: the push setting screen with a switch for each of the game's push
 * kinds as well.
 */
public class NXPAdInformationDialog extends NXPPushSettingDialog {

    public static final String TAG = "NXPAdInformationDialog";

    public static NXPAdInformationDialog newInstance(Activity activity, NXPPushMenuOption option) {
        return withArguments(new NXPAdInformationDialog(), activity, option);
    }

    @Override
    protected boolean showsGamePolicies() {
        return true;
    }
}
