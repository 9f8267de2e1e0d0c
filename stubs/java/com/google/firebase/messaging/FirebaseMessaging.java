// Stand-in for Firebase Cloud Messaging (no registry here serves it): keeps the set of subscribed topics.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new TreeSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * The real method returns a Task; this returns void.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }
}
