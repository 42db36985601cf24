// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (the old Firebase 11.x API this code
// uses is not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps logged events in memory (nothing is uploaded). Tests read them with
 * {@link #getLoggedEvents()} and empty the log with {@link #clearLoggedEvents()}.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static volatile FirebaseAnalytics instance;
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    /** One logged event: its name and a copy of its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;
        public final long timeMillis;

        Event(String name, Bundle params, long timeMillis) {
            this.name = name;
            this.params = params;
            this.timeMillis = timeMillis;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    /** Records the event; a null or empty name is ignored. The bundle is copied. */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.length() == 0) {
            Log.w(TAG, "event without a name dropped");
            return;
        }
        EVENTS.add(new Event(name, params == null ? new Bundle() : new Bundle(params), System.currentTimeMillis()));
    }

    public static List<Event> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearLoggedEvents() {
        EVENTS.clear();
    }
}
