/*
 * Shows a full-size overlay that tracks one video publish and lets the user retry it, tap its
 * cover, or dismiss it after success. Once setPublishListener registers it with PublishManager,
 * onPublishBegin shows the overlay, and onPublishing records the video's details in mLocalAlbum,
 * saves them through DBUtils and starts a progress bar timed from the file size. The success,
 * failure and generation-error callbacks then update the saved row and the overlay, and the retry
 * tap republishes from mLocalAlbum. The flags visible and animating, with mLocalAlbum, are the
 * shared state that decides which callbacks and taps change the UI.
 */
package com.telvibex.tmt.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.shortvideo.publish.PublishManager;
import com.telvibex.tmt.shortvideo.publish.PublishService;
import com.telvibex.tmt.upload.UploadProgressBar;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendingView extends FrameLayout implements PublishService.PublishListener {
    @Bind(R.id.sending_close)
    ImageView sending_close;

    @Bind(R.id.sending_again)
    ImageView sending_again;

    @Bind(R.id.sending_cover)
    ImageView sending_cover;

    @Bind(R.id.sending_text)
    TextView sending_text;

    @Bind(R.id.sending_done)
    ImageView sending_done;

    @Bind(R.id.upload_progress)
    UploadProgressBar upload_progress;

    /**
     * Told of cover taps and of the done tap; may be null, and each call site checks for that.
     */
    private SendingListener sendingListener;

    private Animation enterAnim;

    private Animation exitAnim;

    /**
     * Played on the retry icon while a send runs; it gets a linear interpolator in onFinishInflate
     * so it runs at a steady speed.
     */
    private Animation againAnim;
    /**
     * True from showSendingView until hideSendingView; the error and success callbacks touch the
     * overlay only while it is set.
     */
    private boolean visible;
    /**
     * Set by startSendingAnim and cleared by stopSendAnim; sending_againClick ignores taps while
     * it is true, so a send in progress cannot be started again.
     */
    private boolean animating;
    /**
     * The album being published, replaced in onPublishing; it becomes null after success or a
     * video or cover generation error, and a later retry tap then just hides the overlay.
     */
    private LocalAlbum mLocalAlbum = new LocalAlbum();

    public SendingView(Context context) {
        this(context, null);
    }

    public SendingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so the bound fields stay null until this
        // runs.
        ButterKnife.bind(this);

        enterAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.sending_view_enter);

        exitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sending_view_exit);

        againAnim = AnimationUtils.loadAnimation(getContext(), R.anim.sending_again_anim);
        LinearInterpolator lir = new LinearInterpolator();
        againAnim.setInterpolator(lir);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps from reaching views behind the overlay.
        return true;
    }

    public void hideSendingView() {
        // Acts only while VISIBLE, so a second call does nothing; stopSendAnim also swaps the
        // progress bar back for the text.
        if(getVisibility() == VISIBLE){
            visible = false;
            this.setVisibility(GONE);
            stopSendAnim();
            startAnimation(exitAnim);
        }
    }

    public void showSendingView() {
        // Acts only while GONE, so a call while already shown keeps the current done, retry and
        // text state instead of resetting it.
        if(getVisibility() == GONE) {
            visible = true;
            this.startAnimation(enterAnim);
            startSendingAnim();
            this.setVisibility(VISIBLE);
            sending_done.setVisibility(GONE);
            sending_again.setVisibility(VISIBLE);
            sending_text.setText(R.string.sending_begin);
        }
    }

    /**
     * 开始上传视频进度条
     */
    public void startUploadProgress(int[] times) {
        // times may be null when onPublishing had no video path; it is passed to setTime
        // unchanged.
        sending_text.setVisibility(GONE);
        upload_progress.setVisibility(VISIBLE);
        upload_progress.setTime(times);
        upload_progress.startProgress();
    }

    private void resetProgress() {
        sending_text.setVisibility(VISIBLE);
        upload_progress.setVisibility(GONE);
        upload_progress.finishProgress();
    }

    public void stopSendAnim(){
        KLog.e("devtester","stopSendAnim");
        // Resetting the animation before clearing it makes the next start replay from its first
        // frame.
        againAnim.reset();
        sending_again.clearAnimation();
        animating = false;
        resetProgress();
    }

    private void startSendingAnim() {
        KLog.e("devtester","startSendAnim");
        againAnim.reset();
        sending_again.clearAnimation();
        sending_again.startAnimation(againAnim);
        animating = true;
    }

    @OnClick(R.id.sending_cover)
    void sending_coverClick() {
        if (sendingListener != null) {
            sendingListener.onCoverClick();
        }
    }

    @OnClick(R.id.sending_done)
    void sending_doneClick() {
        //送出后，点击完成视频消失
        hideSendingView();
        if (sendingListener != null) {
            sendingListener.onVideoSendCompleted();
        }
    }

    @OnClick(R.id.sending_again)
    void sending_againClick() {
        //如果之前这个视频发送失败，点了以后，调用发送重试的功能
        if (!animating) {
            KLog.e("devtester","sending_againClick");
            // mLocalAlbum is null after a successful send or a generation error, leaving nothing
            // to republish, so the tap only closes the overlay.
            if(mLocalAlbum == null){
                KLog.e("devtester","mLocalAlbum == null");
                hideSendingView();
            }else {
                boolean isPublishing = PublishManager.getInstance()
                        .quickPublish(getContext(),
                                mLocalAlbum.getRecordVideoType(),
                                mLocalAlbum.getRecordTime(),
                                mLocalAlbum.getVideoPath(),
                                mLocalAlbum.getCover(),
                                mLocalAlbum.getDescription(),
                                mLocalAlbum.getRatio(),
                                mLocalAlbum.getMusicID(),
                                mLocalAlbum.getJoinerVideoId(),
                                mLocalAlbum.getJoinerSourceId(),
                                mLocalAlbum.getJoinerSourcePath());
                // When quickPublish returns false, animating stays false and the icon stays still,
                // so the user can tap retry again.
                if(isPublishing){
                    startSendingAnim();
                }
            }
        }
    }

    public void setSendingListner(SendingListener sendingListner) {
        // A single listener is kept; each call replaces the previous one, and null removes it.
        this.sendingListener = sendingListner;
    }

    public void setPublishListener(){
        // No publish callback reaches this view until this runs; removePublishListener undoes it
        // so the manager stops holding the view.
        PublishManager.getInstance().addPublishListener(this);
    }

    @Override
    public void onGenerateVideoError(long recordTime) {
        KLog.e("devtester",recordTime+":onGenerateVideoError:"+visible);
        // Only the toast and hiding depend on visible; the saved row and mLocalAlbum are cleared
        // either way.
        if(visible){
            ToastUtils.showMessage(getContext(),R.string.generate_video_error);
            hideSendingView();
        }
        DBUtils.getManage().deleteSendsAlbumById(recordTime);
        mLocalAlbum = null;
    }

    @Override
    public void onGenerateVideoComplete(long recordTime, String videoPath) {
        KLog.e("devtester",recordTime+":onGenerateVideoComplete:"+videoPath);
    }

    @Override
    public void onGenerateCoverError(long recordTime) {
        KLog.e("devtester",recordTime+":onGenerateCoverError");
        if(visible) {
            hideSendingView();
        }
        DBUtils.getManage().deleteSendsAlbumById(recordTime);
        mLocalAlbum = null;
    }

    @Override
    public void onGenerateCoverComplete(long recordTime, String coverPath) {
        KLog.e("devtester",recordTime+":onGenerateCoverComplete:"+coverPath);
        // loadCover skips blank and already-shown paths, so when both the origin and the generated
        // cover arrive, the image reloads only if the path differs.
        loadCover(coverPath);
    }

    @Override
    public void onGenerateOriginCoverComplete(long recordTime, String coverPath) {
        KLog.e("devtester",recordTime+":onGenerateOriginCoverComplete:"+coverPath);
        loadCover(coverPath);
    }

    @Override
    public void onPublishSuccess(long id) {
        KLog.e("devtester",id+":onPublishSuccess:");
        // The saved row is deleted for any successful id; the overlay and toast react only when
        // the id equals the current album's record time.
        DBUtils.getManage().deleteSendsAlbumById(id);
        if(mLocalAlbum != null && mLocalAlbum.getRecordTime() == id) {
            if (visible) {
                showDone();
            }
            ToastUtils.showMessage(getContext(), R.string.sending_completed);
            mLocalAlbum = null;
        }
    }

    public void showDone() {
        // stopSendAnim brings back the text view, which then shows the completion message in place
        // of the progress bar.
        sending_done.setVisibility(VISIBLE);
        stopSendAnim();
        sending_again.setVisibility(GONE);
        sending_text.setText(R.string.sending_completed);
    }

    @Override
    public void onPublishFail(long id) {
        KLog.e("devtester",id+":onPublishFail:");
        if(mLocalAlbum != null && mLocalAlbum.getRecordTime() == id){
            // Status -1 is stored for a failed publish, against 1 set in onPublishing, and the row
            // is updated rather than deleted.
            mLocalAlbum.setStatus(-1);
            DBUtils.getManage().updateSendsAlbum(mLocalAlbum);
            sending_text.setText(R.string.sending_failed);
            // Stopping is posted to the view's queue, so it runs on the UI thread after this
            // callback returns; animating stays true until then and retry taps before that are
            // ignored.
            post(new Runnable() {
                @Override
                public void run() {
                    stopSendAnim();
                }
            });
        }
    }

    private void loadCover(String coverPath){
        if(!StringUtils.isBlank(coverPath)){
            // The last loaded path is kept in the cover view's tag under R.id.image_url; an equal
            // path skips the reload.
            String oldCoverPath = (String) sending_cover.getTag(R.id.image_url);
            if(!coverPath.equals(oldCoverPath)){
                sending_cover.setTag(R.id.image_url,coverPath);
                // The cast needs the view's context to be an Activity; any other context throws
                // ClassCastException here.
                Activity activity = (Activity) getContext();
                SimpleGlideModule.setImage(activity,coverPath,sending_cover, SimpleGlideModule.IMAGETYPE.VIDEO);
            }
        }
    }

    public void removePublishListener(){
        PublishManager.getInstance().removePublishListener(this);
    }

    @Override
    public void onPublishing(int recordType, long recordTime, String videoPath, String cover, String description, float ratio, String musicId, String videoId, String sourceId, String sourcePath) {
        KLog.e("devtester",recordTime+":onPublishing:"+cover);
        sending_text.setText(R.string.sending_begin);
        // A fresh album replaces any earlier one, so success and failure callbacks for an older
        // record time no longer match.
        mLocalAlbum = new LocalAlbum();
        mLocalAlbum.setRecordTime(recordTime);
        mLocalAlbum.setStatus(1);
        mLocalAlbum.setVideoPath(videoPath);
        mLocalAlbum.setDescription(description);
        mLocalAlbum.setRatio(ratio);
        mLocalAlbum.setCover(cover);
        mLocalAlbum.setMusicID(musicId);
        mLocalAlbum.setAccountID(UserUtils.getAccountID());
        mLocalAlbum.setRecordVideoType(recordType);
        mLocalAlbum.setJoinerVideoId(videoId);
        mLocalAlbum.setJoinerSourceId(sourceId);
        mLocalAlbum.setJoinerSourcePath(sourcePath);
        // The creation time is stored as local time text in year-month-day_hour-minute-second
        // form.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        mLocalAlbum.setCreateTime(df.format(new Date()));
        // The row is saved before the upload starts so onPublishFail can update it and
        // onPublishSuccess can delete it.
        DBUtils.getManage().saveSendsAlbum(mLocalAlbum);
        loadCover(cover);
        int[] times = null;
        // With an empty or null path, times stays null; otherwise the file length in bytes is
        // turned into timings by UserUtils.getTimes.
        if(!TextUtils.isEmpty(videoPath)){
            long size = FileUtils.getFileLength(new File(videoPath));
            times = UserUtils.getTimes(size);
        }
        startUploadProgress(times);
    }

    @Override
    public void onPublishBegin(long id) {
        KLog.e("devtester",id+":onPublishBegin:");
        // Because showSendingView acts only while GONE, a begin for another video while the
        // overlay is shown leaves its state unchanged.
        showSendingView();
    }

    /**
     * Callbacks to the host: a cover tap, and a done tap after a successful send, by which time
     * the overlay is already hidden.
     */
    public interface SendingListener {
        void onCoverClick();

        void onVideoSendCompleted();
    }
}
