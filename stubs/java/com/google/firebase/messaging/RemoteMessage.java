/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (Firebase is not served by
 * any registry here). A small replacement written for this app, not the library: a data-only push message.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part: none, a data-only message. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
