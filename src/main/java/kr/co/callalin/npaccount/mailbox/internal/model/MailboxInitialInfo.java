/*
 * Holds a service id and a character id in final fields; toString lists the character id first, as
 * in "characterId : c1, serviceId:7".
 */
package kr.co.callalin.npaccount.mailbox.internal.model;

public class MailboxInitialInfo {

    public final int serviceId;
    public final String characterId;

    public MailboxInitialInfo(int serviceId, String characterId) {
        this.serviceId = serviceId;
        this.characterId = characterId;
    }

    @Override
    public String toString() {
        return "characterId : " + characterId + ", serviceId:" + serviceId;
    }
}
