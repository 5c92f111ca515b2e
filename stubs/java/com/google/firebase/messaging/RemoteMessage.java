// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message with a data payload, made from a Map
// so that a test can deliver one.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<String, String>(data);
    }

    /** No sender: the message is delivered locally. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }
}
