package kr.co.callalin.npaccount.push;

/**
 * What the push setting screen shows: its title and the labels of its switches (empty: the switch is not shown).
 */
public class NXPPushMenuOption {
    private String title = "";
    private String pushLabelName = "";
    private String smsLabelName = "";
    private String emailLabelName = "";
    private String nightPushLabelName = "";

    public NXPPushMenuOption() {
    }

    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName) {
        this.title = title;
        this.pushLabelName = pushLabelName;
        this.smsLabelName = smsLabelName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPushLabelName() {
        return pushLabelName;
    }

    public void setPushLabelName(String pushLabelName) {
        this.pushLabelName = pushLabelName;
    }

    public String getSmsLabelName() {
        return smsLabelName;
    }

    public void setSmsLabelName(String smsLabelName) {
        this.smsLabelName = smsLabelName;
    }

    public String getEmailLabelName() {
        return emailLabelName;
    }

    public void setEmailLabelName(String emailLabelName) {
        this.emailLabelName = emailLabelName;
    }

    public String getNightPushLabelName() {
        return nightPushLabelName;
    }

    public void setNightPushLabelName(String nightPushLabelName) {
        this.nightPushLabelName = nightPushLabelName;
    }
}
