package kr.co.callalin.npaccount.push;

import kr.co.callalin.npaccount.push.interfaces.NXPPushFactory;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;

/**
 * Push version 2: the push server's token, policy, ack and click APIs.
 */
public class NXPPushFactoryV2 implements NXPPushFactory {
    @Override
    public NXPPushService createService() {
        return new NXPPushServiceImplV2();
    }

    @Override
    public NXPPushSetting createSetting() {
        return new NXPPushSettingImplV2();
    }

    @Override
    public NXPPushMenu createMenu() {
        return new NXPPushMenuImplV2();
    }
}
