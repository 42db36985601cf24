/*
 * Carries a list of music categories under content, which stays null until set; MusicCategory2
 * extends it for the recommended categories.
 */
package com.telvibex.tmt.shortvideo.music.bean;

import java.util.List;

/**
 * A list of music categories.
 */
public class MusicCategoryResult {

    private List<MusicCategory> content;

    public MusicCategoryResult() {
    }

    public List<MusicCategory> getContent() {
        return content;
    }

    public void setContent(List<MusicCategory> content) {
        this.content = content;
    }
}
