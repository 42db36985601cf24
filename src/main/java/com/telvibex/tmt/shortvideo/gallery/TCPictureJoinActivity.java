/*
 * Turns the picture paths from the intent into a slideshow video with the TXVideoEditer SDK.
 * onCreate decodes each picture into a scaled bitmap, gives the bitmaps to the editor, applies
 * transition 1 and attaches a looping preview to the preview container. The transition buttons
 * swap the transition and replay the preview with the returned duration. playState separates
 * previewing from generating, so lifecycle pauses and stops leave a running generation alone. Next
 * shows a non-cancelable progress dialog and writes the video to a new work path. On success, the
 * path and duration are returned as a TCGalleryFileInfo and the activity finishes.
 */
package com.telvibex.tmt.shortvideo.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.tmt.shortvideo.cutter.VideoProcessProgressFragment;
import com.telvibex.tmt.utils.BitmapUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片拼接界面：选择完图片后进入，可进行图片的拼接
 */
public class TCPictureJoinActivity extends FragmentActivity implements View.OnClickListener,
        TXVideoEditer.TXVideoGenerateListener,
        TXVideoEditer.TXVideoPreviewListener {
    private static final String TAG = TCPictureJoinActivity.class.getSimpleName();

    /**
     * playPreview restarts from READY or STOP. GENERATE keeps onPause and onStop from touching
     * playback.
     */
    private static final int STATE_READY = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_STOP = 4;
    private static final int STATE_GENERATE = 8;

    private ImageView backButton;// 返回上一页
    private TextView nextButton;// 生成视频进行下一步
    private FrameLayout previewContainer;// 预览区
    private TXVideoEditer videoEditor; // SDK 接口类

    /**
     * Holds the preview length returned by setPictureTransition. It bounds every playback and
     * becomes the duration reported for the generated file.
     */
    private long videoDuration = 0;

    private ImageButton transitionButton1;
    private ImageButton transitionButton2;
    private ImageButton transitionButton3;
    private ImageButton transitionButton4;
    private ImageButton transitionButton5;
    private ImageButton transitionButton6;


    private VideoProcessProgressFragment progressFragment;

    private ArrayList<String> picturePaths;
    /**
     * Owned here and recycled in onDestroy after the editor is released.
     */
    private ArrayList<Bitmap> bitmaps;             //图片缓存

    private String outputPath;
    private long generateTime;
    /**
     * Starts in STOP so that the first onResume begins playback.
     */
    private int playState = STATE_STOP; // 0 空闲 1 播放中 3 暂停 4 停止 8 生成中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_join);

        picturePaths = getIntent().getStringArrayListExtra("key_multi_pic_list");
        // Exits before the editor exists, so onDestroy finds it null and skips release.
        if (picturePaths == null || picturePaths.size() == 0) {
            finish();
            return;
        }
        videoEditor = new TXVideoEditer(this);
        /**   加载图片 ※**/
        loadBitmaps(picturePaths);
        if (bitmaps == null || bitmaps.size() < 1) {
            finish();
            return;
        }

        // A return of -1 means the editor rejected the bitmaps. The screen then shows a toast and
        // closes without a preview.
        int ret = videoEditor.setPictureList(bitmaps, 20);
        if (ret == -1) {
            ToastUtils2.show(this, R.string.tc_pictures_join_exception);
            finish();
            return;
        } else {
            /**   设置转场特效，返回预览时长 ※ **/
            videoDuration = videoEditor.setPictureTransition(1);
        }
        /**   定义图片视频信息 ※ **/
        TXVideoEditConstants.TXVideoInfo txVideoInfo = new TXVideoEditConstants.TXVideoInfo();
        txVideoInfo.duration = videoDuration;
        txVideoInfo.audioSampleRate = 20;
        txVideoInfo.width = 540;
        txVideoInfo.height = 960;

        initViews();
        setupPreview();
    }

    /**   加载并压缩图片 **/
    private void loadBitmaps(List<String> picPathList) {
        // A new list is built on each call, keeping the order and count of the paths, so bitmap i
        // comes from path i. Each image is decoded at a 540x960 target.
        bitmaps = new ArrayList<>();
        for (int i = 0; i < picPathList.size(); i++) {
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(picPathList.get(i), 540, 960);
            bitmaps.add(bitmap);
        }
    }

    /**   设置预览 ※ **/
    private void setupPreview() {
        // The preview renders into previewContainer, which is why onCreate calls initViews before
        // this.
        if (videoEditor != null) {
            videoEditor.setTXVideoPreviewListener(this);
            TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
            param.videoView = previewContainer;
            param.renderMode = 2;
            videoEditor.initWithPreview(param);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playPreview();
    }

    private void playPreview() {
        // Only READY and STOP restart playback from 0. PLAYING, PAUSE and GENERATE are left
        // unchanged.
        if (playState == STATE_READY || playState == STATE_STOP) {
            if (videoEditor != null) {
                /**   从0开始播放预览 ※ **/
                videoEditor.startPlayFromTime(0, videoDuration);
                playState = STATE_PLAYING;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While generating, the state and the editor are left alone, so generation keeps running
        // in the background.
        if (videoEditor != null && playState != STATE_GENERATE) {
            playState = STATE_PAUSE;
            /**   暂停预览 ※ **/
            videoEditor.pausePlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoEditor != null && playState != STATE_GENERATE) {
            playState = STATE_STOP;
            /**   停止预览 ※ **/
            videoEditor.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The editor is released before the bitmaps it was given are recycled.
        if (videoEditor != null) {
            /**  释放sdk ※ **/
            videoEditor.release();
            videoEditor = null;
            for (Bitmap btm : bitmaps) {
                btm.recycle();
            }
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        nextButton = (TextView) findViewById(R.id.btn_next);
        previewContainer = (FrameLayout) findViewById(R.id.layout_palyer);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        transitionButton1 = (ImageButton) findViewById(R.id.transition1);
        transitionButton2 = (ImageButton) findViewById(R.id.transition2);
        transitionButton3 = (ImageButton) findViewById(R.id.transition3);
        transitionButton4 = (ImageButton) findViewById(R.id.transition4);
        transitionButton5 = (ImageButton) findViewById(R.id.transition5);
        transitionButton6 = (ImageButton) findViewById(R.id.transition6);

        transitionButton1.setOnClickListener(this);
        transitionButton2.setOnClickListener(this);
        transitionButton3.setOnClickListener(this);
        transitionButton4.setOnClickListener(this);
        transitionButton5.setOnClickListener(this);
        transitionButton6.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the editor has been released after a successful generation.
        if (videoEditor == null)
            return;
        // Defaults to the current length, so an unmatched id replays the preview with the old
        // duration.
        long timeMs = videoDuration;
        // Every click stops the preview first. Back and next return without replaying it.
        videoEditor.stopPlay();
        switch (v.getId()) {
            case R.id.btn_back: {
                onBackPressed();
            }
            return;
            case R.id.btn_next: {
                startGenerateVideo();
            }
            return;
            // Buttons map to transition values out of order: buttons 3, 4 and 5 pass 4, 5 and 3.
            case R.id.transition1: {
                /**   动态设置转场特效，返回预览总时长 ※ **/
                timeMs = videoEditor.setPictureTransition(1);
                break;
            }
            case R.id.transition2: {
                timeMs = videoEditor.setPictureTransition(2);
                break;
            }
            case R.id.transition3: {
                timeMs = videoEditor.setPictureTransition(4);
                break;
            }
            case R.id.transition4: {
                timeMs = videoEditor.setPictureTransition(5);
                break;
            }
            case R.id.transition5: {
                timeMs = videoEditor.setPictureTransition(3);
                break;
            }
            case R.id.transition6: {
                timeMs = videoEditor.setPictureTransition(6);
                break;
            }
            default: {
                break;
            }
        }
        // The new length is stored so that looping in onPreviewFinished and the result info use
        // it.
        videoDuration = timeMs;
        videoEditor.startPlayFromTime(0, timeMs);

    }

    /**
     * The state becomes GENERATE before the dialog appears, so a pause caused by the dialog or the
     * app leaves generation running.
     */
    private void startGenerateVideo() {
        if (videoEditor != null) {
            videoEditor.stopPlay();
            playState = STATE_GENERATE;

            generateTime = System.currentTimeMillis();
            // The output path is derived from the start time kept in generateTime.
            outputPath = StorageUtils.getDiskWorkVideoPath(this, generateTime);

            // The fragment is created once and reused for later generations.
            if (progressFragment == null) {
                ensureProgressFragment();
            }
            progressFragment.setProgress(0);
            progressFragment.setCancelable(false);
            // Because the dialog cannot be cancelled, its stop button is the only way to end
            // generation early.
            progressFragment.show(getSupportFragmentManager(), "progress_dialog");

            // The listener is registered before generateVideo starts, so progress and completion
            // callbacks arrive here.
            videoEditor.setVideoGenerateListener(this);

            /**   开始生成视频 ※ **/
            videoEditor.generateVideo(2, outputPath);
        }
    }

    /**
     * 生成进度对话框
     */
    private void ensureProgressFragment() {
        if (progressFragment == null) {
            progressFragment = new VideoProcessProgressFragment();
            progressFragment.setOnClickStopListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancelGenerate sets READY first, which lets playPreview replay from 0.
                    cancelGenerate();
                    playPreview();
                }
            });
        }
        progressFragment.setProgress(0);
    }

    private void cancelGenerate() {
        // Returns early unless generation is running, so a second stop tap has no effect.
        if (playState != STATE_GENERATE) {
            return;
        }
        progressFragment.dismiss();

        ToastUtils2.show(this, R.string.tc_cancel_join_picture);
        progressFragment.setProgress(0);
        playState = STATE_READY;
        if (videoEditor != null) {
            /**   停止生成视频 ※ **/
            videoEditor.cancel();
        }

    }

    /**
     * 视频生成进度
     */
    @Override
    public void onGenerateProgress(final float progress) {
        // The SDK reports progress as a fraction, for example 0.42 becomes 42 on the dialog. The
        // update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressFragment.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onGenerateComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A retCode other than 0 closes the dialog, leaves the screen open and resets the
                // state to READY.
                if (result.retCode == 0) {
                    //视频生成完成
                    progressFragment.dismiss();
                    // Nulling the editor stops onDestroy from releasing it again and makes later
                    // clicks no-ops.
                    if (videoEditor != null) {
                        /**     释放videoEditor ※ **/
                        videoEditor.release();
                        videoEditor = null;
                    }
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // The receiving gallery reads this info under key_video_gallery_info and
                    // checks the file again before cutting.
                    TCGalleryFileInfo fileInfo = new TCGalleryFileInfo();
                    fileInfo.setFilePath(outputPath);
                    fileInfo.setDuration(videoDuration);
                    bundle.putSerializable("key_video_gallery_info", fileInfo);
                    resultIntent.putExtras(bundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    progressFragment.dismiss();
                }
                // Runs after both outcomes, so a failed run can be started again.
                playState = STATE_READY;
            }
        });
    }

    @Override
    public void onPreviewProgress(int time) {
        // Logs only; preview progress drives no UI here.
        KLog.i(TAG, "ProgressBar" + time);
    }

    @Override
    public void onPreviewFinished() {
        // Replaying when the preview ends makes it loop. This is skipped once the editor is
        // released.
        if (videoEditor != null) {
            videoEditor.startPlayFromTime(0, videoDuration);
            playState = STATE_PLAYING;
        }
    }
}
