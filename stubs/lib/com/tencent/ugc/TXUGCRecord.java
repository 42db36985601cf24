// Stand-in for the Tencent LiteAV UGC SDK's com.tencent.ugc.TXUGCRecord (the SDK is not served by any
// registry). Written from this project's callers; not the SDK's source. There is no camera and no encoder,
// and nothing is ever recorded: startRecord refuses with the SDK's licence error.
package com.tencent.ugc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Short-video recorder, as a plain stand-in: there is no camera and no encoder. startRecord always fails its
 * licence check (-5), so no recording is ever started and the parts manager stays empty; pauseRecord,
 * resumeRecord and stopRecord have nothing to act on. Of the camera-side settings only the camera facing is
 * kept (for the torch), and of the music only whether it plays. All callbacks come on the main looper.
 */
public class TXUGCRecord {
    // onRecordEvent codes
    private static final int EVT_CAMERA_CANNOT_USE = 3;
    private static final int EVT_MIC_CANNOT_USE = 4;
    private static final String EVT_DESCRIPTION = "EVT_DESCRIPTION";

    // startRecord / resumeRecord results
    private static final int START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2;
    private static final int START_RECORD_ERR_NOT_INIT = -4;
    private static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;

    private static TXUGCRecord instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;

    // camera-side state; there is no camera
    private TXRecordCommon.TXUGCCustomConfig config;
    private boolean previewing;
    private boolean frontCamera = true;

    // background music state; nothing is played
    private String bgmPath;
    private boolean bgmPlaying;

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
     * Takes the settings and the view for the (absent) camera; startRecord needs this first. Reports events 3
     * and 4 when the app lacks the camera or the microphone permission.
     */
    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        this.config = config != null ? config : new TXRecordCommon.TXUGCCustomConfig();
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

    public void stopCameraPreview() {
        previewing = false;
    }

    /**
     * Would start a recording whose output goes to videoPath and coverPath. Returns -2 for an empty path, -4
     * before startCameraCustomPreview, and otherwise -5: the SDK checks its licence here, and this stand-in
     * can verify none, so it always refuses.
     */
    public int startRecord(String videoPath, String coverPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
        }
        if (!previewing) {
            return START_RECORD_ERR_NOT_INIT;
        }
        return START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
    }

    /** Returns -1: no part is ever open, as startRecord always refuses. */
    public int pauseRecord() {
        return -1;
    }

    /** Returns -4: no recording is ever started, as startRecord always refuses. */
    public int resumeRecord() {
        return START_RECORD_ERR_NOT_INIT;
    }

    /** Returns -1: no recording is ever started, as startRecord always refuses. */
    public int stopRecord() {
        return -1;
    }

    /** Forgets the listener, the preview and the music. */
    public void release() {
        listener = null;
        previewing = false;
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
        return was;
    }

    // ---- camera-side settings ----

    /** There is no camera, so there is no zoom: 0. */
    public int getMaxZoom() {
        return 0;
    }

    /** Returns false for a value outside 0..getMaxZoom(). */
    public boolean setZoom(int value) {
        return value >= 0 && value <= getMaxZoom();
    }

    /** The torch exists only for the back camera while previewing; returns whether the state was taken. */
    public boolean toggleTorch(boolean enable) {
        return previewing && !frontCamera;
    }

    public void switchCamera(boolean isFront) {
        frontCamera = isFront;
    }

    // Without a camera these settings have nothing to act on.

    public void setFilter(Bitmap filterImage) {
    }

    public void setBeautyDepth(int style, int beautyLevel, int whitenessLevel, int ruddyLevel) {
    }

    public void setHomeOrientation(int orientation) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setVideoRenderMode(int mode) {
    }

    public void setMute(boolean mute) {
    }

    /** 0 9:16, 1 3:4, 2 1:1. */
    public void setAspectRatio(int aspectRatio) {
    }

    /** 0 to 4 (0.25, 0.5, 1, 2 and 4 times). */
    public void setRecordSpeed(int speed) {
    }

    public void setMotionTmpl(String path) {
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
