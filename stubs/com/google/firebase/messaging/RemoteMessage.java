package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not on Maven Central): a message with
 * its id and its data, as a run gives them.
 */
public class RemoteMessage {

    private final String messageId;
    private final Map<String, String> data;

    public RemoteMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }
}
