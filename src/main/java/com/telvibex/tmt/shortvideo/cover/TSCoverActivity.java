/*
 * Lets the user pick one frame of a recorded clip as its cover image and saves it. onCreate checks
 * the intent extras, gets the shared TXVideoEditer for the record time, sizes the player to the
 * video's aspect ratio, starts preview playback into it and subscribes to preview and thumbnail
 * events. Dragging the thumbnail strip pauses playback and shows the frame at the matching time,
 * tracked through playState and previewTimeMs. The confirm button reads the frame shown in the
 * player's TextureView, halves it and passes it to CoverGenerateTask, which writes the file off
 * the main thread and then finishes with RESULT_OK or shows an error toast.
 */
package com.telvibex.tmt.shortvideo.cover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvibex.tmt.shortvideo.VideoEditWrapper;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailProgressView;
import com.telvibex.tmt.shortvideo.edit.thumbnail.VideoProgressController;
import com.telvibex.tmt.shortvideo.utils.CoverUtils;
import com.telvibex.tmt.utils.BitmapUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.VideoUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

/**
 * UGC封面选择界面
 */
public class TSCoverActivity extends Activity implements View.OnClickListener,
        VideoEditWrapper.PreviewWrapperListener, ThumbnailManager.ThumbnailCallback, VideoProgressController.ProgressListener {
    /**
     * Playback states held in playState; pausePlayIfPlaying pauses only from RUNNING or
     * PREVIEWING, and previewAtTimeFinish restarts playback only from NONE or STOP.
     */
    private final static int PLAY_STATE_NONE = 0x00;
    private final static int PLAY_STATE_RUNNING = 0x01;
    private final static int PLAY_STATE_PREVIEWING = 0x02;
    private final static int PLAY_STATE_PREVIEWED = 0x03;
    private final static int PLAY_STATE_STOP = 0x04;
    /**
     * Created during activity construction, so posted runnables run on the main thread; onDestroy
     * clears it so no queued seek runs after teardown.
     */
    private Handler handler = new Handler();

    /**
     * Key used both to fetch the editor from VideoEditWrapper and to build the cover file path.
     */
    private long recordTime;
    private int playState = 0x00;
    private long cutStartTime;
    private long cutEndTime;
    /**
     * -1 means no frame has been chosen since the last startPlay; onPreviewProgressWrapper uses
     * this to do its first seek only once.
     */
    private long previewTimeMs = -1;

    private TXVideoEditer videoEditer;
    private ImageView backButton;
    private ImageView sureButton;
    private String videoPath;
    private FrameLayout playerLayout;
    private FrameLayout playerContainer;
    private ThumbnailProgressView thumbnailProgressView;
    private VideoProgressController videoProgressController;

    private int videoWidth;
    private int videoHeight;

    private Dialog loadingDialog;
    private ImageView backgroundView;
    private RelativeLayout.LayoutParams playerContainerParams;
    private FrameLayout.LayoutParams playerLayoutParams;
    /**
     * At most one task is tracked; starting a new one flags the old one as cancelled.
     */
    private CoverGenerateTask coverTask;

    /**
     * Every check below finishes the activity before setContentView, so a bad intent never builds
     * the views or touches the editor.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 保持屏幕点亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //设置虚拟按键隐藏
        ImmersiveUtils.setHideVirtualKey(window);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                ImmersiveUtils.setHideVirtualKey(window);
            }
        });

        // 解析参数
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // The record time is required; a missing value reads as -1 and closes the screen.
        recordTime  = bundle.getLong("time", -1);
        if (recordTime < 0) {
            finish();
            return;
        }

        // The editor must already be registered for this record time; if it is not, its wrapper
        // entry is cleared before leaving.
        videoEditer = VideoEditWrapper.getInstance().getEditer(recordTime);
        if (videoEditer == null) {
            VideoEditWrapper.getInstance().clear(recordTime);
            finish();
            return;
        }

        cutStartTime = bundle.getLong("start", 0);
        cutEndTime = bundle.getLong("end", 0);
        // The cut range must be non-empty with a positive end: start=1000, end=5000 passes, while
        // start=end=1000 or end=0 closes the screen.
        if (!(cutEndTime > 0 && cutEndTime - cutStartTime > 0)) {
            VideoEditWrapper.getInstance().clear(recordTime);
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_cover);

        videoPath = bundle.getString("key_video_editer_path");
        // Width and height come from the same extras; they drive the player size and the scaled
        // cover size.
        videoWidth = getIntent().getIntExtra("width", 0);
        videoHeight = getIntent().getIntExtra("height", 0);

        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        initViews();
        initPlayer();
        bindListeners();
    }

    /**
     * Restarts playback from cutStartTime on every resume, which also resets previewTimeMs to -1
     * so the next progress callback seeks back to the cut start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    /**
     * Removes the editor's render views, drops any pending posted seeks and unregisters from
     * preview events for this record time.
     */
    @Override
    protected void onDestroy() {
        if (playerLayout != null) {
            playerLayout.removeAllViews();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

        VideoEditWrapper.getInstance().removeTXVideoPreviewListenerWrapper(recordTime, this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        playerLayout = (FrameLayout) findViewById(R.id.cover_layout_player);
        playerLayoutParams = (FrameLayout.LayoutParams)playerLayout.getLayoutParams();
        playerContainer = (FrameLayout) findViewById(R.id.cover_layout_player_container);
        playerContainerParams = (RelativeLayout.LayoutParams)playerContainer.getLayoutParams();
        // Width is fixed from a dimension resource, and height keeps the video's aspect ratio: a
        // 720x1280 video with a 300 px width gives a height of 300*1280/720 = 533.
        playerLayoutParams.width = (int) getResources().getDimension(R.dimen.ts_cover_video_width);
        playerLayoutParams.height = (int) (1f * playerLayoutParams.width * videoHeight/videoWidth);
        playerContainerParams.width = (int) getResources().getDimension(R.dimen.ts_cover_video_width);
        playerContainerParams.height = (int) (1f * playerContainerParams.width * videoHeight/videoWidth);
        backgroundView = (ImageView) findViewById(R.id.background);
        sureButton = (ImageView) findViewById(R.id.btn_sure);
        sureButton.setVisibility(View.INVISIBLE);

        initThumbnails();
    }

    /**
     * The strip spans the full screen width, and the controller, given the thumbnail duration and
     * that width, reports seek positions back through onVideoProgressSeek and
     * onVideoProgressSeekFinish.
     */
    private void initThumbnails() {
        thumbnailProgressView = (ThumbnailProgressView) findViewById(R.id.editer_video_progress_view);
        final ThumbnailManager thumbnailHelper = ThumbnailManager.getInstance();
        final int screenWidth = ScreenUtils.getScreenWidth(this);
        thumbnailProgressView.setViewWidth(screenWidth);
        thumbnailProgressView.setThumbnailData(thumbnailHelper.getThumbnailCount(),
                thumbnailHelper.getThumbnailWidth(), thumbnailHelper.getThumbnailHeight());

        videoProgressController = new VideoProgressController(thumbnailHelper.getDuration());
        videoProgressController.setVideoProgressView(thumbnailProgressView);
        videoProgressController.setVideoProgressSeekListener(this);
        videoProgressController.setVideoProgressDisplayWidth(screenWidth);
    }

    private void initPlayer() {
        initEditer();
        startPlay();
    }

    /**
     * Sets the editor to render into playerLayout; onClick later expects the first child placed
     * there to be a TextureView.
     */
    private void initEditer() {
        VideoUtils.releaseMediaExtractors(videoEditer);
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = playerLayout;
        param.renderMode = TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_EDGE;
        videoEditer.initWithPreview(param);
    }

    /**
     * Clears previewTimeMs before playing the cut range, so the next preview-progress callback
     * performs the initial seek.
     */
    private void startPlay() {
        previewTimeMs = -1;
        playState = PLAY_STATE_RUNNING;
        videoEditer.startPlayFromTime(cutStartTime, cutEndTime);
    }

    private void stopPlay() {
        videoEditer.stopPlay();
        playState = PLAY_STATE_STOP;
    }

    /**
     * STOP and NONE are left unchanged, so a stopped player is not moved to PREVIEWED.
     */
    private void pausePlayIfPlaying() {
        if (playState == PLAY_STATE_PREVIEWING || playState == PLAY_STATE_RUNNING) {
            videoEditer.pausePlay();
            playState = PLAY_STATE_PREVIEWED;
        }
    }

    /**
     * Pauses playback first so the shown frame stays on the chosen time.
     */
    private void previewAtTime(final long timeMs) {
        pausePlayIfPlaying();

        // Clamps only the upper end to one unit before cutEndTime: with cutEndTime=5000, 5200
        // becomes 4999 and 3000 stays 3000; values below cutStartTime pass through.
        previewTimeMs = timeMs > cutEndTime - 1 ? cutEndTime - 1 : timeMs;

        videoEditer.previewAtTime(previewTimeMs);
    }

    /**
     * Called when a drag ends; the final frame is shown through a posted runnable so that it runs
     * after any playback restart issued here.
     */
    public void previewAtTimeFinish(final long timeMs) {
        // From NONE or STOP playback restarts first; from RUNNING or PREVIEWING only the seek is
        // posted; from PREVIEWED nothing happens because the drag already showed the frame.
        if (playState == PLAY_STATE_STOP || playState == PLAY_STATE_NONE) {
            startPlay();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    previewAtTime(timeMs);
                }
            });

        } else if (playState == PLAY_STATE_RUNNING || playState == PLAY_STATE_PREVIEWING){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    previewAtTime(timeMs);
                }
            });
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        VideoEditWrapper.getInstance().addTXVideoPreviewListenerWrapper(recordTime, this);
        ThumbnailManager.getInstance().addThumbnailCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_sure:
                // The dialog is built once and reused; cancelling it only flags the running task,
                // which still writes the file but then takes the cancel path.
                if (loadingDialog == null) {
                    loadingDialog = DialogUtils.createLoadingDialog(this);
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (coverTask != null) {
                                coverTask.markCancelled();
                            }
                        }
                    });
                }

                loadingDialog.show();

                // 获取bitmap
                pausePlayIfPlaying();
                // Each failure path below dismisses the dialog and shows a toast, and the activity
                // stays open.
                if (playerLayout.getChildCount() <= 0) {
                    notifyGenerateCoverError();
                    break;
                }

                View view = playerLayout.getChildAt(0);
                if (view == null || !(view instanceof TextureView)) {
                    notifyGenerateCoverError();
                    break;
                }

                TextureView textureView = (TextureView) view;
                // Reads the frame currently on screen, which after pausePlayIfPlaying is the
                // chosen preview frame.
                Bitmap bmp = textureView.getBitmap();
                // The cover is scaled to half the video size, e.g. 720x1280 becomes 360x640.
                if (bmp == null || bmp.isRecycled()) {
                    notifyGenerateCoverError();
                    break;
                }

                // 启动异步任务
                startGenerateCover(getApplicationContext(), recordTime,
                        Bitmap.createScaledBitmap(bmp,videoWidth/2, videoHeight/2, true));
                break;
        }
    }

    /**
     * Progress positions are offsets from the cut start: with cutStartTime=2000 a seek to 1500
     * previews 3500.
     */
    @Override
    public void onVideoProgressSeek(long currentTimeMs) {
        previewAtTime(cutStartTime + currentTimeMs);
    }

    @Override
    public void onVideoProgressSeekFinish(long currentTimeMs) {
        previewAtTimeFinish(cutStartTime + currentTimeMs);
    }

    /**
     * Posted to the main thread; only the first callback after startPlay, once the editor's
     * surface exists, seeks to the cut start and shows the confirm button, because previewAtTime
     * then sets previewTimeMs.
     */
    @Override
    public void onPreviewProgressWrapper(int time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoEditer != null && previewTimeMs == -1 && VideoUtils.isSurfaceCreated(videoEditer)) {
                    previewAtTime(cutStartTime);
                    sureButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * When playback ends, it restarts and then parks paused on the first frame of the cut.
     */
    @Override
    public void onPreviewFinishedWrapper() {
        KLog.e("testuser", "onPreviewFinishedWrapper");
        handler.post(new Runnable() {
            @Override
            public void run() {
                startPlay();

                // Nested post so the seek runs after startPlay has been issued on an earlier
                // message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        previewAtTime(cutStartTime);
                    }
                });

            }
        });
    }

    /**
     * Only the first thumbnail, index 0, is used, blurred, as the screen background.
     */
    @Override
    public void onThumbnail(ThumbnailManager.Thumbnail thumbnail) {
        if (thumbnail != null && thumbnail.index == 0 && thumbnail.bitmap != null) {
            backgroundView.setImageBitmap(BitmapUtils.toBlur(thumbnail.bitmap, 8));
        }
    }

    @Override
    public boolean onThumbnailComplete() {
        return true;
    }

    /**
     * The cover path is derived from the record time, so every cover for one recording goes to the
     * same file.
     */
    public void startGenerateCover(Context context, long recordTime, Bitmap bmp) {
        String coverPath = StorageUtils.getDiskWorkCoverPath(context, recordTime);
        // The older task is only flagged, not stopped, so it may still finish writing before the
        // new one.
        if (coverTask != null) {
            coverTask.markCancelled();
            coverTask = null;
        }

        coverTask = new CoverGenerateTask(coverPath, bmp);
        coverTask.execute();
    }

    /**
     * 取消封面生成
     */
    public void notifyGenerateCoverCancel() {
    }

    /**
     * 封面生成失败
     */
    public void notifyGenerateCoverError() {
        // Assumes loadingDialog was created by the confirm button, which is the only place these
        // notify methods are reached from.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ToastUtils.showMessage(this,"Generate Cover Failed");
    }

    /**
     * 封面生成完成
     */
    public void notifyGenerateCoverComplete() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Returns RESULT_OK with no data; the cover itself is in the file written by the task.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Module:   CoverGenerateTask
     *
     * Function: 选定封面
     */
    private class CoverGenerateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Owns the scaled bitmap until the result arrives, then drops the reference.
         */
        private String coverPath;
        private Bitmap coverBitmap;
        private boolean cancelled = false;

        public CoverGenerateTask(String coverPath, Bitmap coverBitmap) {
            this.coverBitmap = coverBitmap;
            this.coverPath = coverPath;
        }

        /**
         * Runs on a background thread and returns the result of writing the bitmap to coverPath.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // 更新视频封面
            return CoverUtils.updateCover(coverPath, coverBitmap);
        }

        /**
         * Runs on the main thread, so the notify methods may touch the dialog and finish the
         * activity.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            onCoverGenerated(success);
        }

        protected void onCoverGenerated(Boolean success) {
            coverBitmap = null;
            // A cancel flag wins over the write result, so a cancelled task never closes the
            // screen even if the file was written.
            if (cancelled) {
                notifyGenerateCoverCancel();
            } else if (success) {
                notifyGenerateCoverComplete();
            } else {
                notifyGenerateCoverError();
            }
        }

        void markCancelled() {
            this.cancelled = true;
        }
    }
}
