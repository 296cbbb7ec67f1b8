/*
 * Immutable pair of a message type and its payload string, both set once at construction.
 */
package kr.co.callalin.mdev.network.session.socket.model;

public class NXPSessionMessage {
    public final String type;
    public final String payload;

    public NXPSessionMessage(String type, String payloadJSON)
    {
        this.type = type;
        this.payload = payloadJSON;
    }
}
