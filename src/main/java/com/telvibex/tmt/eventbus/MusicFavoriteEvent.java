/*
 * Pairs a music id with its new favorite state, both stored unchanged.
 */
package com.telvibex.tmt.eventbus;

public class MusicFavoriteEvent {

    public String musicId;
    public boolean favorite;

    public MusicFavoriteEvent(String musicId, boolean favorite) {
        this.musicId = musicId;
        this.favorite = favorite;
    }
}
