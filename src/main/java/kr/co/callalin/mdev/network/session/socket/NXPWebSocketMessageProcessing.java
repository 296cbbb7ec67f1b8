/*
 * Treats a message as a server acknowledgement when it parses as a JSON object whose type field is
 * LINK_ACK or UNLINK_ACK; text that does not parse is never one.
 */
package kr.co.callalin.mdev.network.session.socket;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPWebSocketMessageProcessing implements NXPWebSocketMessagePostProcessingInterface {
    @Override
    public boolean isServerAck(String msg) {
        JSONObject json = null;
        try {
            json = new JSONObject(msg);
        } catch (JSONException e) {
            return false;
        }
        // optString returns an empty string rather than null when type is missing, so the equals
        // calls never see null.
        String msgType = json.optString("type");

        return msgType.equals("LINK_ACK") || msgType.equals("UNLINK_ACK");
    }
}
