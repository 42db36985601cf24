/*
 * Tracks one video-editing session per recordTime key: the editor, preview listeners, video and
 * cover generation states, and a single result callback of each kind. setEditer stores an editor
 * and attaches a preview dispatcher that fans progress out to the registered
 * PreviewWrapperListener list. startGenerateVideoAndCover marks the video as generating, wires a
 * generate listener and a call-state listener, starts the editor's output, then starts a
 * background cover task. Both results are recorded on the main thread and passed to the registered
 * callback, and a callback added later gets a recorded result at once. clear releases the editor
 * and drops every map entry for that key.
 */
package com.telvibex.tmt.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telvibex.tmt.App;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.utils.CoverUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoEditWrapper {
    /**
     * Values stored in generateVideoStates and generateCoverStates; a key with no entry means
     * nothing has been started for it.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_GENERATING = 4;
    public static final int STATE_COVER_GENERATING = 5;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile VideoEditWrapper instance;
    private static final String TAG = "TXEditWrapper";
    /**
     * All maps below are keyed by recordTime. Only previewWrapperMap is guarded by a lock; the
     * others are plain HashMaps used without one.
     */
    private HashMap<Long, TXVideoEditer> editerMap = new HashMap<>();
    private HashMap<Long, List<PreviewWrapperListener>> previewWrapperMap = new HashMap<>();
    private HashMap<Long, CallStateListener> phoneListeners = new HashMap<>();
    private HashMap<Long, Integer> generateVideoStates = new HashMap<>();
    private HashMap<Long, Integer> generateCoverStates = new HashMap<>();
    private HashMap<Long, VideoGenerateListener> videoGenerateListeners = new HashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private HashMap<Long, GenerateVideoCallback> videoCallbacks = new HashMap<>();
    private HashMap<Long, GenerateCoverCallback> coverCallbacks = new HashMap<>();

    /**
     * Holds only the dispatcher made by the latest setEditer call, whatever its key.
     */
    private EditerPreviewListener previewListener;
    /**
     * One flag shared by every key, and any clear call resets it to false.
     */
    private boolean reverse = false;


    private VideoEditWrapper() {
    }

    public static VideoEditWrapper getInstance() {
        if (instance == null) {
            synchronized (VideoEditWrapper.class) {
                if (instance == null) {
                    instance = new VideoEditWrapper();
                }
            }
        }
        return instance;
    }



    /**
     * Acts only while the video state is STATE_GENERATING, so a repeated call or one after
     * completion does nothing. It cancels the editor, records failure and fires the error
     * callback. CallStateListener calls it on an incoming or active call, and
     * startGenerateVideoAndCover calls it when generateVideo throws.
     */
    public void cancelGenerateVideo(long recordTime) {
        KLog.e("duanqianqian","cancelGenerateVideo");
        Integer state = generateVideoStates.get(recordTime);
        if (state != null && state == STATE_GENERATING) {
            TXVideoEditer editer = editerMap.get(recordTime);
            if(editer != null) {
                editer.cancel();
            }
            generateVideoStates.put(recordTime, STATE_FAILED);
            notifyGenerateVideoError(recordTime);
        }
    }

    private void markVideoComplete(long recordTime) {
        generateVideoStates.put(recordTime, STATE_SUCCESS);
        notifyGenerateVideoComplete(recordTime);
    }

    private void markVideoError(long recordTime) {
        generateVideoStates.put(recordTime, STATE_FAILED);
        notifyGenerateVideoError(recordTime);
    }


    /**
     * An empty preview list is created first so later dispatch finds an entry. A null editer is
     * still stored, so getEditer returns null and startGenerateVideoAndCover refuses to start.
     */
    public void setEditer(TXVideoEditer editer, long recordTime) {
        List<PreviewWrapperListener> list = previewWrapperMap.get(recordTime);
        if (list == null) {
            list = new ArrayList<>();
            previewWrapperMap.put(recordTime, list);
        }
        this.editerMap.put(recordTime, editer);
        if (editer != null) {
            previewListener = new EditerPreviewListener(recordTime);
            editer.setTXVideoPreviewListener(previewListener);
        }
    }


    public TXVideoEditer getEditer(long recordTime) {
        return editerMap.get(recordTime);
    }

    /**
     * The phone listener goes first so a call cannot cancel an editor that is being released. The
     * preview listener is detached before cancel and release so the editor no longer holds the
     * dispatcher. Clearing the thumbnails for the same key comes last.
     */
    public void clear(long recordTime) {
        KLog.e("duanqianqian","clear:"+recordTime);
        removeGenerateVideoPhoneListener(recordTime);
        TXVideoEditer editer = editerMap.remove(recordTime);
        if (editer != null) {
            KLog.e("duanqianqian","clear:cancel");
            editer.setTXVideoPreviewListener(null);
            editer.cancel();
            editer.release();
        }
        synchronized (previewWrapperMap) {
            List<PreviewWrapperListener> list = previewWrapperMap.remove(recordTime);
            if (list != null) {
                list.clear();
            }
        }

        videoCallbacks.remove(recordTime);
        coverCallbacks.remove(recordTime);

        videoGenerateListeners.remove(recordTime);
        reverse = false;
        generateVideoStates.remove(recordTime);
        generateCoverStates.remove(recordTime);

        ThumbnailManager.getInstance().clear(recordTime);
    }

    /**
     * One listener is reused per key; listen with LISTEN_CALL_STATE registers it with the
     * telephony service.
     */
    public void addGenerateVideoPhoneListener(long recordTime) {
        CallStateListener phoneListener = phoneListeners.get(recordTime);
        if (phoneListener == null) {
            phoneListener = new CallStateListener(recordTime);
            phoneListeners.put(recordTime, phoneListener);
        }
        TelephonyManager tm = (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * LISTEN_NONE unregisters the listener; a key with no listener is ignored.
     */
    public void removeGenerateVideoPhoneListener(long recordTime) {
        CallStateListener phoneListener = phoneListeners.remove(recordTime);
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public void setReverse(boolean r) {
        this.reverse = r;
    }

    public boolean isReverse() {
        return reverse;
    }


    /**
     * Guarded by the same lock that dispatch in EditerPreviewListener holds while it iterates.
     */
    public void addTXVideoPreviewListenerWrapper(long recordTime, PreviewWrapperListener listener) {
        synchronized (previewWrapperMap) {
            List<PreviewWrapperListener> list = previewWrapperMap.get(recordTime);
            if (list == null) {
                list = new ArrayList<>();
                previewWrapperMap.put(recordTime, list);
            }
            list.add(listener);
        }
    }

    public void removeTXVideoPreviewListenerWrapper(long recordTime, PreviewWrapperListener listener) {
        synchronized (previewWrapperMap) {
            List<PreviewWrapperListener> list = previewWrapperMap.get(recordTime);
            if(list != null) {
                list.remove(listener);
                // An emptied list is removed, so the key has no entry until a listener is added
                // again.
                if(list.size() == 0) {
                    previewWrapperMap.remove(recordTime);
                }
            }
        }
    }


    /**
     * 注册视频合成回调，已有合成结果时立即回调
     *
     * @param recordTime 录制时间
     * @param callback   回调
     */
    public void addGenerateVideoCallback(long recordTime, GenerateVideoCallback callback) {
        // Only one callback may be held per key, so a second registration throws even if it is the
        // same object. If the video already succeeded or failed, the new callback fires
        // synchronously here; while generating it waits for notify.
        if (callback != null) {
            GenerateVideoCallback old = videoCallbacks.get(recordTime);
            if (old != null) {
                throw new IllegalStateException("此方法不可监听视频合成，请使用TSPublishManager进行监听");
            }
            videoCallbacks.put(recordTime, callback);
            Integer videoState = generateVideoStates.get(recordTime);
            if (videoState != null) {
                if (videoState == STATE_FAILED) {
                    callback.onGenerateVideoError();
                } else if (videoState == STATE_SUCCESS) {
                    callback.onGenerateVideoComplete();
                }
            }
        }
    }

    /**
     * Removes whatever callback is stored for the key; the callback argument is not compared.
     */
    public void removeGenerateVideoCallback(long recordTime, GenerateVideoCallback callback) {
        videoCallbacks.remove(recordTime);
    }

    public void notifyGenerateVideoError(long recordTime) {
        GenerateVideoCallback callback = videoCallbacks.get(recordTime);
        if (callback != null) {
            callback.onGenerateVideoError();
        }
    }

    public void notifyGenerateVideoComplete(long recordTime) {
        GenerateVideoCallback callback = videoCallbacks.get(recordTime);
        if (callback != null) {
            callback.onGenerateVideoComplete();
        }
    }

    /**
     * 开始生产渲染好视频
     */
    public boolean startGenerateVideoAndCover(Context context, final int recordMode, final long recordTime, long start, long end, int videoQualityConfig, Bitmap coverBitmap) {
        // Refuses a second start while the video is in progress.
        Integer state = generateVideoStates.get(recordTime);
        if (state != null && (state == STATE_GENERATING || state == STATE_COVER_GENERATING)) {
            return false;
        }
        final TXVideoEditer editer = editerMap.get(recordTime);
        if (editer == null) {
            return false;
        }

        final String videoOutputPath = StorageUtils.getDiskWorkVideoPath(context,recordTime);
        KLog.e("duanqianqian","startGenerateVideo");
        // The state is set before output starts, so a phone call during start-up can already
        // cancel through cancelGenerateVideo.
        generateVideoStates.put(recordTime, STATE_GENERATING);
        editer.setCutFromTime(start, end);
        // 添加监听
        VideoGenerateListener listener = videoGenerateListeners.get(recordTime);
        if(listener == null) {
             listener = new VideoGenerateListener(recordTime);
            videoGenerateListeners.put(recordTime, listener);
        }
        editer.setVideoGenerateListener(listener);
        addGenerateVideoPhoneListener(recordTime);
        // With recordMode 7 the editor keeps its own bitrate; every other mode is set to 1800.
        if (recordMode != 7) {
            editer.setVideoBitrate(1800);
        }

        //对数据进行转码压缩
        try {
            // Quality config maps to the generateVideo argument as -1 to 3, 0 to 0, 1 to 2 and 2
            // to 3. Any other value calls no generateVideo, yet the method goes on to the cover
            // and returns true.
            if(videoQualityConfig == -1) {
                editer.generateVideo(3, videoOutputPath);
            } else {
                if (videoQualityConfig == 0) {
                    editer.generateVideo(0, videoOutputPath);
                } else if (videoQualityConfig == 1) {
                    editer.generateVideo(2, videoOutputPath);
                } else if (videoQualityConfig == 2) {
                    editer.generateVideo(3, videoOutputPath);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // The state is still STATE_GENERATING here, so this records failure and fires the
            // error callback before returning false.
            cancelGenerateVideo(recordTime); // 报错说吧。
            return false;
        }
        // 顺使用来启动封面渲染
        startGenerateCover(context, recordTime, coverBitmap);
        return true;
    }

    private void attachContext(Context context) {
    }


    /**
     * 注册封面合成回调，已有合成结果时立即回调
     *
     * @param recordTime 录制时间
     * @param callback   回调
     */
    public void addGenerateCoverCallback(long recordTime, GenerateCoverCallback callback) {
        if (callback != null) {
            GenerateCoverCallback old = coverCallbacks.get(recordTime);
            if (old != null) {
                throw new IllegalStateException("此方法不可监听封面合成，请使用TSPublishManager进行监听");
            }
            coverCallbacks.put(recordTime, callback);
            Integer coverState = generateCoverStates.get(recordTime);
            if (coverState != null) {
                if (coverState == STATE_FAILED) {
                    callback.onGenerateCoverError();
                } else if (coverState == STATE_SUCCESS) {
                    callback.onGenerateCoverComplete();
                }
            }
        }
    }

    public void removeGenerateCoverCallback(long recordTime, GenerateCoverCallback callback) {
        coverCallbacks.remove(recordTime);
    }

    public void notifyGenerateCoverError(long recordTime) {
        GenerateCoverCallback callback = coverCallbacks.get(recordTime);
        if (callback != null) {
            callback.onGenerateCoverError();
        }
    }

    public void notifyGenerateCoverComplete(long recordTime) {
        GenerateCoverCallback callback = coverCallbacks.get(recordTime);
        if (callback != null) {
            callback.onGenerateCoverComplete();
        }
    }

    /**
     * 开始生产封面
     *
     * @param context context
     */
    public void startGenerateCover(Context context, long recordTime, Bitmap coverBitmap) {
        // The cover state is marked before the task runs, so a cover callback added now gets no
        // immediate result.
        generateCoverStates.put(recordTime, STATE_COVER_GENERATING);
        String coverPath = StorageUtils.getDiskWorkCoverPath(context,recordTime);
        new CoverGenerateTask(recordTime, coverPath, coverBitmap).execute();
    }



    /**
     * doInBackground writes the cover off the main thread; onPostExecute runs on the main thread
     * and records the state there.
     */
    private class CoverGenerateTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap coverBitmap;
        private String coverPath;
        private long recordTime;

        public CoverGenerateTask(long recordTime, String coverPath, Bitmap coverBitmap) {
            this.coverBitmap = coverBitmap;
            this.coverPath = coverPath;
            this.recordTime = recordTime;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The result from CoverUtils.checkOrMakeCover decides between the success and the
            // failure path.
            Boolean ret = CoverUtils.checkOrMakeCover(coverPath, coverBitmap);
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                generateCoverStates.put(recordTime, STATE_SUCCESS);
                notifyGenerateCoverComplete(recordTime);

            } else {
                generateCoverStates.put(recordTime, STATE_FAILED);
                notifyGenerateCoverError(recordTime);
            }
            // Drops the bitmap reference once the result is recorded, so the finished task no
            // longer holds it.
            coverBitmap = null;
        }
    }


    private class VideoGenerateListener implements TXVideoEditer.TXVideoGenerateListener {
        private long recordTime;
        public VideoGenerateListener(long recordTime) {
            this.recordTime = recordTime;
        }

        @Override
        public void onGenerateProgress(final float progress) {
            // Progress is only logged and is not forwarded to any callback.
            KLog.e("duanqianqian", "onGenerateProgress="+progress);
        }

        @Override
        public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
            KLog.e("duanqianqian", "onGenerateComplete");
            // Posting to the main handler means the state maps and callbacks are touched on the
            // main thread, as in CoverGenerateTask.onPostExecute.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Output has ended, so calls must no longer cancel it. A retCode of 0 counts
                    // as success and any other value as error.
                    removeGenerateVideoPhoneListener(recordTime);

                    if (result.retCode == 0) {
                        markVideoComplete(recordTime);
                    } else {
                        markVideoError(recordTime);
                    }
                }
            });
        }
    }

    public interface PreviewWrapperListener {
        void onPreviewProgressWrapper(int time);

        void onPreviewFinishedWrapper();

    }

    /**
     * 分发这事件
     */
    private class EditerPreviewListener implements TXVideoEditer.TXVideoPreviewListener {
        private long recordTime;

        public EditerPreviewListener(long recordTime) {
            this.recordTime = recordTime;
        }

        @Override
        public void onPreviewProgress(int time) {
            // Integer division truncates, so a time of 2500 is passed on as 2 and 999 as 0.
            int value = time / 1000;

            // Listeners run inside the lock on the caller's thread. Adding or removing a listener
            // for the same key from inside these callbacks changes the list during iteration and
            // makes the for-each loop throw.
            synchronized (previewWrapperMap) {
                List<PreviewWrapperListener> list = previewWrapperMap.get(recordTime);
                if (list != null) {
                    for (PreviewWrapperListener listener : list) {
                        listener.onPreviewProgressWrapper(value);
                    }
                }
            }
        }

        @Override
        public void onPreviewFinished() {
            synchronized (previewWrapperMap) {
                List<PreviewWrapperListener> list = previewWrapperMap.get(recordTime);
                if (list != null) {
                    for (PreviewWrapperListener listener : list) {
                        listener.onPreviewFinishedWrapper();
                    }
                }
            }
        }
    }

    /**
     * Watches the phone's call state while a video for its key is being generated.
     */
    class CallStateListener extends PhoneStateListener {
        private long recordTime;

        public CallStateListener(long recordTime) {
            this.recordTime = recordTime;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook both cancel generation; returning to idle does not restart it.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    cancelGenerateVideo(recordTime);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    }


    /**
     * Registered through addGenerateCoverCallback and called on the main thread once the cover
     * task finishes.
     */
    public interface GenerateCoverCallback {
        void onGenerateCoverComplete();

        void onGenerateCoverError();
    }

    /**
     * Registered through addGenerateVideoCallback; error also fires when generation is cancelled
     * by a call or by cancelGenerateVideo.
     */
    public interface GenerateVideoCallback {
        void onGenerateVideoComplete();

        void onGenerateVideoError();
    }
}
