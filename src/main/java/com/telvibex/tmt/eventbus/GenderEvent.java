/*
 * Carries a gender as one boolean flag set in the constructor.
 */
package com.telvibex.tmt.eventbus;

public class GenderEvent {

    public boolean gender;

    public GenderEvent(boolean gender) {
        this.gender = gender;
    }
}
