package com.telvibex.tmt.shortvideo.music.bean;

import com.telvibex.tmt.download.model.DownloadInfo;

import java.io.Serializable;

/**
 * A piece of music: online (filePath is the server url, md5/size check the download) or local
 * (path is the file on the device, also set once an online piece is downloaded). createDate is in
 * milliseconds. fav, isPlaying and downloadInfo are used directly by the music lists;
 * isPlaying and downloadInfo are screen state and are not serialized.
 */
public class MediaEntity implements Serializable {

    private String id;
    private String name;
    private String singer;
    private String nickName;
    private String cover;
    private String filePath;
    private String md5;
    private long size;
    private String description;
    private long createDate;
    private String path;
    public boolean fav;
    public transient boolean isPlaying;
    public transient DownloadInfo downloadInfo;

    public MediaEntity() {
    }

    /**
     * Takes the server values of a fresher copy of this music. The local path is kept unless the
     * copy has one.
     */
    public void sync(MediaEntity media) {
        if (media == null) {
            return;
        }
        id = media.id;
        name = media.name;
        singer = media.singer;
        nickName = media.nickName;
        cover = media.cover;
        filePath = media.filePath;
        md5 = media.md5;
        size = media.size;
        description = media.description;
        createDate = media.createDate;
        fav = media.fav;
        if (media.path != null) {
            path = media.path;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
