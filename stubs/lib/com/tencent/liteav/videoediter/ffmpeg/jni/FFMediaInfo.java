// Stand-in for the Tencent LiteAV SDK's com.tencent.liteav.videoediter.ffmpeg.jni.FFMediaInfo (the SDK is not
// served by any registry). Written from this project's callers; not the SDK's source.
package com.tencent.liteav.videoediter.ffmpeg.jni;

/**
 * Media facts of one file, filled by {@link TXFFMediaInfoJNI#getMediaInfo(String)}. A value the file does not
 * carry stays 0.
 */
public class FFMediaInfo {
    public int width;
    public int height;
    /** frames per second of the video track */
    public float fps;
    /** bits per second */
    public long videoBitrate;
    /** milliseconds */
    public long videoDuration;
    /** milliseconds */
    public long audioDuration;
    /** Hz of the audio track */
    public int sampleRate;

    @Override
    public String toString() {
        return "FFMediaInfo{width=" + width + ", height=" + height + ", fps=" + fps
                + ", videoBitrate=" + videoBitrate + ", videoDuration=" + videoDuration
                + ", audioDuration=" + audioDuration + ", sampleRate=" + sampleRate + "}";
    }
}
