/*
 * Strategy that decides whether a raw socket message is a server acknowledgement.
 */
package kr.co.callalin.mdev.network.session.socket;

public interface NXPWebSocketMessagePostProcessingInterface {
    boolean isServerAck(String msg);
}
