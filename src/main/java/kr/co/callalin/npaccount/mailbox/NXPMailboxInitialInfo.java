/*
 * Mutable holder pairing a character id with a mailbox event observer. Both fields start null and
 * are read and written only through plain getters and setters.
 */
package kr.co.callalin.npaccount.mailbox;

public class NXPMailboxInitialInfo {

    private String characterId;
    private NXPMailboxEventObserver mailboxEventObserver;

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public NXPMailboxEventObserver getMailboxEventObserver() {
        return mailboxEventObserver;
    }

    public void setMailboxEventObserver(NXPMailboxEventObserver mailboxEventObserver) {
        this.mailboxEventObserver = mailboxEventObserver;
    }

    @Override
    public String toString() {
        // Produces " characterId : <id>, mailboxEventObserver : <observer>" with a leading space.
        // Unset fields print as "null", and the observer prints through its own toString.
        StringBuilder builder = new StringBuilder();
        builder.append(" characterId :");
        builder.append(" ");
        builder.append(characterId);
        builder.append(", ");

        builder.append("mailboxEventObserver :");
        builder.append(" ");
        builder.append(mailboxEventObserver);

        return builder.toString();
    }
}
