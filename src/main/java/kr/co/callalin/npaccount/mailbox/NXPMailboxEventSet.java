package kr.co.callalin.npaccount.mailbox;

import com.callalin.core.util.NXJsonUtil;

import java.util.Arrays;

/**
 * Immutable flags. equals compares all three, which the poller relies on to skip a repeated set.
 */
public class NXPMailboxEventSet {
    /**
     * 계정 메일함에 새로운 알림이 있는지 유무
     * */
    public final boolean account;

    /**
     * 캐릭터 메일함에 새로운 알림이 있는지 유무
     * */
    public final boolean character;

    /**
     * 쪽지함에 새로운 알림이 있는지 유무
     * */
    public final boolean note;

    public NXPMailboxEventSet(boolean account, boolean character, boolean note){
        this.account = account;
        this.character = character;
        this.note = note;
    }

    /**
     * 3개 메일함중 하나라도 새알림이 있으면 true를 반환한다.
     * @return true 알림이 있음.
     * */
    public boolean hasNewEvent() {
        return account || character || note;
    }

    @Override
    public int hashCode() {
        // Hash over the same three flags equals uses, keeping the two consistent.
        return Arrays.hashCode(new Boolean[]{account, character, note});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof NXPMailboxEventSet))
            return false;

        NXPMailboxEventSet eventSet = (NXPMailboxEventSet) obj;
        return this.account == eventSet.account && this.character == eventSet.character && this.note == eventSet.note;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
