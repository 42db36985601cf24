/*
 * Trims a video to a chosen time range and returns that range to the calling screen. onCreate
 * reads the intent extras and registers a TXVideoEditer with VideoEditWrapper under sessionTime.
 * It then starts VideoInfoLoader on a background thread, which posts the result to MainHandler;
 * onVideoInfoLoaded sets the initial range, loads thumbnails and starts a looping preview.
 * Releasing the range slider updates cutStartTime and cutEndTime, and the next button runs
 * processVideo, whose success callback returns the range with RESULT_OK. Back, the stop button, an
 * incoming call, onStop and processing errors all go through closeIfActive, which cancels at most
 * once.
 */
package com.telvibex.tmt.shortvideo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvibex.tmt.shortvideo.cutter.VideoProcessProgressFragment;
import com.telvibex.tmt.shortvideo.edit.thumbnail.ThumbnailManager;
import com.telvibex.tmt.shortvideo.utils.ChangeListeners;
import com.telvibex.tmt.shortvideo.utils.VideoConstants;
import com.telvibex.tmt.shortvideo.view.TSVideoEditView;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.VideoUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.lang.ref.WeakReference;

public class TSCutterActivity extends FragmentActivity implements View.OnClickListener,
        VideoEditWrapper.PreviewWrapperListener, ThumbnailManager.ThumbnailCallback, TXVideoEditer.TXVideoProcessListener {

    private static final String TAG = "TSCutterActivity";

    /**
     * Editor for this screen; it is also stored in VideoEditWrapper under sessionTime, and that
     * entry is cleared again by closeIfActive.
     */
    private TXVideoEditer videoEditer;
    private VideoProcessProgressFragment progressFragment;

    private String videoPath;
    /**
     * Selected range in milliseconds: onVideoInfoLoaded sets it to 0 through min(duration, 30000),
     * and each slider release replaces it.
     */
    private long cutStartTime;
    private long cutEndTime;

    private Dialog loadingDialog;
    private FrameLayout playerLayout;
    private TextView durationText;
    private MainHandler handler;
    /**
     * Background thread running VideoInfoLoader; onDestroy interrupts it if it is still alive.
     */
    private Thread thread;
    private TSVideoEditView videoEditView;
    /**
     * -1=idle ,1=play, 4=pause
     */
    private int playState = -1;
    /**
     * 页面是否尚未结束
     */
    private boolean isActive = true;
    /**
     * 预览缩略图是否就绪
     */
    private boolean previewReady = true;

    private CallStateListener phoneListener;
    /**
     * Defaults to 7 and is echoed back in the result; 10 also carries the joined ids, and 8 may
     * delay the preview.
     */
    private int type;

    private int sourceWidth;
    private int sourceHeight;
    /**
     * Key for this screen's state in VideoEditWrapper; taken from the "time" extra, or the current
     * time when that is missing or not positive.
     */
    private long sessionTime;
    /**
     * The player fills the screen width, and its height keeps the source aspect ratio.
     */
    private int playerWidth;
    private int playerHeight;
    /**
     * Read only when type is 10 and returned unchanged in the result.
     */
    private String joinedId;
    private String joinedSourceId;
    private String joinedSourcePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The virtual keys are hidden again whenever the system UI visibility changes, for example
        // after the user swipes them into view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                ImmersiveUtils.setHideVirtualKey(window);
            }
        });

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras there is no video to trim, so the screen cancels before inflating any
        // layout.
        if (bundle == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_video_cutter);
        videoPath = bundle.getString("key_video_editer_path");
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showMessage(TSCutterActivity.this, "FILE ERROR,CHOOSE ANOTHER!");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        type = bundle.getInt("type", 7);

        if (type == 10) {
            joinedId = bundle.getString("video_joined_id");
            joinedSourceId = bundle.getString("video_joined_source_id");
            joinedSourcePath = bundle.getString("video_joined_source_path");
        }
        else if(type == 8){
            if(UserUtils.isLowDevice() == 1){
                previewReady = false;
            }
        }

        // A caller may pass its own session time so that it shares VideoEditWrapper state with
        // this screen.
        sessionTime = bundle.getLong("time", -1);
        if(sessionTime <= 0){
            sessionTime = System.currentTimeMillis();
        }

        sourceWidth = bundle.getInt("width",VideoConstants.PORTRAIT_SIZES[0]);
        sourceHeight = bundle.getInt("height",VideoConstants.LANDSCAPE_SIZES[0]);

        playerWidth = ScreenUtils.getScreenWidth(this);
        // Example: a 1080 px wide screen and a 720x1280 source give 1080 * 1280 / 720 = 1920 px of
        // height.
        playerHeight = (int) ((float)playerWidth * sourceHeight / sourceWidth);

        // Clears anything left under this session before the new editor is registered.
        VideoEditWrapper.getInstance().clear(sessionTime);

        videoEditer = new TXVideoEditer(getApplicationContext());
        videoEditer.setVideoPath(videoPath);
        VideoEditWrapper.getInstance().setEditer(videoEditer,sessionTime);
        ensureProgressFragment();
        listenPhoneState(sessionTime);
        setupViews();
        // The handler must exist before the thread starts, because the loader reads
        // activity.handler and posts nothing when it is null.
        handler = new MainHandler();
        thread = new Thread(new VideoInfoLoader(this));
        thread.start();
        // Dismissed in onVideoInfoLoaded once the media info arrives.
        loadingDialog = DialogUtils.createLoadingDialog(this);
        loadingDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting stops a loader that is still running; the handler cleanup below stops a
        // result that was already queued.
        if (thread != null && !thread.isInterrupted() && thread.isAlive()) {
            thread.interrupt();
        }
        thread = null;
        if (handler != null) {
            // Removes a pending MSG_VIDEO_INFO, and nulling the field makes both the loader and
            // handleMessage skip their work.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        VideoEditWrapper.getInstance().removeTXVideoPreviewListenerWrapper(sessionTime,this);
        stopPhoneListening();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersiveUtils.setHideVirtualKey(getWindow());
        if (playState == 4) {
            if(videoEditer!=null && previewReady){
                // Resumes the current range, not the full clip.
                videoEditer.startPlayFromTime(cutStartTime, cutEndTime);
            }
            playState = 1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playState == 1) {
            if(videoEditer!=null && previewReady){
                videoEditer.stopPlay();
            }
            playState = 4;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends it with RESULT_CANCELED, unless processing already succeeded and
        // cleared isActive.
        closeIfActive();
    }

    private void setupViews() {
        int mScreenWidth = ScreenUtils.getScreenWidth(this);
        int mScreenHeight = ScreenUtils.getScreenRealHeight(this);

        ImageView mBtnBack = (ImageView) findViewById(R.id.btn_back);
        View mBtnNext = findViewById(R.id.btn_next);
        playerLayout = (FrameLayout) findViewById(R.id.layout_palyer);
        durationText = (TextView) findViewById(R.id.tv_choose_duration);
        FrameLayout mCutterVideoContainer = (FrameLayout) findViewById(R.id.cutter_layout_player);

        videoEditView = (TSVideoEditView) findViewById(R.id.video_edit_view);
        videoEditView.setCutChangeListener(cutChangeListener);
        // Stays hidden until onVideoInfoLoaded has the duration and thumbnail count.
        videoEditView.setVisibility(View.INVISIBLE);

        View mBottomBlank = findViewById(R.id.cutter_bottom_fill_blank);
        View mNormalBottomBlank = findViewById(R.id.normal_bottom_fill_blank);

        float ratio = (float)sourceWidth / sourceHeight;

        int titleBarHeight = (int) getResources().getDimension(R.dimen.ts_edit_titlebar_height);

        RelativeLayout.LayoutParams videoPlayParams = (RelativeLayout.LayoutParams) mCutterVideoContainer.getLayoutParams();
        videoPlayParams.width = playerWidth;
        videoPlayParams.height = playerHeight;
        // Only a square source gets the extra top margin of 30.5 dp plus the title bar height.
        if(ratio  == 1){
            videoPlayParams.topMargin = ScreenUtils.dip2px(this,(float) 30.5)+titleBarHeight;
        }

        // 竖屏视频且屏幕比 9:16 更长时，画面靠顶并在底部留白
        if((float)playerWidth / playerHeight <= 0.56666666F && (float)mScreenWidth / mScreenHeight < (float)9/16){
            videoPlayParams.addRule(RelativeLayout.ALIGN_PARENT_TOP );
            mBottomBlank.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams mBottomBlankLayout = (RelativeLayout.LayoutParams)mBottomBlank.getLayoutParams();
            // Example: a 2340 px screen and a 1920 px player give (2340 - 1920) * 2.8 = 1176 px of
            // blank space.
            mBottomBlankLayout.height = (int)((mScreenHeight - playerHeight)*2.8);
        }
        // The screen-ratio tests here and above are exclusive, so at most one of the two bottom
        // blanks becomes visible.
        if((float)playerWidth / playerHeight <= 0.56666666F && (float)mScreenWidth / mScreenHeight >= (float)9/16){
            mNormalBottomBlank.setVisibility(View.VISIBLE);
        }


        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    private void ensureProgressFragment() {
        // The fragment is created once and reused, so the stop listener is attached only one time.
        if (progressFragment == null) {
            progressFragment = VideoProcessProgressFragment.newInstance("Video Processing...");
            progressFragment.setOnClickStopListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stopping from the progress dialog cancels the whole screen.
                    closeIfActive();
                }
            });
        }
    }

    private void showProgress() {
        // Resets the progress before each show so that no value from an earlier run is displayed.
        progressFragment.setProgress(0);
        progressFragment.show(getSupportFragmentManager(), "work_progress");
    }

    private void onVideoInfoLoaded(VideoUtils.MediaInfoResult info) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Despite its name, this value is the duration in milliseconds. Example: 45000 becomes a
        // 0–30000 range labelled 30 s, and 12500 becomes 0–12500 labelled 12 s.
        int seconds = (int) info.duration;
        cutStartTime = 0;
        int actualSeconds;
        if (seconds > 30000) {
            cutEndTime = 30000;
            actualSeconds = 30;
        } else {
            cutEndTime = info.duration;
            actualSeconds = seconds / 1000;
        }

        int count;
        // Low devices load thumbnails through ThumbnailManager, which calls onThumbnail and
        // onThumbnailComplete; other devices use the sampler and sampleListener.
        if(UserUtils.isLowDevice() == 1){
            ThumbnailManager.getInstance().setVideoInfo(getApplicationContext(),videoPath,sourceWidth,sourceHeight,cutStartTime,cutEndTime);
            ThumbnailManager.getInstance().loadThumbnail(sessionTime);
            count = ThumbnailManager.getInstance().getThumbnailCount();
            ThumbnailManager.getInstance().addThumbnailCallback(this);
        }
        else{
            // There is one thumbnail per started 4 s block: 30 s gives 29/4 + 1 = 8, 12 s gives 3,
            // and 0 s gives 1 because -1/4 truncates to 0.
            count = (actualSeconds - 1) / 4 + 1;
            VideoUtils.ImageSampler.getInstance().getSampleImages(count, videoPath, sampleListener);
        }

        videoEditView.setMediaFileInfo(info);
        videoEditView.setCount(count);
        videoEditView.setVisibility(View.VISIBLE);

        // The extractors are released before initWithPreview binds the editor to playerLayout.
        VideoUtils.releaseMediaExtractors(videoEditer);

        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.renderMode = TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_EDGE;
        param.videoView = playerLayout;
        videoEditer.initWithPreview(param);

        // The registration makes onPreviewFinishedWrapper restart the preview, so it loops over
        // the range.
        VideoEditWrapper.getInstance().addTXVideoPreviewListenerWrapper(sessionTime, this);
        if (previewReady) {
            videoEditer.startPlayFromTime(0, cutEndTime);
        }
        // This is set even when playback is deferred, so the thumbnail completion callbacks know
        // to start playing.
        playState = 1;

        durationText.setVisibility(View.VISIBLE);
        durationText.setText(String.valueOf(actualSeconds) + "s");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_next:
                try{
                    startVideoProcessing();
                }catch(Exception e){
                    // If processing throws, the screen closes through the back path instead of
                    // crashing.
                    onBackPressed();
                }

                break;
            default:
                break;
        }
    }

    private void startVideoProcessing() {
        // Ranges shorter than 3000 ms are rejected with a hint, and the preview keeps playing.
        if (cutEndTime - cutStartTime < 3000) {
            ToastUtils.showMessage(this, getString(R.string.Cutter_video_limit_tips));
            return;
        }

        videoEditer.stopPlay();
        playState = 4;
        // The isAdded check keeps repeated taps from starting a second processing run while the
        // dialog is shown.
        if (!progressFragment.isAdded()) {
            showProgress();
            TXVideoEditConstants.TXThumbnail thumb = new TXVideoEditConstants.TXThumbnail();
            thumb.count = 1;
            thumb.height = 1;
            thumb.width = 1;
            videoEditer.setThumbnail(thumb);
            // Only the selected range is processed; the 1x1 single thumbnail setting keeps the
            // thumbnail output minimal.
            videoEditer.setCutFromTime(cutStartTime, cutEndTime);
            videoEditer.setVideoProcessListener(this);
            videoEditer.processVideo();
        }
    }

    @Override
    public void onProcessProgress(final float progress) {
        // The editor may report from a worker thread, so the fragment is updated on the UI thread,
        // with progress scaled by 100.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressFragment.setProgress((int) (progress * 100));
            }
        });
    }

    @Override
    public void onProcessComplete(final TXVideoEditConstants.TXGenerateResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressFragment != null && progressFragment.isAdded()) {
                    progressFragment.dismiss();
                }
                if (result.retCode == TXVideoEditConstants.GENERATE_RESULT_OK) {
                    returnResult();
                    // Clearing isActive after a success stops the onStop that follows finish()
                    // from replacing RESULT_OK with RESULT_CANCELED.
                    isActive = false;
                } else {
                    ToastUtils.showMessage(TSCutterActivity.this, R.string.toast_process_error);
                    closeIfActive();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If closeIfActive already finished the screen, the default back handling is skipped;
        // otherwise the screen cancels normally.
        if (!closeIfActive()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * 返回SeekBar选定的起始时间
     */
    private void returnResult() {
        // All input extras are echoed back along with start and end, so the caller can continue
        // with the same session and size.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("type",type);
        extras.putString("video_joined_id",joinedId);
        extras.putLong("start",cutStartTime);
        extras.putLong("end",cutEndTime );
        extras.putString("key_video_editer_path", videoPath);
        extras.putInt("width", sourceWidth);
        extras.putInt("height", sourceHeight);
        extras.putLong("time", sessionTime);
        extras.putString("video_joined_source_id",joinedSourceId);
        extras.putString("video_joined_source_path",joinedSourcePath);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Runs its closing work only once: it clears the session state in VideoEditWrapper, cancels
     * and finishes, and returns true only on that first call.
     */
    private boolean closeIfActive() {
        boolean closed = false;
        if (isActive) {
            isActive = false;
            closed = true;
            if (progressFragment != null && progressFragment.isAdded()) {
                progressFragment.dismiss();
            }
            VideoEditWrapper.getInstance().clear(sessionTime);
            setResult(RESULT_CANCELED);
            finish();
        }
        return closed;
    }

    @Override
    public void onPreviewProgressWrapper(int time) {

    }

    @Override
    public void onPreviewFinishedWrapper() {
        KLog.i("jsmith","onPreviewFinishedWrapper startPlayFromTime mCutterStartTime:"+cutStartTime+",mCutterEndTime:"+cutEndTime);
        // Restarts the preview when it ends, so it keeps looping over the current range.
        videoEditer.startPlayFromTime(cutStartTime, cutEndTime);
    }

    @Override
    public void onThumbnail(ThumbnailManager.Thumbnail thumbnail) {
        if(thumbnail != null){
            // Places each bitmap by its index, so thumbnails can arrive in any order.
            videoEditView.addBitmap(thumbnail.index,thumbnail.bitmap);
        }
    }

    @Override
    public boolean onThumbnailComplete() {
        // This matches completeDecode for the ThumbnailManager path: it unblocks a preview that
        // was deferred and starts it if the state is play.
        if (!previewReady) {
            previewReady = true;
            if (playState == 1&&videoEditer!=null) {
                videoEditer.startPlayFromTime(0, cutEndTime);
            }
        }
        return true;
    }

    private VideoUtils.FrameListener sampleListener = new VideoUtils.FrameListener() {
        @Override
        public void sampleProcess(int progress, Bitmap bmp) {
            // The sampler's progress value serves as the thumbnail slot index.
            videoEditView.addBitmap(progress, bmp);
        }

        @Override
        public void completeDecode() {
            if (!previewReady) {
                previewReady = true;
                if (playState == 1&&videoEditer!=null) {
                    videoEditer.startPlayFromTime(0, cutEndTime);
                }
            }
        }
    };

    /**
     * Being static and holding only a weak reference, the loader does not keep a finished activity
     * in memory while it reads the file.
     */
    private static class VideoInfoLoader implements Runnable {
        private WeakReference<TSCutterActivity> activityRef;

        VideoInfoLoader(TSCutterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            TSCutterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            VideoUtils.MediaInfoResult info = VideoUtils.getTSVideoInfo(activity.videoPath, false, false, false);
            // 页面销毁后 handler 已置空
            MainHandler handler = activity.handler;
            if (handler == null) {
                return;
            }
            // Media info that cannot be read is treated as an unsupported format.
            if (info == null) {
                handler.sendEmptyMessage(MainHandler.MSG_NO_SUPPORT);
            } else {
                Message msg = Message.obtain();
                msg.what = MainHandler.MSG_VIDEO_INFO;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so both messages are handled on the UI thread.
     */
    class MainHandler extends Handler {
        static final int MSG_VIDEO_INFO = 0;
        static final int MSG_NO_SUPPORT = -1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After onDestroy sets handler to null, any message still in flight is ignored.
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case MSG_NO_SUPPORT:
                    ToastUtils.showMessage(TSCutterActivity.this, R.string.toast_no_support);
                    // The screen closes through the same path as the back button, which cancels
                    // it.
                    onBackPressed();
                    break;
                case MSG_VIDEO_INFO:
                    VideoUtils.MediaInfoResult info = (VideoUtils.MediaInfoResult) msg.obj;
                    onVideoInfoLoaded(info);
                    break;
                default:
                    break;
            }
        }
    }

    private ChangeListeners.CutChangeListener cutChangeListener = new ChangeListeners.CutChangeListener() {
        @Override
        public void onCutClick() {

        }

        @Override
        public void onCutChangeKeyDown() {
            KLog.i(TAG, "mCutChangeListener, onCutChangeKeyDown, stopPlay()");
            // Playback stops while the user drags the slider.
            videoEditer.stopPlay();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onCutChangeKeyUp(long startTime, long endTime, int duration) {
            KLog.i(TAG, "mCutChangeListener, onCutChangeKeyUp" + startTime + "-" + endTime);
            // The new range is stored, the preview replays it, and the label shows whole seconds;
            // for example, 2500–9800 ms is shown as 7 s.
            cutStartTime = startTime;
            cutEndTime = endTime;
            videoEditer.startPlayFromTime(startTime, endTime);
            durationText.setText(String.valueOf((endTime - startTime) / 1000) + "s");
            playState = 1;
        }
    };

    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // A ringing call or an answered call closes the editor with RESULT_CANCELED.
                case TelephonyManager.CALL_STATE_RINGING: // 响铃
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接电话
                    closeIfActive();
                    break;
            }
        }
    }

    private void listenPhoneState(long sessionTime) {
        // The listener is registered only once, and stopPhoneListening unregisters it in
        // onDestroy.
        if (phoneListener == null) {
            phoneListener = new CallStateListener();
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void stopPhoneListening() {
        if (phoneListener != null) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            // LISTEN_NONE stops the call-state callbacks for this listener.
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneListener = null;
    }
}
