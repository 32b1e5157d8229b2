// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: the data
// and notification body of a message delivered to FirebaseMessagingService as Intent extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            if (!key.startsWith(NOTIFICATION_PREFIX)) {
                data.put(key, extras.getString(key));
            }
        }
        String body = extras.getString(NOTIFICATION_PREFIX + "body");
        // A message without a notification body is a data-only message.
        notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
