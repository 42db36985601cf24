/*
 * Base class for the video-editing panel fragments. It binds to the host Activity as EditCallbacks
 * in onAttach, drops that reference in onDetach, and sends editor requests through it. Preview
 * time comes in from the host through onPreviewProgressWrapper to the thumbnail controller. Seeks
 * made on the thumbnails go back out through progressListener to previewAtTime and
 * previewAtTimeFinish. Most hook methods are empty defaults for subclasses to override, and Glide
 * loading pauses and resumes with the fragment.
 */
package com.telvibex.tmt.shortvideo.edit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telvibex.tmt.shortvideo.bean.SoundEffectsModel;
import com.telvibex.tmt.shortvideo.edit.paster.bean.PasterInfo;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ColorfulProgress;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.VideoProgressController;
import com.bumptech.glide.Glide;

public abstract class TSBaseEditFragment extends Fragment {
    public static final long DEFAULT_DURATION_MS = 2000L;

    public static final int MODE_DEFAULT = 2;

    /**
     * Holds the host Activity; it is null before onAttach and after onDetach, which is why the
     * calls below check it.
     */
    EditCallbacks callbacks;
    ColorfulProgress colorfulProgress;
    ThumbnailProgressView thumbnailProgressView;
    VideoProgressController thumbnailController;

    Handler handler = new Handler();
    /**
     * Last preview position in milliseconds, updated by onPreviewProgressWrapper.
     */
    long currentTimeMs;
    private Animation.AnimationListener mAnimationListener;

    /**
     * Forwards thumbnail seeks to the host: each move calls previewAtTime, and the finish calls
     * previewAtTimeFinish, both with the same millisecond position. Nothing is sent while
     * detached.
     */
    VideoProgressController.ProgressListener progressListener = new VideoProgressController.ProgressListener() {
        @Override
        public void onVideoProgressSeek(long currentTimeMs) {
            if (callbacks != null) {
                callbacks.previewAtTime(currentTimeMs);
            }
        }

        @Override
        public void onVideoProgressSeekFinish(long currentTimeMs) {
            if (callbacks != null) {
                callbacks.previewAtTimeFinish(currentTimeMs);
            }
        }
    };


    /**
     * Height the panel needs, in pixels; TSFilterFragment reads it from a dimension resource.
     */
    public abstract float getHeight(Context c);

    @Override
    public void onResume() {
        super.onResume();
        // Glide requests tied to this fragment resume here and pause in onPause, so image loads
        // started for it wait while it is paused.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * This and the other empty methods are no-op defaults; subclasses override only the hooks they
     * need.
     */
    public void onVideoPlay() {
    }

    public void onVideoPause() {
    }

    /**
     * seek + 显示播放时间
     */
    public void onPreviewProgressWrapper(long timeMs) {
        // The time is kept even when there is no thumbnail controller yet.
        currentTimeMs = timeMs;
        if (thumbnailController != null) {
            thumbnailController.setCurrentTimeMs(timeMs);
        }
    }

    public void onPreviewFinishedWrapper() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EditCallbacks; otherwise attaching fails at once with
        // IllegalStateException.
        if (context instanceof EditCallbacks) {
            callbacks = (EditCallbacks) context;
        } else {
            throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops later callbacks from reaching a host that is gone; the uses
        // in this class and its subclasses check for null.
        callbacks = null;
    }

    public void unSelectOperationView(int index) {
    }

    public void selectOperationView(int lastPos, int pos) {
    }

    public void removeOperationView(int index) {
    }

    public void addOperationView(long playStartTime, long playEndTime) {
    }

    public void updateCover(Bitmap coverBitmap) {
    }

    public void addSoundEffectsIndicator(long startTime, long duration) {
    }

    public void removeSoundEffectsIndicator() {
    }

    /**
     * Starts the Activity from this fragment, so the result comes back to this fragment's
     * onActivityResult with requestCode. A null bundle adds no extras.
     */
    public void openActivity(Class<?> c, Bundle b, int requestCode) {
        Intent it = new Intent(getContext(), c);
        if (b != null) {
            it.putExtras(b);
        }
        startActivityForResult(it, requestCode);
    }

    /**
     * Must be set before the fragment transaction runs, because onCreateAnimation attaches it only
     * when the animation is created.
     */
    public void setAnimationListener(Animation.AnimationListener listener) {
        this.mAnimationListener = listener;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        // A nextAnim of 0 means the transaction gave no animation resource, and returning null
        // then runs the change without one. Otherwise the loaded animation gets the stored
        // listener, which may be null.
        if (nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(mAnimationListener);
        }
        return anim;
    }

    /**
     * 回调接口，由宿主Activity实现
     */
    public interface EditCallbacks {

        /* 播放状态 */
        void playVideo(boolean play);

        /**
         * Has the same signature as Activity.runOnUiThread, so a host Activity satisfies it
         * without extra code.
         */
        void runOnUiThread(Runnable runnable);

        /**
         * 视频进度调整预览
         */
        void previewAtTime(long playTime);

        /**
         * Called through progressListener when a thumbnail seek finishes.
         */
        void previewAtTimeFinish(long playTime);

        /*设置原视频音量*/
        void onSetVideoVolume(float value);

        /*设置视频背景音乐*/
        void onSetMusicPath(String path, String name, String author, long duration);

        /*设置背景音乐音量*/
        void onSetBGMVolume(float value);

        /*设置背景音乐开始时间*/
        void onSetBGMStartTime(long startTime, long endTime);


        /**
         * 视频时长调整
         */
        void setSpeedEffect(long value);

        void setSpeedEffect(long start, long end);

        void setRepeatEffect(long start, long end, int count);

        void setReverseEffect();

        /*获取播放状态*/
        int getPlayState();

        /*重新播放*/
        void onPlayRestart();

        /*继续播放*/
        void onPlayResume();

        /*暂停播放*/
        void onPlayPause();

        /*获取播放开始时间*/
        long getPlayStartTime();

        /*获取播放结束时间*/
        long getPlayEndTime();

        /*获取播放时间--预览时间*/
        long getPlayTime();

        /*变成视频时长调整*/
        void onChangeToTimeFilterFragment();

        /*变成视频动效调整*/
        void onChangeToMotionFilterFragment();

        /**
         * 特效调整
         */
        void onSetFilter(Bitmap bitmap, String filterName);


        /**
         * 撤销变速效果
         */
        void cancelSpeedEffect();

        void cancelRepeatEffect();

        void cancelReverseEffect();


        boolean onSelectOperationView(int curIndex, int preIndex);

        /*移除当前激活的元素*/
        boolean onRemoveOperationView();

        /*提交修改*/
        void onCommitOperationView();

        /*进入编辑状态*/
        void onEnterOperationEditStatus();

        /*退出编辑状态*/
        void onExitOperationEditStatus();

        /*编辑当前激活的元素*/
        void onEditOperationView();

        /*获取当前操作元素的数量*/
        int getOperationViewCount();

        /*获取当前选中的贴纸视图的位置*/
        int getSelectedPasterViewIndex();

        /*添加选中的操作元素*/
        boolean onAddSelectOperationView(PasterInfo pasterInfo);

        /*开始动效*/
        void onStartMotion(int motionFilterType);

        /*结束动效*/
        void onEndMotion(int motionFilterType);

        void onDeleteLastMotion();

        /*设置贴纸显示时长*/
        void setPasterOperationViewDuration(long startDisplayTime, long displayDuration);

        /*获取时间特效类型*/
        int getTimeFilterType();

        /*添加音效*/
        void onSoundEffectsAdd(SoundEffectsModel soundEffectsModel, int beginTime);

        /*音效开始时间变化*/
        void onSoundEffectsAddStartTimeChange(long playStartTime, long playEndTime);
    }
}
