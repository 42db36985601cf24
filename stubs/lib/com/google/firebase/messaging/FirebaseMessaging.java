// Stand-in for com.google.firebase.messaging.FirebaseMessaging (the old Firebase 11.x API this code
// uses is not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Topic subscriptions of this app instance, kept in memory. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to the topic; null or empty names are ignored. */
    public synchronized void subscribeToTopic(String topic) {
        if (topic != null && topic.length() > 0) {
            topics.add(topic);
        }
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The subscribed topics in subscription order. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }
}
