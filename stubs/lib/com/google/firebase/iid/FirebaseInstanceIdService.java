// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (removed from Firebase long ago and
// not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told when the push token changes. Starting it with the action
 * {@link #ACTION_TOKEN_REFRESH} calls {@link #onTokenRefresh()} once; tests may also call it.
 */
public class FirebaseInstanceIdService extends Service {
    public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called after FirebaseInstanceId's token was created or replaced. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
