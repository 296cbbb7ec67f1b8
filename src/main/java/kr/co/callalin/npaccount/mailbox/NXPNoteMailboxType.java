/*
 * Note mailbox kinds that Gson writes and reads as "0" and "1". There is no NOTE constant.
 */
package kr.co.callalin.npaccount.mailbox;

import com.google.gson.annotations.SerializedName;

public enum NXPNoteMailboxType {

    @SerializedName("0")
    ACCOUNT, // 0 : 계정, Account
    @SerializedName("1")
    CHARACTER // 1 : 캐릭터, Character
}
