// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (the old Firebase 11.x API
// this code uses is not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives push messages. Starting the service with action {@link #ACTION_MESSAGING_EVENT} turns
 * the intent's extras into a RemoteMessage (extras "from", "gcm.notification.title",
 * "gcm.notification.body"; "google.message_id" is dropped; every other String extra is data) and calls
 * {@link #onMessageReceived(RemoteMessage)}; action {@link #ACTION_DELETED_MESSAGES} calls
 * {@link #onDeletedMessages()}. Tests may also call the hooks directly.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_DELETED_MESSAGES = "com.google.firebase.messaging.DELETED_MESSAGES";

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_MESSAGE_ID = "google.message_id";
    private static final String EXTRA_TITLE = "gcm.notification.title";
    private static final String EXTRA_BODY = "gcm.notification.body";

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the server dropped pending messages. */
    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(toMessage(intent.getExtras()));
            } else if (ACTION_DELETED_MESSAGES.equals(intent.getAction())) {
                onDeletedMessages();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static RemoteMessage toMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String from = null, title = null, body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (!(v instanceof String)) continue;
                String s = (String) v;
                if (EXTRA_FROM.equals(key)) from = s;
                else if (EXTRA_TITLE.equals(key)) title = s;
                else if (EXTRA_BODY.equals(key)) body = s;
                else if (!EXTRA_MESSAGE_ID.equals(key)) data.put(key, s);
            }
        }
        RemoteMessage.Notification n = (title != null || body != null) ? new RemoteMessage.Notification(title, body) : null;
        return new RemoteMessage(from, data, n);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
