/*
 * Pairs a user id with an integer attention status; both are stored as given.
 */
package com.telvibex.tmt.eventbus;

public class AttentionStatusEvent {

    public String userId;
    public int attentionStatus;

    public AttentionStatusEvent(String userId, int attentionStatus) {
        this.userId = userId;
        this.attentionStatus = attentionStatus;
    }
}
