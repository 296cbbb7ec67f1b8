package kr.co.callalin.npaccount.mailbox;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.util.NXStringUtil;

public enum NXPMailboxSortType {

    @SerializedName("0")
    SEND_DATE, // 0 : 발신일, Send date
    @SerializedName("1")
    EXPIRE_DATE; // 1 : 만료일, Expire date

    /**
     * if there is enum object name 'value', return that enum object. or return null.
     * @param value The enum object name
     * @return If not exists, return null.
     */
    public static NXPMailboxSortType valueOrNullOf(String value) {
        // Matches constant names such as "EXPIRE_DATE", case-sensitively, not the serialized "1".
        // Null or unmatched input returns null.
        if (NXStringUtil.isNull(value)) {
            return null;
        }

        for (NXPMailboxSortType type : NXPMailboxSortType.values()) {
            if (value.equals(type.name())) {
                return type;
            }
        }

        return null;
    }
}
