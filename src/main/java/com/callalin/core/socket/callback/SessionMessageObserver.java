package com.callalin.core.socket.callback;

/**
 * Receives each message of the session socket, as its JSON text.
 */
public interface SessionMessageObserver {

    void onMessage(String message);
}
