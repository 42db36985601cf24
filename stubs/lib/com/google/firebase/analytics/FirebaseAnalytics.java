// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (the old Firebase 11.x API this code
// uses is not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Takes logged events and drops them: nothing is uploaded or kept.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static volatile FirebaseAnalytics instance;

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

    /** Drops the event; a null or empty name is also logged as a warning. */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.length() == 0) {
            Log.w(TAG, "event without a name dropped");
        }
    }
}
