/*
 * Holds one work, copies it with the copy constructor, and merges a fresher copy of the same work
 * with syncData, which reports whether anything changed. equals and hashCode both depend on id
 * alone, which keeps them consistent for hashed collections. A work with a null id equals only
 * itself and hashes to 0. Fields that syncData does not touch keep the values they had when first
 * set.
 */
package com.telvibex.tmt.bean.work;

import java.io.Serializable;

/**
 * One published video. The server fields are filled by fastjson through the setters; likeStatus
 * is local: -1 unknown (until the detail response), 0 not liked, 1 liked.
 * Two works are equal when their ids are equal, whatever subclass (feed table) they come from.
 */
public class WorkModel implements Serializable {

    /**
     * The only field identity rests on; changing it while the work sits in a HashSet or as a
     * HashMap key changes its hash, and lookups then miss it.
     */
    private String id;
    private String description;
    private String cover;
    private String videoPath;
    private String authId;
    private String authNickName;
    private String authHeadUrl;
    private String musicId;
    private float scale;
    private long views;
    private long likes;
    private long comments;
    private long createDate;
    private boolean isLikes;
    /**
     * likeStatus and isLikes are separate fields that the setters can set apart; only syncData,
     * when it takes a known status, sets isLikes from it.
     */
    private int likeStatus = -1;
    private String parentWorksId;
    private String parentWorksPath;
    private boolean canGetRedPacket;

    public WorkModel() {
    }

    /**
     * Copies all fields, likeStatus included; the result equals the source by id but is a separate
     * object, and building it from a FollowModel or other subclass gives a plain WorkModel. A null
     * work throws NullPointerException.
     */
    public WorkModel(WorkModel work) {
        id = work.id;
        description = work.description;
        cover = work.cover;
        videoPath = work.videoPath;
        authId = work.authId;
        authNickName = work.authNickName;
        authHeadUrl = work.authHeadUrl;
        musicId = work.musicId;
        scale = work.scale;
        views = work.views;
        likes = work.likes;
        comments = work.comments;
        createDate = work.createDate;
        isLikes = work.isLikes;
        likeStatus = work.likeStatus;
        parentWorksId = work.parentWorksId;
        parentWorksPath = work.parentWorksPath;
        canGetRedPacket = work.canGetRedPacket;
    }

    /**
     * Copies the counters, the like state and the texts of a newer copy of the same work. A null
     * text or an unknown like state (-1) in the newer copy keeps the current value.
     *
     * @return true when any value changed
     */
    public boolean syncData(WorkModel work) {
        if (work == null) {
            return false;
        }
        boolean changed = false;
        // Counters are taken whenever they differ, downward or to 0 as well, since a long field
        // has no null to mark a missing value.
        if (views != work.views) {
            views = work.views;
            changed = true;
        }
        if (likes != work.likes) {
            likes = work.likes;
            changed = true;
        }
        if (comments != work.comments) {
            comments = work.comments;
            changed = true;
        }
        // Example: current 1 and newer -1 skips the block; newer 0 sets likeStatus 0, isLikes
        // false and changed true; newer 1 when current is already 1 changes nothing.
        if (work.likeStatus != -1 && likeStatus != work.likeStatus) {
            likeStatus = work.likeStatus;
            isLikes = work.likeStatus == 1;
            changed = true;
        }
        // Only description, cover, authNickName and authHeadUrl are synced among the texts.
        // videoPath, authId, musicId, the parent fields, scale, createDate and canGetRedPacket are
        // never touched here.
        if (work.description != null && !work.description.equals(description)) {
            description = work.description;
            changed = true;
        }
        if (work.cover != null && !work.cover.equals(cover)) {
            cover = work.cover;
            changed = true;
        }
        if (work.authNickName != null && !work.authNickName.equals(authNickName)) {
            authNickName = work.authNickName;
            changed = true;
        }
        if (work.authHeadUrl != null && !work.authHeadUrl.equals(authHeadUrl)) {
            authHeadUrl = work.authHeadUrl;
            changed = true;
        }
        return changed;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getAuthNickName() {
        return authNickName;
    }

    public void setAuthNickName(String authNickName) {
        this.authNickName = authNickName;
    }

    public String getAuthHeadUrl() {
        return authHeadUrl;
    }

    public void setAuthHeadUrl(String authHeadUrl) {
        this.authHeadUrl = authHeadUrl;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public boolean isIsLikes() {
        return isLikes;
    }

    public void setIsLikes(boolean isLikes) {
        this.isLikes = isLikes;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getParentWorksId() {
        return parentWorksId;
    }

    public void setParentWorksId(String parentWorksId) {
        this.parentWorksId = parentWorksId;
    }

    public String getParentWorksPath() {
        return parentWorksPath;
    }

    public void setParentWorksPath(String parentWorksPath) {
        this.parentWorksPath = parentWorksPath;
    }

    public boolean isCanGetRedPacket() {
        return canGetRedPacket;
    }

    public void setCanGetRedPacket(boolean canGetRedPacket) {
        this.canGetRedPacket = canGetRedPacket;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class check lets a work from one feed subclass equal a work
        // with the same id from another; a null o fails it and returns false.
        if (!(o instanceof WorkModel)) {
            return false;
        }
        // A null id makes every comparison but the identity check above false, even against
        // another work whose id is also null. Example: a WorkModel and a FollowModel both with id
        // "5" are equal.
        return id != null && id.equals(((WorkModel) o).id);
    }

    @Override
    public int hashCode() {
        // 0 for a null id agrees with equals, since two distinct works are equal only when both
        // ids are non-null and equal.
        return id == null ? 0 : id.hashCode();
    }
}
