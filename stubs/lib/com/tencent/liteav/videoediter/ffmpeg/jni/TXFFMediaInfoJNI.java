// Stand-in for the Tencent LiteAV SDK's com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI (the SDK is
// not served by any registry). Written from this project's callers; not the SDK's source. The SDK reads the
// file with its own FFmpeg build; this plain Java version asks the platform (MediaMetadataRetriever for the
// container, MediaExtractor for the track formats).
package com.tencent.liteav.videoediter.ffmpeg.jni;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class TXFFMediaInfoJNI {
    private static final String TAG = "TXFFMediaInfoJNI";

    private TXFFMediaInfoJNI() {
    }

    /**
     * Returns null for a null path, a missing file or a file the platform cannot open as media. Otherwise the
     * size and bitrate come from the container, fps, sample rate and the per-track durations from the track
     * formats; a track without its own duration takes the container's.
     */
    public static FFMediaInfo getMediaInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        FFMediaInfo info = new FFMediaInfo();
        long containerDuration;
        boolean hasVideo;
        boolean hasAudio;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            containerDuration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.videoBitrate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            hasVideo = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))
                    || info.width > 0;
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            Log.e(TAG, "getMediaInfo: can't open " + path + ": " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException from API 29 on; nothing is left to clean up
            }
        }
        readTracks(path, info);
        if (info.videoDuration == 0 && hasVideo) {
            info.videoDuration = containerDuration;
        }
        if (info.audioDuration == 0 && hasAudio) {
            info.audioDuration = containerDuration;
        }
        return info;
    }

    private static void readTracks(String path, FFMediaInfo info) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                long durationMs = format.containsKey(MediaFormat.KEY_DURATION)
                        ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
                if (mime != null && mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        info.fps = number(format, MediaFormat.KEY_FRAME_RATE);
                    }
                    info.videoDuration = Math.max(info.videoDuration, durationMs);
                } else if (mime != null && mime.startsWith("audio/")) {
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        info.sampleRate = (int) number(format, MediaFormat.KEY_SAMPLE_RATE);
                    }
                    info.audioDuration = Math.max(info.audioDuration, durationMs);
                }
            }
        } catch (Exception e) {
            // the container values read above are kept
            Log.e(TAG, "readTracks: " + path + ": " + e);
        } finally {
            extractor.release();
        }
    }

    // Frame rate and sample rate are stored as int by most extractors and as float by some.
    private static float number(MediaFormat format, String key) {
        try {
            return format.getInteger(key);
        } catch (ClassCastException e) {
            return format.getFloat(key);
        }
    }

    /** A metadata value as a number; 0 when it is missing or not a whole number. */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
