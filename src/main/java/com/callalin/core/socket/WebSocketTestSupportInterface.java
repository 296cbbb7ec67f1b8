package com.callalin.core.socket;

/**
 * Lets the SDK's disposal (NXPWebSocket's finalizer) close the socket and end its threads.
 */
public interface WebSocketTestSupportInterface {

    void dispose();
}
