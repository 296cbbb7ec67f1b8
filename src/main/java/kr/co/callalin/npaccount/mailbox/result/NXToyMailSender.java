/*
 * Describes the sender of a mail with a string npsn, a name and a character id. All three are
 * empty when built with no arguments.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONObject;

public class NXToyMailSender {

    /**
     * npsn is a string here, unlike the long npsn in MailboxUser.
     */
    public final String npsn;
    public final String name;
    public final String characterId;

    public NXToyMailSender() {
        this.npsn = "";
        this.name = "";
        this.characterId = "";
    }

    public NXToyMailSender(JSONObject json) {
        npsn = json.optString("npsn");
        name = json.optString("name");
        characterId = json.optString("characterId");
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
