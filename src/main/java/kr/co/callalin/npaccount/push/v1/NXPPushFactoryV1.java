package kr.co.callalin.npaccount.push.v1;

import kr.co.callalin.npaccount.push.interfaces.NXPPushFactory;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;

/**
 * Push version 1: registration and on/off through the Bolt API.
 */
public class NXPPushFactoryV1 implements NXPPushFactory {
    @Override
    public NXPPushService createService() {
        return new NXPPushServiceImplV1();
    }

    @Override
    public NXPPushSetting createSetting() {
        return new NXPPushSettingImplV1();
    }

    @Override
    public NXPPushMenu createMenu() {
        return new NXPPushMenuImplV1();
    }
}
