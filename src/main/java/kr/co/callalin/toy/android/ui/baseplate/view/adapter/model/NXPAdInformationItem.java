package kr.co.callalin.toy.android.ui.baseplate.view.adapter.model;

import kr.co.callalin.npaccount.push.NXPPushPolicy;

/**
 * A switch of the push setting screen: the push policy it stands for (its name is the switch's title, its agreement
 * the switch's state), and whether the switch can be used.
 */
public class NXPAdInformationItem {
    private final NXPPushPolicy policy;
    private boolean enabled = true;

    public NXPAdInformationItem(NXPPushPolicy policy) {
        this.policy = policy;
    }

    public String getKey() {
        return policy.getKey();
    }

    public String getTitle() {
        return policy.getName();
    }

    public boolean isChecked() {
        return policy.isEnabled();
    }

    public void setChecked(boolean checked) {
        policy.setEnabled(checked);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public NXPPushPolicy toPolicy() {
        return new NXPPushPolicy(getKey(), isChecked(), getTitle());
    }
}
