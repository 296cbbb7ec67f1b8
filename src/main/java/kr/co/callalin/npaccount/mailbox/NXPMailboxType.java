/*
 * Mailbox kinds that Gson writes and reads as "0", "1" and "2".
 */
package kr.co.callalin.npaccount.mailbox;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.util.NXStringUtil;

/**
 * 메일박스 종류
 * Mailbox Type
 */
public enum NXPMailboxType {

    @SerializedName("0")
    ACCOUNT, // 0 : 계정, Account
    @SerializedName("1")
    CHARACTER, // 1 : 캐릭터, Character
    @SerializedName("2")
    NOTE; // 2 : 쪽지함, Note

    /**
     * Matches the exact, case-sensitive constant name, not the serialized code. "NOTE" gives NOTE,
     * while "2" or "note" gives null.
     */
    public static NXPMailboxType valueOrNullOf(String value) {
        if (NXStringUtil.isNull(value)) {
            return null;
        }

        for (NXPMailboxType type : NXPMailboxType.values()) {
            if (value.equals(type.name())) {
                return type;
            }
        }

        return null;
    }
}
