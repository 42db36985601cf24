package com.telvibex.tmt.bean;

import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;

/**
 * The whole answer of a work click (worksClickUrl), envelope included: the fresh work in data,
 * the viewer's relation to it in other, and its music.
 */
public class WorkResultBean {

    private String code;
    private WorkModel data;
    private WorkUserState other;
    private MediaEntity music;

    public WorkResultBean() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public WorkModel getData() {
        return data;
    }

    public void setData(WorkModel data) {
        this.data = data;
    }

    public WorkUserState getOther() {
        return other;
    }

    public void setOther(WorkUserState other) {
        this.other = other;
    }

    public MediaEntity getMusic() {
        return music;
    }

    public void setMusic(MediaEntity music) {
        this.music = music;
    }

    /**
     * Whether the viewer likes the work and follows its author.
     */
    public static class WorkUserState {

        private boolean isLikes;
        private boolean isAttention;

        public WorkUserState() {
        }

        public boolean isIsLikes() {
            return isLikes;
        }

        public void setIsLikes(boolean isLikes) {
            this.isLikes = isLikes;
        }

        public boolean isIsAttention() {
            return isAttention;
        }

        public void setIsAttention(boolean isAttention) {
            this.isAttention = isAttention;
        }
    }
}
