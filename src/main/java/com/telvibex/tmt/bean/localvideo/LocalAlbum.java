package com.telvibex.tmt.bean.localvideo;

import android.graphics.Bitmap;

/**
 * A video of the local album: a draft found on the sd card, or a work being sent. Works being
 * sent are stored in the database (DBUtils.saveSendsAlbum); _id is the row key given by the
 * database on insert, and recordTime (when the recording started, milliseconds) is the key the
 * publish pipeline matches them by. status: 1 sending, -1 failed. recordVideoType 10 is a duet,
 * whose joiner* values name the joined video. createTime is "yyyy-MM-dd_HH-mm-ss".
 * coverBm (a frame read from a draft) and checked (selection on the album screen) are not stored.
 */
public class LocalAlbum {

    private long _id;
    private String accountID;
    private long recordTime;
    private int status;
    private String videoPath;
    private String cover;
    private String description;
    private float ratio;
    private int width;
    private int height;
    private String musicID;
    private int recordVideoType;
    private String joinerVideoId;
    private String joinerSourceId;
    private String joinerSourcePath;
    private String createTime;
    private transient Bitmap coverBm;
    private transient boolean checked;

    public LocalAlbum() {
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMusicID() {
        return musicID;
    }

    public void setMusicID(String musicID) {
        this.musicID = musicID;
    }

    public int getRecordVideoType() {
        return recordVideoType;
    }

    public void setRecordVideoType(int recordVideoType) {
        this.recordVideoType = recordVideoType;
    }

    public String getJoinerVideoId() {
        return joinerVideoId;
    }

    public void setJoinerVideoId(String joinerVideoId) {
        this.joinerVideoId = joinerVideoId;
    }

    public String getJoinerSourceId() {
        return joinerSourceId;
    }

    public void setJoinerSourceId(String joinerSourceId) {
        this.joinerSourceId = joinerSourceId;
    }

    public String getJoinerSourcePath() {
        return joinerSourcePath;
    }

    public void setJoinerSourcePath(String joinerSourcePath) {
        this.joinerSourcePath = joinerSourcePath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Bitmap getCoverBm() {
        return coverBm;
    }

    public void setCoverBm(Bitmap coverBm) {
        this.coverBm = coverBm;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
