/*
 * Receives each parsed session message that NXPWebSocket fans out to its observers.
 */
package kr.co.callalin.mdev.network.session.socket.listener;

import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

public interface NXPSessionMessageObserver {

    void onMessage(NXPSessionMessage message);
}
