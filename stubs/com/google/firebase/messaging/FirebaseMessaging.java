// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: keeps the
// set of topics this install is subscribed to.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<String>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
