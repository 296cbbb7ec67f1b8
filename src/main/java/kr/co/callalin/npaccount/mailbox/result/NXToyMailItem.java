/*
 * One item attached to a mail. When built from JSON, absent keys become empty strings and a count
 * of 0; otherwise each value is stored exactly as passed.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONObject;

public class NXToyMailItem {
    public final String icon;
    public final String code;
    public final String name;
    public final int count;

    public NXToyMailItem(JSONObject json) {
        icon = json.optString("icon");
        code = json.optString("code");
        name = json.optString("name");
        count = json.optInt("count");
    }

    /**
     * This constructor applies no defaults, so null strings are kept as they are.
     */
    public NXToyMailItem(String icon, String code, String name, int count) {
        this.icon = icon;
        this.code = code;
        this.name = name;
        this.count = count;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
