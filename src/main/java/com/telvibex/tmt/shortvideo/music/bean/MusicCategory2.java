package com.telvibex.tmt.shortvideo.music.bean;

/**
 * The recommended music categories (recommendMusicCategoryUrl): {"content": [{id, name}]}.
 */
public class MusicCategory2 extends MusicCategoryResult {

    public MusicCategory2() {
    }
}
