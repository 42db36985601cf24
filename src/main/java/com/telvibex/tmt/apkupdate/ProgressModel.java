/*
 * Plain holder for one progress reading: bytes handled so far, the total expected, and whether the
 * transfer has finished, matching the three arguments of ProgressListener.onProgress. Every field
 * can be changed through its setter, and the class implements Serializable, so a snapshot can be
 * built once and then updated or serialized as a whole.
 */
package com.telvibex.tmt.apkupdate;

import java.io.Serializable;

public class ProgressModel implements Serializable {
    private long currentBytes;  // 当前读取字节数
    private long contentLength; // 总字节数
    private boolean done;

    public ProgressModel(long currentBytes, long contentLength, boolean done) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.done = done;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public String toString() {
        return "ProgressModel{" +
                "currentBytes=" + currentBytes +
                ", contentLength=" + contentLength +
                ", done=" + done +
                '}';
    }
}
