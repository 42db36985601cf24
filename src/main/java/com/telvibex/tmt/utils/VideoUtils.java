/*
 * Reads video metadata and samples thumbnail frames by pairing Android's MediaMetadataRetriever
 * with the SDK's JNI media info lookup, and falls back to the JNI values when the platform leaves
 * a field empty. MediaRetrieverWrapper owns one of each retriever and needs setDataSource before
 * any getter and release when done; getDuration and getTSVideoInfo follow that order for one-shot
 * queries. ImageSampler runs that wrapper on a background thread and posts each frame, then a
 * completion, to the main thread through a weakly held listener. The remaining static methods
 * reach into TXVideoEditer and TXVideoJoiner fields by reflection and swallow every failure.
 */
package com.telvibex.tmt.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravetra.fine.utils.klog.KLog;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.videoediter.ffmpeg.jni.FFMediaInfo;
import com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoJoiner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频工具类
 */
public class VideoUtils {

    // SDK-side static setup, run before any of the JNI calls below
    static {
        com.tencent.liteav.basic.util.b.e();
    }

    /**
     * A direct JNI lookup with no caching; FFMediaRetriever treats a null result as failure.
     */
    public static FFMediaInfo getMediaInfo(String videoPath){
        return TXFFMediaInfoJNI.getMediaInfo(videoPath);
    }

    /**
     * Duration of a media file in milliseconds.
     */
    public static long getDuration(String path) {
        // The wrapper loads both the platform retriever and the JNI info, so an empty platform
        // duration still falls back to the larger JNI duration.
        MediaRetrieverWrapper reader = new MediaRetrieverWrapper();
        reader.setDataSource(path, false);
        long duration = reader.getDuration();
        reader.release();
        return duration;
    }

    /**
     * Width, height and duration are always read, with their fallbacks; the three flags only
     * control the JNI-only fields, which otherwise stay 0.
     */
    public static MediaInfoResult getTSVideoInfo(String videoPath, boolean needFPS, boolean needBitrate, boolean needSampleRate) {
        MediaInfoResult mediaInfoResult = new MediaInfoResult();
        MediaRetrieverWrapper videoInfoReader = new MediaRetrieverWrapper();
        videoInfoReader.setDataSource(videoPath, true);
        mediaInfoResult.duration = videoInfoReader.getDuration();
        mediaInfoResult.width = videoInfoReader.getVideoWidth();
        mediaInfoResult.height = videoInfoReader.getVideoHeight();
        if (needFPS) {
            mediaInfoResult.fps = videoInfoReader.getVideoFPS();
        }
        if (needBitrate) {
            // Divides by 1024 and truncates to int; for example, 2,048,000 becomes 2000.
            mediaInfoResult.bitrate = (int) (videoInfoReader.getVideoBitrate() / 1024);
        }
        if (needSampleRate) {
            mediaInfoResult.sampleRate = videoInfoReader.getSampleRate();
        }
        videoInfoReader.release();
        return mediaInfoResult;
    }

    /**
     * Filled by getTSVideoInfo; a field it was not asked to fill keeps its default of 0.
     */
    public static class MediaInfoResult {
        public int width;
        public int height;
        //帧率
        public float fps;
        //码率
        public int bitrate;
        //采样率
        public int sampleRate;
        //时长，单位ms
        public long duration;
    }

    /**
     * Duration, width and height come from the platform retriever when it returns a value and from
     * the JNI info otherwise. FPS, bitrate and sample rate come only from the JNI info, and frames
     * come only from the platform retriever.
     */
    public static class MediaRetrieverWrapper {
        private MediaMetadataRetriever metadataRetriever = null;
        private FFMediaRetriever ffMediaRetriever = null;

        public MediaRetrieverWrapper() {
            metadataRetriever = new MediaMetadataRetriever();
            ffMediaRetriever = new FFMediaRetriever();
        }

        /**
         * A platform failure is only logged, so the JNI lookup below still runs and the getters
         * can fall back to it. The JNI result code is not checked; a failed lookup just makes the
         * JNI getters return 0.
         */
        public void setDataSource(String path, boolean needTSFFMediaRetriver) {
            try {
                metadataRetriever.setDataSource(path);
            } catch (RuntimeException e) {
                TXCLog.e("MediaMetadataRetrieverW", "set data source error , path = " + path);
                e.printStackTrace();
            }
            ffMediaRetriever.setDataSource(path);
        }

        /**
         * Releases only the platform retriever, because FFMediaRetriever holds just a path and a
         * result object.
         */
        public void release() {
            try {
                metadataRetriever.release();
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        // Rethrows the given throwable unchanged without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * An empty platform value takes the larger of the JNI video and audio durations; for
         * example, video 10000 and audio 10200 give 10200. If the JNI lookup failed, the result is
         * 0. A non-numeric platform string makes parseLong throw NumberFormatException.
         */
        public long getDuration() {
            String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = 0;
            if (TextUtils.isEmpty(time)) {
                TXCLog.e("MediaMetadataRetrieverW", "getDuration error: duration is empty,use ff to get!");
                duration = getVideoDuration() > getAudioDuration() ? getVideoDuration() : getAudioDuration();
            } else {
                duration = Long.parseLong(time);
            }
            return duration;
        }

        public long getAudioDuration() {
            return ffMediaRetriever.getAudioDuration();
        }

        public long getVideoDuration() {
            return ffMediaRetriever.getVideoDuration();
        }

        /**
         * Takes the platform value first, then the JNI height when the platform string is empty,
         * and returns 0 when neither is available; getVideoWidth below works the same way.
         */
        public int getVideoHeight() {
            String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int result = 0;
            if (TextUtils.isEmpty(height)) {
                TXCLog.e("MediaMetadataRetrieverW", "getHeight error: height is empty,use ff to get!");
                result = ffMediaRetriever.getVideoHeight();
            } else {
                result = Integer.parseInt(height);
            }
            return result;
        }

        public int getVideoWidth() {
            String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int result = 0;
            if (TextUtils.isEmpty(width)) {
                TXCLog.e("MediaMetadataRetrieverW", "getHeight error: height is empty,use ff to get!");
                result = ffMediaRetriever.getVideoWidth();
            } else {
                result = Integer.parseInt(width);
            }
            return result;
        }

        /**
         * This getter and the next two have no platform source, so they return 0 whenever the JNI
         * lookup failed.
         */
        public float getVideoFPS() {
            return ffMediaRetriever.getVideoFPS();
        }

        public long getVideoBitrate() {
            return ffMediaRetriever.getVideoBitrate();
        }

        public int getSampleRate() {
            return ffMediaRetriever.getSampleRate();
        }

        /**
         * timeUs is in microseconds. OPTION_CLOSEST returns the frame nearest that time rather
         * than the nearest sync frame.
         */
        public Bitmap getFrameAtTime(long timeUs) {
            return metadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        }

        public Bitmap getFrameAtTime() {
            return metadataRetriever.getFrameAtTime();
        }
    }

    /**
     * Caches the JNI media info for one path; every getter returns 0 until a lookup has succeeded.
     */
    public static class FFMediaRetriever {
        private String dataSourcePath = null;
        private FFMediaInfo mediaInfo = null;

        public FFMediaRetriever() {

        }

        /**
         * Returns 0 on success and -1 for a null path, a missing file or a failed lookup; the
         * first two cases leave the previously loaded info in place. Repeating the current path
         * skips the JNI call and returns 0, even when an earlier lookup left the stored info null.
         */
        public int setDataSource(String path) {
            if (path == null) {
                TXCLog.e("TXFFMediaRetriever", "setDataSource: path can't be null!");
                return -1;
            }

            File file = new File(path);
            if (!file.exists()) {
                TXCLog.e("TXFFMediaRetriever", "setDataSource: file isn't exists!");
                return -1;
            }

            if (!path.equals(dataSourcePath)) {
                dataSourcePath = path;
                mediaInfo = TXFFMediaInfoJNI.getMediaInfo(dataSourcePath);
                if (mediaInfo != null) {
                    TXCLog.i("TXFFMediaRetriever", "setDataSource: media info = " + mediaInfo.toString());
                    return 0;
                } else {
                    TXCLog.e("TXFFMediaRetriever", "setDataSource: get media info fail!");
                    return -1;
                }
            }

            return 0;
        }

        public int getVideoWidth() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getVideoWidth: you must set path first!");
                return 0;
            }
            return mediaInfo.width;
        }

        public int getVideoHeight() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getVideoHeight: you must set path first!");
                return 0;
            }
            return mediaInfo.height;
        }

        public float getVideoFPS() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getVideoFPS: you must set path first!");
                return 0;
            }
            return mediaInfo.fps;
        }

        public long getVideoBitrate() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getVideoBitrate: you must set path first!");
                return 0;
            }
            return mediaInfo.videoBitrate;
        }

        public long getVideoDuration() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getVideoDuration: you must set path first!");
                return 0;
            }
            return mediaInfo.videoDuration;
        }

        public int getSampleRate() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getSampleRate: you must set path first!");
                return 0;
            }
            return mediaInfo.sampleRate;
        }

        public long getAudioDuration() {
            if (dataSourcePath == null || mediaInfo == null) {
                TXCLog.e("TXFFMediaRetriever", "getAudioDuration: you must set path first!");
                return 0;
            }
            return mediaInfo.audioDuration;
        }
    }

    /**
     * ImageSampler posts both callbacks on the main thread. sampleProcess receives the zero-based
     * sample index and can receive a null bitmap when no frame could be produced.
     */
    public interface FrameListener {
        void sampleProcess(int position, Bitmap bitmap);
        void completeDecode();
    }

    /**
     * 单例 提取每个时间段的视频帧
     */
    public static class ImageSampler {

        private static ImageSampler instance;
        private int frameCount;
        /**
         * getSampleImages replaces this with a new reference on each call, and cancel clears it.
         * The decode thread compares the reference's hash with its own to tell whether its request
         * is still current.
         */
        private volatile WeakReference<FrameListener> frameListenerRef;
        private Handler handler;
        /**
         * Counts consecutive automatic restarts after a failed first frame; it is reset once a run
         * gets past its first sample.
         */
        private AtomicInteger failCount;
        private DecodeThread decodeThread;

        private ImageSampler() {
            failCount = new AtomicInteger(0);
            // The handler is bound to the main looper, so all listener callbacks run on the main
            // thread.
            handler = new Handler(Looper.getMainLooper());
        }

        public static ImageSampler getInstance() {
            if (instance == null) {
                instance = new ImageSampler();
            }
            return instance;
        }

        /**
         * The count and listener are stored even when the path is empty or the file is missing,
         * but only an existing file stops the running decode and starts a new one. frameCount must
         * be positive, because 0 makes the division in run throw ArithmeticException.
         */
        public void getSampleImages(int frameCount, String videoPath, FrameListener frameListener) {
            this.frameCount = frameCount;
            frameListenerRef = new WeakReference<>(frameListener);
            if (!TextUtils.isEmpty(videoPath)) {
                File file = new File(videoPath);
                if (file.exists()) {
                    stopDecoding();
                    decodeThread = new DecodeThread(videoPath);
                    decodeThread.start();
                }
            }
        }

        /**
         * Pending posted callbacks are dropped and the listener is cleared, so anything posted
         * later finds a null reference and does nothing.
         */
        public void cancel() {
            stopDecoding();
            handler.removeCallbacksAndMessages(null);
            if (frameListenerRef != null) {
                frameListenerRef.clear();
                frameListenerRef = null;
            }
        }

        /**
         * interrupt only asks the thread to stop; the thread checks once per sample, so a frame
         * decode already in progress finishes first. decodeThread is set to null only when the
         * thread was alive and not yet interrupted.
         */
        private void stopDecoding() {
            if (decodeThread != null && decodeThread.isAlive() && !decodeThread.isInterrupted()) {
                decodeThread.interrupt();
                decodeThread = null;
            }
        }

        class DecodeThread extends Thread {
            private String videoPath;
            private MediaRetrieverWrapper retriever;
            private volatile Bitmap lastFrame;
            private int ownerHash;
            private long duration;

            /**
             * This must be constructed right after frameListenerRef is set. WeakReference does not
             * override hashCode, so ownerHash is the identity hash of that reference object, and a
             * later getSampleImages or cancel changes what the checks in run compare against.
             */
            public DecodeThread(String videoPath) {
                ownerHash = frameListenerRef.hashCode();
                this.videoPath = videoPath;
            }

            @Override
            public void run() {
                retriever = new MediaRetrieverWrapper();
                retriever.setDataSource(videoPath, false);
                // Sample spacing uses only the JNI video duration; if that lookup failed, the
                // duration is 0 and every sample is taken at time 0.
                duration = retriever.getVideoDuration();
                // The spacing is whole milliseconds: 10000 ms and 5 frames give 2000, so samples
                // are taken at 0, 2000, 4000, 6000 and 8000 ms.
                long unitDuration = duration / frameCount;
                for (int i=0 ; i<frameCount ; i++) {
                    if (isInterrupted()) {
                        break;
                    }
                    long sampleImageTime = i * unitDuration;
                    if (sampleImageTime > duration) sampleImageTime = duration;
                    // Multiplying milliseconds by 1000 gives the microseconds that getFrameAtTime
                    // expects.
                    Bitmap frame = retriever.getFrameAtTime(sampleImageTime * 1000);
                    if (frame == null) {
                        // A failed first frame posts a full restart to the main thread while fewer
                        // than 3 restarts have happened in a row, and then ends this run. The
                        // restart runs before the completion this run posts next, and it installs
                        // a new WeakReference, so that completion is compared against the new
                        // reference. Once 3 restarts have happened, no restart is posted and the
                        // listener gets completeDecode without any samples.
                        if (i == 0) {
                            if (failCount.get() < 3) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSampleImages(frameCount, videoPath, frameListenerRef.get());
                                        failCount.getAndIncrement();
                                    }
                                });
                            }
                            break;
                        } else {
                            // A later failure reuses a copy of the previous frame, so each index
                            // still gets a bitmap; when there is nothing to copy, null is
                            // delivered.
                            if (lastFrame != null && !lastFrame.isRecycled()) {
                                frame = lastFrame.copy(lastFrame.getConfig(), true);
                            }
                        }
                    }
                    lastFrame = frame;
                    // Reaching this point means the run got past its first sample, which ends the
                    // streak of restarts.
                    if (failCount.get() != 0) {
                        failCount.getAndSet(0);
                    }
                    final int sampleIndex = i;
                    final Bitmap sampleBitmap = frame;
                    // Nothing is posted when the listener is gone or when a newer request or
                    // cancel has replaced the reference. The check is repeated on the main thread
                    // because either of these can happen before the runnable runs.
                    if (frameListenerRef != null && frameListenerRef.get() != null && frameCount > 0 && frameListenerRef.hashCode() == ownerHash) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (frameListenerRef != null && frameListenerRef.get() != null && frameListenerRef.hashCode() == ownerHash) {
                                    frameListenerRef.get().sampleProcess(sampleIndex, sampleBitmap);
                                }
                            }
                        });
                    }
                }
                // Cleanup and the completion post also run after an interrupt or an early break.
                // The same ownership check keeps a cancelled or superseded run from notifying the
                // listener.
                lastFrame = null;
                retriever.release();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (frameListenerRef != null && frameListenerRef.get() != null && frameListenerRef.hashCode() == ownerHash) {
                            frameListenerRef.get().completeDecode();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads mVideoEditerPreview, then its fields f and c, by name. Method d is called on f and its
     * result is cast to Integer. Only when that result is 1 and c is present is field a, declared
     * on class com.tencent.liteav.g.c, read from c, and method m invoked on it. Any failure along
     * this chain is caught and printed.
     */
    public static void releaseMediaExtractors(TXVideoEditer videoEditer) {
        try {
            if (videoEditer != null) {
                Object mVideoEditerPreviewObj = ReflectUtils.getReflectionFieldObject(videoEditer, videoEditer.getClass(), "mVideoEditerPreview");
                if (mVideoEditerPreviewObj != null) {
                    Object fObj = ReflectUtils.getReflectionFieldObject(mVideoEditerPreviewObj, mVideoEditerPreviewObj.getClass(), "f");
                    int isDecodeTS = -1;
                    if (fObj != null) {
                        isDecodeTS = (Integer) ReflectUtils.performMethod(fObj, "d");
                    }
                    Object cObj = ReflectUtils.getReflectionFieldObject(mVideoEditerPreviewObj, mVideoEditerPreviewObj.getClass(), "c");
                    if (cObj != null && isDecodeTS == 1) {
                        Class cClass = Class.forName("com.tencent.liteav.g.c");
                        Object metaHelperObj = ReflectUtils.getReflectionFieldObject(cObj, cClass, "a");
                        if (metaHelperObj != null) {
                            KLog.e("devtag", "metaHelper=" + metaHelperObj);
                            ReflectUtils.performMethod(metaHelperObj, "m");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears mVideoPathList and mDurationArray in place, then follows mMediaPreviewer.t.f and
     * mMediaGenerater.i.f and invokes m on each object found at the end of a chain. A missing link
     * skips only its own chain, but because one try covers every step, an exception stops all the
     * steps after it.
     */
    public static void releaseMediaExtractors(TXVideoJoiner videoJoiner) {
        try {
            if (videoJoiner != null) {
                LinkedList<String> videoList = (LinkedList<String>) ReflectUtils.getReflectionFieldObject(videoJoiner, videoJoiner.getClass(), "mVideoPathList");
                if (videoList != null) {
                    KLog.e("devtag", "videoPathList clear");
                    videoList.clear();
                }
                SparseArray durationArray = (SparseArray) ReflectUtils.getReflectionFieldObject(videoJoiner, videoJoiner.getClass(), "mDurationArray");
                if (durationArray != null) {
                    KLog.e("devtag", "durationArray clear");
                    durationArray.clear();
                }
                Object mMediaPreviewerObj = ReflectUtils.getReflectionFieldObject(videoJoiner, videoJoiner.getClass(), "mMediaPreviewer");
                if (mMediaPreviewerObj != null) {
                    KLog.e("devtag", "mediaPreviewer=" + mMediaPreviewerObj);
                    Object t1 = ReflectUtils.getReflectionFieldObject(mMediaPreviewerObj, mMediaPreviewerObj.getClass(), "t");
                    if (t1 != null) {
                        KLog.e("devtag", "t1=" + t1);
                        Object metaHelperObj = ReflectUtils.getReflectionFieldObject(t1, t1.getClass(), "f");
                        if (metaHelperObj != null) {
                            KLog.e("devtag", "metaHelper1=" + metaHelperObj);
                            ReflectUtils.performMethod(metaHelperObj, "m");
                        }
                    }
                }

                Object mMediaGeneraterObj = ReflectUtils.getReflectionFieldObject(videoJoiner, videoJoiner.getClass(), "mMediaGenerater");
                if (mMediaGeneraterObj != null) {
                    KLog.e("devtag", "mediaGenerater=" + mMediaGeneraterObj);
                    Object i2 = ReflectUtils.getReflectionFieldObject(mMediaGeneraterObj, mMediaGeneraterObj.getClass(), "i");
                    if (i2 != null) {
                        KLog.e("devtag", "i2=" + i2);
                        Object metaHelperObj = ReflectUtils.getReflectionFieldObject(i2, i2.getClass(), "f");
                        if (metaHelperObj != null) {
                            KLog.e("devtag", "metaHelper2=" + metaHelperObj);
                            ReflectUtils.performMethod(metaHelperObj, "m");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to true, so a null editor, a missing mVideoEditerPreview or any reflection failure
     * all report the surface as created. Only a present preview object whose field j is null gives
     * false.
     */
    public static boolean isSurfaceCreated(TXVideoEditer videoEditer) {
        boolean creatde = true;
        try {
            if (videoEditer != null) {
                Object mVideoEditerPreviewObj = ReflectUtils.getReflectionFieldObject(videoEditer, videoEditer.getClass(), "mVideoEditerPreview");
                if (mVideoEditerPreviewObj != null) {
                    Object accessControlObject = ReflectUtils.getReflectionFieldObject(mVideoEditerPreviewObj, mVideoEditerPreviewObj.getClass(), "j");
                    if (accessControlObject == null) {
                        creatde = false;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return creatde;
    }
}
