/*
 * Holds the name and note mailbox type from the note mailbox settings. Both are stored as passed,
 * and toString renders them as JSON through NXJsonUtil.
 */
package kr.co.callalin.npaccount.mailbox.result;

import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPNoteMailboxType;

public class NXToyMailboxNoteSettingInfo {

    public final String name;
    public final NXPNoteMailboxType type;

    public NXToyMailboxNoteSettingInfo(String name, NXPNoteMailboxType type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
