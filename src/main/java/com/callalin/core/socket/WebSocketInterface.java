package com.callalin.core.socket;

import com.callalin.core.socket.callback.SessionMessageObserver;

import java.util.Map;

/**
 * The session socket as NXPWebSocket drives it: connects with the device's uuid, links the user whose npToken the
 * user info holds (none: unlinks), and hands each server message to the observers.
 */
public interface WebSocketInterface {

    void initialize(String uuid);

    void setUserInfo(Map<String, Object> userInfo);

    void registerMessageObserver(SessionMessageObserver messageObserver);

    void unregisterMessageObserver(SessionMessageObserver messageObserver);

    void setDebuggingMode(boolean debuggingMode);

    void skipServerAckProcessing(boolean shouldSkip);
}
