/*
 * Holds the name from the account mailbox settings; toString renders the object as JSON through
 * NXJsonUtil.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.util.NXJsonUtil;

public class NXToyMailboxAccountSettingInfo {

    public final String name;

    public NXToyMailboxAccountSettingInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
