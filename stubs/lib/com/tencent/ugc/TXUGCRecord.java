// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXUGCRecord (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source. There is no camera and no encoder:
// "recording" runs a clock and writes bytes at the configured bitrate into each part file; stopping writes
// the parts one after another into the output file and a black cover image.
package com.tencent.ugc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Short-video recorder. A recording is made of parts: startRecord and resumeRecord open one, pauseRecord and
 * stopRecord close it (event 1), and the parts manager keeps the closed ones. While a part is open,
 * onRecordProgress reports the total length every 100 ms; reaching maxDuration stops the recording by
 * itself. Recorded length is wall time divided by the record speed rate (0.25, 0.5, 1, 2, 4 for speeds 0 to
 * 4), so a slow-motion part is longer than the time it took. All callbacks come on the main looper; file
 * work runs on one background thread, in call order.
 */
public class TXUGCRecord {
    private static final String TAG = "TXUGCRecord";

    // onRecordEvent codes
    private static final int EVT_ID_PAUSE = 1;
    private static final int EVT_ID_RESUME = 2;
    private static final int EVT_CAMERA_CANNOT_USE = 3;
    private static final int EVT_MIC_CANNOT_USE = 4;
    private static final String EVT_DESCRIPTION = "EVT_DESCRIPTION";

    // TXRecordResult.retCode values
    private static final int RECORD_RESULT_OK = 0;
    private static final int RECORD_RESULT_OK_LESS_THAN_MINDURATION = 1;
    private static final int RECORD_RESULT_OK_REACHED_MAXDURATION = 2;
    private static final int RECORD_RESULT_FAILED = -1;

    // startRecord / resumeRecord results
    private static final int START_RECORD_ERR_IS_IN_RECORDING = -1;
    private static final int START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2;
    private static final int START_RECORD_ERR_NOT_INIT = -4;
    private static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;

    private static final long TICK_MS = 100;
    private static final float[] SPEED_RATES = {0.25f, 0.5f, 1f, 2f, 4f};
    private static final int[][] RESOLUTIONS = {{360, 640}, {540, 960}, {720, 1280}};

    private static TXUGCRecord instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TXUGCRecord-file");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager(fileExecutor);
    private TXRecordCommon.ITXVideoRecordListener listener;

    // camera-side settings; without a camera they are only kept
    private TXRecordCommon.TXUGCCustomConfig config;
    private TXCloudVideoView previewView;
    private boolean previewing;
    private boolean frontCamera = true;
    private boolean torchOn;
    private int zoom;
    private Bitmap filter;
    private int beautyStyle;
    private int beautyLevel;
    private int whitenessLevel;
    private int ruddyLevel;
    private int homeOrientation;
    private int renderRotation;
    private int videoRenderMode;
    private boolean mute;
    private int aspectRatio;
    private int recordSpeed = 2;
    private String motionTmpl;

    // background music state; nothing is played
    private String bgmPath;
    private int bgmStartMs;
    private int bgmEndMs;
    private boolean bgmPlaying;

    // recording state
    private String videoPath;
    private String coverPath;
    private File partFile;       // the open part, null when none
    private long partMs;
    private long lastTickAt;
    private int partCount;

    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            onRecordTick();
        }
    };

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    /**
     * Takes the settings and the view for the (absent) camera; recording needs this first. Reports events 3
     * and 4 when the app lacks the camera or the microphone permission.
     */
    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        this.config = config != null ? config : new TXRecordCommon.TXUGCCustomConfig();
        this.previewView = view;
        this.frontCamera = this.config.isFront;
        this.previewing = true;
        if (!hasPermission(Manifest.permission.CAMERA)) {
            postEvent(EVT_CAMERA_CANNOT_USE, "camera permission denied");
        }
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            postEvent(EVT_MIC_CANNOT_USE, "microphone permission denied");
        }
        return 0;
    }

    /** An open part is closed first, as by pauseRecord. */
    public void stopCameraPreview() {
        if (partFile != null) {
            closePart();
        }
        previewing = false;
        previewView = null;
    }

    /**
     * Opens a part of a recording whose output goes to videoPath and coverPath. Returns -1 while a part is
     * open, -2 for an empty path, -4 before startCameraCustomPreview, and otherwise -5: the SDK checks its
     * licence here, and this stand-in can verify none, so it always refuses.
     */
    public int startRecord(String videoPath, String coverPath) {
        if (partFile != null) {
            return START_RECORD_ERR_IS_IN_RECORDING;
        }
        if (TextUtils.isEmpty(videoPath)) {
            return START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        }
        if (!previewing) {
            return START_RECORD_ERR_NOT_INIT;
        }
        return START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
    }

    /** Closes the open part (event 1). Returns 0, or -1 when no part is open. */
    public int pauseRecord() {
        if (partFile == null) {
            return -1;
        }
        closePart();
        return 0;
    }

    /** Opens a new part (event 2). Returns 0, -1 while a part is open, -4 before startRecord or preview. */
    public int resumeRecord() {
        if (partFile != null) {
            return START_RECORD_ERR_IS_IN_RECORDING;
        }
        if (videoPath == null || !previewing) {
            return START_RECORD_ERR_NOT_INIT;
        }
        openPart();
        postEvent(EVT_ID_RESUME, "record resumed");
        return 0;
    }

    /**
     * Closes the open part, if any, and writes all parts into the output file, then calls onRecordComplete.
     * Can be called again later to write the parts again. Returns 0, or -1 before any startRecord.
     */
    public int stopRecord() {
        if (videoPath == null) {
            return -1;
        }
        if (partFile != null) {
            closePart();
        }
        compose();
        return 0;
    }

    /**
     * Drops an open part without keeping it, and forgets the listener, the preview and the music. The
     * parts manager keeps its closed parts.
     */
    public void release() {
        mainHandler.removeCallbacks(recordTick);
        if (partFile != null) {
            final File dropped = partFile;
            partFile = null;
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    dropped.delete();
                }
            });
        }
        listener = null;
        previewing = false;
        previewView = null;
        stopBGM();
        bgmPath = null;
    }

    // ---- background music: only its state is kept ----

    /** Returns the music's length in ms, or -1 when the file can't be read. */
    public int setBGM(String path) {
        bgmPlaying = false;
        long duration = path == null ? -1 : UGCFiles.durationMs(path);
        bgmPath = duration < 0 ? null : path;
        return (int) duration;
    }

    public boolean playBGMFromTime(int startMs, int endMs) {
        if (bgmPath == null) {
            return false;
        }
        bgmStartMs = startMs;
        bgmEndMs = endMs;
        bgmPlaying = true;
        return true;
    }

    public boolean pauseBGM() {
        boolean was = bgmPlaying;
        bgmPlaying = false;
        return was;
    }

    public boolean resumeBGM() {
        if (bgmPath == null) {
            return false;
        }
        bgmPlaying = true;
        return true;
    }

    public boolean stopBGM() {
        boolean was = bgmPlaying;
        bgmPlaying = false;
        bgmStartMs = 0;
        bgmEndMs = 0;
        return was;
    }

    // ---- camera-side settings ----

    /** There is no camera, so there is no zoom: 0. */
    public int getMaxZoom() {
        return 0;
    }

    /** Returns false for a value outside 0..getMaxZoom(). */
    public boolean setZoom(int value) {
        if (value < 0 || value > getMaxZoom()) {
            return false;
        }
        zoom = value;
        return true;
    }

    /** The torch exists only for the back camera while previewing; returns whether the state was taken. */
    public boolean toggleTorch(boolean enable) {
        if (!previewing || frontCamera) {
            torchOn = false;
            return false;
        }
        torchOn = enable;
        return true;
    }

    public void switchCamera(boolean isFront) {
        frontCamera = isFront;
        if (isFront) {
            torchOn = false;
        }
    }

    public void setFilter(Bitmap filterImage) {
        this.filter = filterImage;
    }

    public void setBeautyDepth(int style, int beautyLevel, int whitenessLevel, int ruddyLevel) {
        this.beautyStyle = style;
        this.beautyLevel = beautyLevel;
        this.whitenessLevel = whitenessLevel;
        this.ruddyLevel = ruddyLevel;
    }

    public void setHomeOrientation(int orientation) {
        this.homeOrientation = orientation;
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
    }

    public void setVideoRenderMode(int mode) {
        this.videoRenderMode = mode;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /** 0 9:16, 1 3:4, 2 1:1; used for the cover image's size. */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** 0 to 4; see the class comment. Applies from the next clock tick on. */
    public void setRecordSpeed(int speed) {
        this.recordSpeed = Math.max(0, Math.min(SPEED_RATES.length - 1, speed));
    }

    public void setMotionTmpl(String path) {
        this.motionTmpl = path;
    }

    // ---- recording ----

    private void openPart() {
        File dir = new File(context.getCacheDir(), "TXUGCParts");
        partCount++;
        partFile = new File(dir, "part_" + System.currentTimeMillis() + "_" + partCount + ".mp4");
        partMs = 0;
        lastTickAt = SystemClock.uptimeMillis();
        final File file = partFile;
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UGCFiles.appendBytes(file, 0);
                } catch (IOException e) {
                    Log.e(TAG, "can't create part " + file + ": " + e);
                }
            }
        });
        mainHandler.removeCallbacks(recordTick);
        mainHandler.postDelayed(recordTick, TICK_MS);
    }

    private void onRecordTick() {
        if (partFile == null) {
            return;
        }
        advance();
        long total = partsManager.getDuration() + partMs;
        if (listener != null) {
            listener.onRecordProgress(total);
        }
        if (partFile == null) {
            return; // the listener paused or stopped
        }
        if (total >= config.maxDuration) {
            stopRecord();
        } else {
            mainHandler.removeCallbacks(recordTick);
            mainHandler.postDelayed(recordTick, TICK_MS);
        }
    }

    /** Adds the time since the last tick to the open part and queues its bytes. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        long recordedMs = (long) ((now - lastTickAt) / SPEED_RATES[recordSpeed]);
        lastTickAt = now;
        long room = config.maxDuration - partsManager.getDuration() - partMs;
        recordedMs = Math.max(0, Math.min(recordedMs, room));
        partMs += recordedMs;
        // videoBitrate is in kbps, so it is also the number of bytes per 8 ms
        final long bytes = recordedMs * config.videoBitrate / 8;
        if (bytes > 0) {
            final File file = partFile;
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UGCFiles.appendBytes(file, bytes);
                    } catch (IOException e) {
                        Log.e(TAG, "can't write part " + file + ": " + e);
                    }
                }
            });
        }
    }

    /** Keeps the open part in the parts manager (an empty one is deleted) and sends event 1. */
    private void closePart() {
        advance();
        mainHandler.removeCallbacks(recordTick);
        final File file = partFile;
        partFile = null;
        if (partMs > 0) {
            partsManager.addPart(file.getAbsolutePath(), partMs);
        } else {
            fileExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    file.delete();
                }
            });
        }
        postEvent(EVT_ID_PAUSE, "record part closed");
    }

    /** Writes the parts into videoPath and the cover into coverPath, then reports onRecordComplete. */
    private void compose() {
        final List<String> parts = partsManager.getPartsPathList();
        final int total = partsManager.getDuration();
        final String outVideo = videoPath;
        final String outCover = coverPath;
        final int[] coverSize = coverSize();
        int okCode;
        if (total >= config.maxDuration) {
            okCode = RECORD_RESULT_OK_REACHED_MAXDURATION;
        } else if (total < config.minDuration) {
            okCode = RECORD_RESULT_OK_LESS_THAN_MINDURATION;
        } else {
            okCode = RECORD_RESULT_OK;
        }
        final int successCode = okCode;
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
                result.videoPath = outVideo;
                result.coverPath = outCover;
                if (parts.isEmpty()) {
                    result.retCode = RECORD_RESULT_FAILED;
                    result.descMsg = "no recorded part";
                } else {
                    try {
                        List<File> files = new ArrayList<>();
                        for (String part : parts) {
                            files.add(new File(part));
                        }
                        UGCFiles.concat(files, new File(outVideo), null, null);
                        if (!TextUtils.isEmpty(outCover)) {
                            writeCover(new File(outCover), coverSize[0], coverSize[1]);
                        }
                        result.retCode = successCode;
                        result.descMsg = "record ok, " + total + " ms";
                    } catch (IOException e) {
                        result.retCode = RECORD_RESULT_FAILED;
                        result.descMsg = "can't write the record: " + e.getMessage();
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRecordComplete(result);
                        }
                    }
                });
            }
        });
    }

    private int[] coverSize() {
        int index = Math.max(0, Math.min(RESOLUTIONS.length - 1, config.videoResolution));
        int width = RESOLUTIONS[index][0];
        int height = RESOLUTIONS[index][1];
        if (aspectRatio == 1) {
            height = width * 4 / 3;
        } else if (aspectRatio == 2) {
            height = width;
        }
        return new int[]{width, height};
    }

    // There is no camera frame, so the cover is black.
    private static void writeCover(File file, int width, int height) throws IOException {
        UGCFiles.ensureParent(file);
        Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLACK);
        OutputStream os = new FileOutputStream(file);
        try {
            cover.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            os.close();
            cover.recycle();
        }
    }

    private void postEvent(final int event, String description) {
        final Bundle param = new Bundle();
        param.putString(EVT_DESCRIPTION, description);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordEvent(event, param);
                }
            }
        });
    }

    private boolean hasPermission(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
