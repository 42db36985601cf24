/*
 * Carries a music path and an integer start time, both stored as given.
 */
package com.telvibex.tmt.eventbus;

public class MusicPlayEvent {

    public String musicPath;
    public int startTime;

    public MusicPlayEvent(String musicPath, int startTime) {
        this.musicPath = musicPath;
        this.startTime = startTime;
    }
}
