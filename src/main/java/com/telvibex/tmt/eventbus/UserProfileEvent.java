/*
 * Bundles a gender flag, a birthday held as a long and a signature string, all stored unchanged.
 */
package com.telvibex.tmt.eventbus;

public class UserProfileEvent {
    public boolean gender;
    public long birthday;
    public String signature;

    public UserProfileEvent(boolean gender, long birthday, String signature) {
        this.gender = gender;
        this.birthday = birthday;
        this.signature = signature;
    }
}
