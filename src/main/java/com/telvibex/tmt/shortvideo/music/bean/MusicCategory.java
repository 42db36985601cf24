package com.telvibex.tmt.shortvideo.music.bean;

/**
 * A music category: id and name from the server; coverRsid is the drawable the online tab shows
 * for it.
 */
public class MusicCategory {

    private long id;
    private String name;
    public int coverRsid;

    public MusicCategory() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
