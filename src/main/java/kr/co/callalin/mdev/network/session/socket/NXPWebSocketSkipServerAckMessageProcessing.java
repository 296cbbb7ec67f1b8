/*
 * Strategy that never reports a server acknowledgement, whatever the message text.
 */
package kr.co.callalin.mdev.network.session.socket;

public class NXPWebSocketSkipServerAckMessageProcessing implements NXPWebSocketMessagePostProcessingInterface {
    @Override
    public boolean isServerAck(String msg) {
        return false;
    }
}
