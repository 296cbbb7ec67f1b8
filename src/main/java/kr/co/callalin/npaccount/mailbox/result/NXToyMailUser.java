/*
 * Describes the recipient of a mail as a string npsn and a character id. Both are empty strings
 * when it is built with no arguments or from JSON that lacks those keys.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONObject;

public class NXToyMailUser {

    public final String npsn;
    public final String characterId;

    public NXToyMailUser() {
        this.npsn = "";
        this.characterId = "";
    }

    public NXToyMailUser(JSONObject json) {
        this.npsn = json.optString("npsn");
        this.characterId = json.optString("characterId");
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
