// Stand-in for com.google.firebase.iid.FirebaseInstanceId (the old Firebase 11.x API this code uses
// is not served by any registry). Written from this project's callers; not the SDK's source.
package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * The push token of this app instance: a random token made on first use and then stable for the
 * process. Tests can replace it with {@link #setToken(String)}; null means "not registered yet",
 * which is what getToken() then returns.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;
    private boolean tokenSet;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, or null when a test set it to null. */
    public synchronized String getToken() {
        if (!tokenSet) {
            token = newToken();
            tokenSet = true;
        }
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
        this.tokenSet = true;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("fcm-");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
