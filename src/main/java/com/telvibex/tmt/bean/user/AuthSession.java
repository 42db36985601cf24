package com.telvibex.tmt.bean.user;

/**
 * The login answer: the user's session token, when it expires (milliseconds) and the user.
 */
public class AuthSession {

    private String authToken;
    private long expirationDate;
    private UserModel user;

    public AuthSession() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
