/*
 * Holds a work id and a user id; the constructor takes authUserId before workId.
 */
package com.telvibex.tmt.eventbus;

public class AuthUserWorkEvent {

    public String workId;
    public String authUserId;

    public AuthUserWorkEvent(String authUserId, String workId) {
        this.workId = workId;
        this.authUserId = authUserId;
    }
}
