package kr.co.callalin.npaccount.push.interfaces;

/**
 * Makes the push service, setting and menu of one push version.
 */
public interface NXPPushFactory {
    NXPPushService createService();

    NXPPushSetting createSetting();

    NXPPushMenu createMenu();
}
