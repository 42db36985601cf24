package com.telvibex.tmt.shortvideo.gallery;

import java.io.Serializable;

/**
 * A picture or video of the device gallery, with its selection state in the picker grid.
 * Durations are in milliseconds (0 for pictures); the date token is the file's date in seconds,
 * used to sort newest first.
 */
public class TCGalleryFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private long duration;
    private long dateToken;
    private boolean selected;
    /** 1-based order in a multiple pick; 0 when not picked. */
    private int selectIndex;
    /** Adapter position of a picked cell; -1 when not picked. */
    private int selectPosition = -1;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateToken() {
        return dateToken;
    }

    public void setDateToken(long dateToken) {
        this.dateToken = dateToken;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public String toString() {
        return "TCGalleryFileInfo{" + filePath + ", duration=" + duration + ", date=" + dateToken + "}";
    }
}
