package com.telvibex.tmt.shortvideo.edit.paster.bean;

import com.telvibex.tmt.download.model.DownloadInfo;

/**
 * A sticker (paster): static or animated, told by resourceType (the RESOURCE_TYPE_* values of
 * TSPasterOperationView). filePath is the server url of its zip, md5/size check the download,
 * icon is its preview image and path the unpacked folder on the device once downloaded.
 * downloadInfo is the running download of the sticker list and is not serialized.
 */
public class PasterInfo {

    private String id;
    private String name;
    private String icon;
    private String path;
    private String filePath;
    private String md5;
    private long size;
    private String resourceType;
    public transient DownloadInfo downloadInfo;

    public PasterInfo() {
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
