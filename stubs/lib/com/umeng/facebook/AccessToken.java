// Stand-in for com.umeng.facebook.AccessToken, the Facebook SDK bundled with Umeng Share
// (not served by any registry). Written from this project's callers; not the SDK's source.
package com.umeng.facebook;

/**
 * The token of the signed-in Facebook account. UMShareAPI sets the current token when a sign-in
 * succeeds and clears it on deleteOauth; tests may also set it directly.
 */
public class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
