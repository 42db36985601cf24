package com.telvibex.tmt.download.model;

import com.telvibex.tmt.download.UserTagDownloadListener;

/**
 * One download: the url, the final path, the temp file the bytes go to first, an optional
 * directory the finished file is unzipped into, and the expected md5 and size. The id is the
 * url's hashCode, so a download can be found again by DownloadManager.getDownloadById.
 * Status and progress are written by the DownloadManager's worker thread and read by the
 * listener on the main thread.
 */
public class DownloadInfo {

    /** Built, never queued. */
    public static final int STATUS_NONE = 0;
    /** Taken by the worker, connecting. */
    public static final int STATUS_PREPARE_DOWNLOAD = 1;
    /** Bytes are arriving; getProgress() of getSize() bytes are written. */
    public static final int STATUS_DOWNLOADING = 2;
    /** Queued behind another download. */
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_PAUSED = 4;
    /** The file is at getPath() (and unzipped into getUnzipPath() when one is set). */
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_REMOVED = 7;

    private int id;
    private String url;
    private String path;
    private String tempPath;
    private String unzipPath;
    private String md5;
    private long size;
    private volatile long progress;
    private volatile int status = STATUS_NONE;
    private volatile UserTagDownloadListener downloadListener;

    private DownloadInfo() {
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /**
     * The file the bytes are written to before the checks; null means getPath() + ".tmp".
     */
    public String getTempPath() {
        return tempPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * Expected size in bytes. The manager replaces it with the server's length once known.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Bytes written so far.
     */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserTagDownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * Replaces the listener; null stops the callbacks. Only one listener is kept.
     */
    public void setDownloadListener(UserTagDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public static class Builder {
        /** Set by Builder(DownloadInfo): build() then updates that same record. */
        private final DownloadInfo target;
        private String url;
        private String path;
        private String tempPath;
        private String unzipPath;
        private String md5;
        private long size;

        public Builder() {
            target = null;
        }

        /**
         * Starts from an existing record. build() writes the new values into that record and
         * returns it, so a download the manager already runs keeps reporting to it.
         */
        public Builder(DownloadInfo info) {
            target = info;
            if (info != null) {
                url = info.url;
                path = info.path;
                tempPath = info.tempPath;
                unzipPath = info.unzipPath;
                md5 = info.md5;
                size = info.size;
            }
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setTempPath(String tempPath) {
            this.tempPath = tempPath;
            return this;
        }

        public Builder setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
            return this;
        }

        public Builder setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public DownloadInfo build() {
            DownloadInfo info = target != null ? target : new DownloadInfo();
            info.url = url;
            info.id = url == null ? 0 : url.hashCode();
            info.path = path;
            info.tempPath = tempPath;
            info.unzipPath = unzipPath;
            info.md5 = md5;
            info.size = size;
            return info;
        }
    }
}
