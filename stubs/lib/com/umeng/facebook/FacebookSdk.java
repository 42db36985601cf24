// Stand-in for com.umeng.facebook.FacebookSdk, the Facebook SDK bundled with Umeng Share
// (not served by any registry). Written from this project's callers; not the SDK's source.
package com.umeng.facebook;

import android.content.Context;

/** Remembers the application context once the app has initialised the SDK. */
public class FacebookSdk {
    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        if (context != null && applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
