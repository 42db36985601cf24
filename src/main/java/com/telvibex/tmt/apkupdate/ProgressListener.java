package com.telvibex.tmt.apkupdate;

/**
 * totalBytes is -1 when the body length is unknown, so check it before dividing.
 */
public interface ProgressListener {
    /**
     * @param currentBytes  当前读取字节数
     * @param totalBytes    总字节数
     * @param done          是否读取完成
     */
    void onProgress(long currentBytes, long totalBytes, boolean done);
}
