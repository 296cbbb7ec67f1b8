package kr.co.callalin.npaccount.push;

/**
 * One push agreement: its key on the push server ("1" ad push, "2" night ad push, or a game's push kind), whether
 * the user agreed, and its name.
 */
public class NXPPushPolicy {
    private String key;
    private boolean enabled;
    private String name;

    public NXPPushPolicy(String key, boolean enabled, String name) {
        this.key = key;
        this.enabled = enabled;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }
}
