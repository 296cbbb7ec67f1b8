package kr.co.callalin.npaccount.push;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's push agreements: the platform's ad push and night ad push, and the game's push kinds.
 * The game gives and gets it as JSON.
 */
public class NXPPushPolicies {
    private NXPPushPolicy adPolicy;
    private NXPPushPolicy nightPolicy;
    private List<NXPPushPolicy> gamePolicyList = new ArrayList<>();

    public NXPPushPolicies() {
    }

    public NXPPushPolicy getAdPolicy() {
        return adPolicy;
    }

    public void setAdPolicy(NXPPushPolicy adPolicy) {
        this.adPolicy = adPolicy;
    }

    public NXPPushPolicy getNightPolicy() {
        return nightPolicy;
    }

    public void setNightPolicy(NXPPushPolicy nightPolicy) {
        this.nightPolicy = nightPolicy;
    }

    public void setEnableNightPolicy(boolean enable) {
        if (nightPolicy == null) {
            nightPolicy = new NXPPushPolicy(NXPPushSettingImplV2.KEY_NIGHT_PUSH_POLICY, enable, "");
        } else {
            nightPolicy.setEnabled(enable);
        }
    }

    /** Adds the game's push kind, or replaces the one of the same key. */
    public void putGamePolicy(NXPPushPolicy policy) {
        if (gamePolicyList == null) {
            gamePolicyList = new ArrayList<>();
        }
        for (int i = 0; i < gamePolicyList.size(); i++) {
            if (gamePolicyList.get(i).getKey().equals(policy.getKey())) {
                gamePolicyList.set(i, policy);
                return;
            }
        }
        gamePolicyList.add(policy);
    }

    public List<NXPPushPolicy> getGamePolicyList() {
        return gamePolicyList == null ? new ArrayList<NXPPushPolicy>() : gamePolicyList;
    }
}
