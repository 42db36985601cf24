// Stand-in for com.google.firebase.messaging.RemoteMessage (the old Firebase 11.x API this code
// uses is not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message: sender, id, data map and an optional notification (title/body). Built with
 * {@link Builder}, e.g. {@code new RemoteMessage.Builder("sender").addData("custom","6").build()}.
 * getData() returns the message's own (mutable) map.
 */
public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, String messageId, Map<String, String> data, Notification notification) {
        this.from = from;
        this.messageId = messageId;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The visible part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private String from;
        private String messageId;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        /** from: the sender (a topic like "/topics/news" or a sender id). */
        public Builder(String from) {
            this.from = from;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            if (values != null) {
                data.putAll(values);
            }
            return this;
        }

        public Builder clearData() {
            data.clear();
            return this;
        }

        public Builder setNotification(String title, String body) {
            this.notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, messageId, data, notification);
        }
    }
}
