// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXVideoEditer (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source. Nothing is rendered or encoded: the
// preview is a clock over the chosen range, shown in a TextureView whose getBitmap() hands back the platform's
// frame of the source at the clock's position, the edit settings are not applied, and generateVideo writes the
// source file's bytes (or, for a picture list, the pictures as JPEG frames) to the output path.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import com.tencent.liteav.videoediter.ffmpeg.jni.FFMediaInfo;
import com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Video editor. Times are in ms, except onPreviewProgress, which reports microseconds as the SDK does. All
 * callbacks come on the main looper. Preview: startPlayFromTime(start, end) reports the position every
 * 100 ms and calls onPreviewFinished once at end. Work (processVideo, generateVideo) runs on a worker
 * thread; cancel() stops it without a completion callback.
 */
public class TXVideoEditer {
    private static final String TAG = "TXVideoEditer";
    private static final int GENERATE_RESULT_FAILED = -1;
    private static final long PREVIEW_TICK_MS = 100;
    /** how long each picture of a picture list shows */
    private static final long PICTURE_SHOW_MS = 3000;
    private static final int BUFFER_SIZE = 64 * 1024;

    /** Receives the preview position. */
    public interface TXVideoPreviewListener {
        /** time: position in microseconds */
        void onPreviewProgress(int time);

        void onPreviewFinished();
    }

    public interface TXVideoGenerateListener {
        /** progress runs from 0 to 1 */
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public interface TXVideoProcessListener {
        /** progress runs from 0 to 1 */
        void onProcessProgress(float progress);

        void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TXVideoPreviewListener previewListener;
    private TXVideoGenerateListener generateListener;
    private TXVideoProcessListener processListener;
    private PreviewView previewView;

    // source: a video file, or a picture list
    private String videoPath;
    private long sourceDurationMs;
    private List<Bitmap> pictures;

    // preview clock
    private boolean previewStarted;
    private boolean previewPlaying;
    private long previewPositionMs;
    private long previewEndMs;
    private long lastTickAt;

    // the running job's cancel flag, null when none runs
    private AtomicBoolean job;

    private final Runnable previewTick = new Runnable() {
        @Override
        public void run() {
            onPreviewTick();
        }
    };

    public TXVideoEditer(Context context) {
    }

    // ---- source ----

    /** Returns 0, or -1 when path is not a readable file (it is kept anyway). */
    public int setVideoPath(String path) {
        this.videoPath = path;
        this.pictures = null;
        this.sourceDurationMs = path == null ? -1 : UGCFiles.durationMs(path);
        return path != null && new File(path).isFile() ? 0 : -1;
    }

    /** Takes the pictures (in order) as the source. Returns 0, or -1 for an empty list or an unusable bitmap. */
    public int setPictureList(List<Bitmap> bitmaps, int fps) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return -1;
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null || bitmap.isRecycled()) {
                return -1;
            }
        }
        this.pictures = new ArrayList<>(bitmaps);
        this.videoPath = null;
        this.sourceDurationMs = pictures.size() * PICTURE_SHOW_MS;
        return 0;
    }

    /** Sets the transition between pictures and returns the picture video's length in ms (0 without pictures). */
    public long setPictureTransition(int type) {
        return pictures == null ? 0 : pictures.size() * PICTURE_SHOW_MS;
    }

    // ---- preview ----

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        this.previewListener = listener;
    }

    /**
     * Binds the preview to param.videoView, where a TextureView child shows it (moved there from an earlier
     * view); a running preview stops.
     */
    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        stopPlay();
        detachPreviewView();
        if (param != null && param.videoView != null) {
            previewView = new PreviewView(param.videoView.getContext());
            param.videoView.addView(previewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void detachPreviewView() {
        if (previewView != null && previewView.getParent() instanceof ViewGroup) {
            ((ViewGroup) previewView.getParent()).removeView(previewView);
        }
        previewView = null;
    }

    /**
     * The frame shown at the preview position: the source's frame that is on screen then (the last one
     * starting at or before it, by the video's frame rate), or the picture of a picture list; null when there
     * is none.
     */
    private Bitmap currentFrame() {
        advancePreview();
        long positionMs = previewPositionMs;
        if (pictures != null) {
            int index = (int) Math.min(pictures.size() - 1, positionMs / PICTURE_SHOW_MS);
            return pictures.get(index).copy(Bitmap.Config.ARGB_8888, false);
        }
        if (videoPath == null || !new File(videoPath).isFile()) {
            return null;
        }
        FFMediaInfo info = TXFFMediaInfoJNI.getMediaInfo(videoPath);
        long timeUs = positionMs * 1000;
        if (info != null && info.fps > 0) {
            long frame = (long) Math.floor(positionMs * info.fps / 1000.0);
            timeUs = Math.round(frame * 1000000.0 / info.fps);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            Log.e(TAG, "no frame at " + positionMs + " ms: " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException from API 29 on; nothing is left to clean up
            }
        }
    }

    /** The view the preview is shown in; getBitmap() hands back the frame on screen. */
    private class PreviewView extends TextureView {
        PreviewView(Context context) {
            super(context);
        }

        @Override
        public Bitmap getBitmap() {
            return currentFrame();
        }
    }

    /**
     * Plays from startMs to endMs; an endMs of 0 or less means the source's end, when that is known. A
     * running preview is replaced.
     */
    public void startPlayFromTime(long startMs, long endMs) {
        mainHandler.removeCallbacks(previewTick);
        if (endMs <= 0 && sourceDurationMs > 0) {
            endMs = sourceDurationMs;
        }
        previewPositionMs = Math.max(0, startMs);
        previewEndMs = Math.max(previewPositionMs, endMs);
        previewStarted = true;
        previewPlaying = true;
        lastTickAt = SystemClock.uptimeMillis();
        mainHandler.postDelayed(previewTick, PREVIEW_TICK_MS);
    }

    public void pausePlay() {
        if (previewPlaying) {
            advancePreview();
            previewPlaying = false;
            mainHandler.removeCallbacks(previewTick);
        }
    }

    /** Continues a paused preview; does nothing once it has finished or was stopped. */
    public void resumePlay() {
        if (previewStarted && !previewPlaying && previewPositionMs < previewEndMs) {
            previewPlaying = true;
            lastTickAt = SystemClock.uptimeMillis();
            mainHandler.postDelayed(previewTick, PREVIEW_TICK_MS);
        }
    }

    public void stopPlay() {
        mainHandler.removeCallbacks(previewTick);
        previewStarted = false;
        previewPlaying = false;
        previewPositionMs = 0;
    }

    /** Stops the preview clock at timeMs (the frame there would be shown). */
    public void previewAtTime(long timeMs) {
        mainHandler.removeCallbacks(previewTick);
        previewPlaying = false;
        previewStarted = false;
        previewPositionMs = Math.max(0, timeMs);
    }

    /**
     * Redraws the current frame with the current settings. Nothing is rendered in this stand-in, so there is
     * nothing to redraw.
     */
    public void refreshOneFrame() {
        Log.i(TAG, "refreshOneFrame at " + previewPositionMs + " ms");
    }

    private void onPreviewTick() {
        if (!previewPlaying) {
            return;
        }
        advancePreview();
        boolean finished = previewPositionMs >= previewEndMs;
        if (finished) {
            previewPlaying = false;
            previewStarted = false;
        } else {
            mainHandler.postDelayed(previewTick, PREVIEW_TICK_MS);
        }
        TXVideoPreviewListener listener = previewListener;
        if (listener != null) {
            listener.onPreviewProgress((int) Math.min(Integer.MAX_VALUE, previewPositionMs * 1000));
            if (finished) {
                listener.onPreviewFinished();
            }
        }
    }

    private void advancePreview() {
        long now = SystemClock.uptimeMillis();
        if (previewPlaying) {
            previewPositionMs = Math.min(previewEndMs, previewPositionMs + (now - lastTickAt));
        }
        lastTickAt = now;
    }

    // ---- edit settings: nothing is rendered or encoded, so they are not applied ----

    public void setCutFromTime(long startMs, long endMs) {
    }

    public void setFilter(Bitmap filterImage) {
    }

    public void setReverse(boolean reverse) {
    }

    public void setRepeatPlay(List<TXVideoEditConstants.TXRepeat> list) {
    }

    public void setSpeedList(List<TXVideoEditConstants.TXSpeed> list) {
    }

    public void setAnimatedPasterList(List<TXVideoEditConstants.TXAnimatedPaster> list) {
    }

    public void setPasterList(List<TXVideoEditConstants.TXPaster> list) {
    }

    /** Opens a motion effect of the given type at startMs; stopEffect closes it. */
    public void startEffect(int type, long startMs) {
    }

    /** Closes the latest still-open effect of this type at endMs. */
    public void stopEffect(int type, long endMs) {
    }

    public void deleteLastEffect() {
    }

    /** null removes the music and returns 0; otherwise 0 when path is a readable media file, else -1. */
    public int setBGM(String path) {
        if (path == null) {
            return 0;
        }
        if (UGCFiles.durationMs(path) < 0) {
            return -1;
        }
        return 0;
    }

    public void setBGMLoop(boolean loop) {
    }

    public void setBGMVolume(float volume) {
    }

    public void setVideoVolume(float volume) {
    }

    /** where in the video the music starts */
    public void setBGMAtVideoTime(long videoTime) {
    }

    /** the part of the music that is used */
    public void setBGMStartTime(long startMs, long endMs) {
    }

    /** kbps */
    public void setVideoBitrate(int bitrate) {
    }

    public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
    }

    // ---- work ----

    public void setVideoProcessListener(TXVideoProcessListener listener) {
        this.processListener = listener;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        this.generateListener = listener;
    }

    /**
     * Prepares the source for editing: reads the whole source file, reporting progress, then completes with
     * 0, or -1 when there is no readable source file.
     */
    public void processVideo() {
        final AtomicBoolean cancelled = newJob();
        final String source = videoPath;
        runJob(new Runnable() {
            @Override
            public void run() {
                int retCode = 0;
                try {
                    if (source == null) {
                        throw new IOException("no video path");
                    }
                    File file = new File(source);
                    long total = file.length();
                    long done = 0;
                    float reported = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    InputStream is = new FileInputStream(file);
                    try {
                        int n;
                        while ((n = is.read(buffer)) != -1) {
                            if (cancelled.get()) {
                                return;
                            }
                            done += n;
                            float fraction = total > 0 ? (float) done / total : 1f;
                            if (fraction < 1f && fraction - reported >= 0.05f) {
                                reported = fraction;
                                postProgress(cancelled, fraction, false);
                            }
                        }
                    } finally {
                        is.close();
                    }
                    postProgress(cancelled, 1f, false);
                } catch (IOException e) {
                    Log.e(TAG, "processVideo: " + e);
                    retCode = GENERATE_RESULT_FAILED;
                }
                postComplete(cancelled, retCode, false);
            }
        });
    }

    /**
     * Writes the output file: the source video's bytes, or the pictures as JPEG frames in order. Reports
     * progress, then completes with 0, or -1 when there is no source or the file can't be written.
     */
    public void generateVideo(int videoCompressed, String outPath) {
        final AtomicBoolean cancelled = newJob();
        final String source = videoPath;
        final List<Bitmap> frames = pictures == null ? null : new ArrayList<>(pictures);
        final File out = outPath == null ? null : new File(outPath);
        runJob(new Runnable() {
            @Override
            public void run() {
                int retCode = 0;
                try {
                    if (out == null) {
                        throw new IOException("no output path");
                    }
                    UGCFiles.Progress progress = new UGCFiles.Progress() {
                        @Override
                        public void onProgress(float fraction) {
                            postProgress(cancelled, fraction, true);
                        }
                    };
                    boolean done;
                    if (frames != null) {
                        done = writePictures(frames, out, cancelled, progress);
                    } else if (source != null && new File(source).isFile()) {
                        done = UGCFiles.concat(Collections.singletonList(new File(source)), out, cancelled, progress);
                    } else {
                        throw new IOException("no source: " + source);
                    }
                    if (!done) {
                        return; // cancelled
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "generateVideo: " + e);
                    retCode = GENERATE_RESULT_FAILED;
                }
                postComplete(cancelled, retCode, true);
            }
        });
    }

    /** Stops a running processVideo or generateVideo; no completion callback follows. */
    public void cancel() {
        if (job != null) {
            job.set(true);
            job = null;
        }
    }

    /** Stops the preview and any work, and drops the listeners and the preview view. */
    public void release() {
        stopPlay();
        cancel();
        previewListener = null;
        generateListener = null;
        processListener = null;
        detachPreviewView();
        pictures = null;
    }

    private AtomicBoolean newJob() {
        cancel();
        job = new AtomicBoolean(false);
        return job;
    }

    private void finishJob(AtomicBoolean cancelled) {
        if (job == cancelled) {
            job = null;
        }
    }

    private static void runJob(Runnable work) {
        Thread thread = new Thread(work, "TXVideoEditer-job");
        thread.setDaemon(true);
        thread.start();
    }

    private void postOnMain(final AtomicBoolean cancelled, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled.get()) {
                    runnable.run();
                }
            }
        });
    }

    /** Reports progress to the generate listener (generating) or the process listener. */
    private void postProgress(AtomicBoolean cancelled, final float fraction, final boolean generating) {
        postOnMain(cancelled, new Runnable() {
            @Override
            public void run() {
                if (generating && generateListener != null) {
                    generateListener.onGenerateProgress(fraction);
                } else if (!generating && processListener != null) {
                    processListener.onProcessProgress(fraction);
                }
            }
        });
    }

    /** Ends the job and reports its result to the generate listener (generating) or the process listener. */
    private void postComplete(final AtomicBoolean cancelled, int retCode, final boolean generating) {
        final TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = retCode;
        postOnMain(cancelled, new Runnable() {
            @Override
            public void run() {
                finishJob(cancelled);
                if (generating && generateListener != null) {
                    generateListener.onGenerateComplete(result);
                } else if (!generating && processListener != null) {
                    processListener.onProcessComplete(result);
                }
            }
        });
    }

    /** Writes each picture as a JPEG, one after another; false when cancelled (out is then left as it was). */
    private static boolean writePictures(List<Bitmap> frames, File out, AtomicBoolean cancelled,
                                         UGCFiles.Progress progress) throws IOException {
        UGCFiles.ensureParent(out);
        File tmp = new File(out.getPath() + ".tmp");
        boolean written = false;
        OutputStream os = new FileOutputStream(tmp);
        try {
            for (int i = 0; i < frames.size(); i++) {
                if (cancelled.get()) {
                    return false;
                }
                frames.get(i).compress(Bitmap.CompressFormat.JPEG, 90, os);
                progress.onProgress((i + 1f) / frames.size());
            }
            written = true;
        } finally {
            os.close();
            if (!written) {
                tmp.delete();
            }
        }
        if ((out.exists() && !out.delete()) || !tmp.renameTo(out)) {
            tmp.delete();
            throw new IOException("can't write " + out);
        }
        return true;
    }
}
