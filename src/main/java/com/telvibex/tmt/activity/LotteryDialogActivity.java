/*
 * Runs a lottery screen and then offers to share a work's video. onCreate reads a permission flag
 * and a WorkModel from the intent, and initView shows either the no-permission panel or the start
 * button. Pressing start spins two images, blocks the back key and sends request 78;
 * doItInUIThread maps the reply to the won, not-won, no-permission or failed layout, each of which
 * re-enables back. Sharing runs onClickVideoShare, shareVideo, then downloadAndShare, which reuses
 * a local copy when one exists and otherwise calls startDownload. startDownload's listener drives
 * the shared progress dialog and shares, announces or retries when the download ends.
 */
package com.telvibex.tmt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.App;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.okhttp.DownloadManager;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 抽奖页
 * */
public class LotteryDialogActivity extends BaseActivity {

    private static final String TAG = "LotteryDialogActivity";
    @Bind(R.id.lottery_title)
    protected TextView mTVLotteryTitle;
    @Bind(R.id.lottery_no_won)
    protected TextView mTVLotteryNoWon;
    @Bind(R.id.lottery)
    protected LinearLayout mLottery;
    @Bind(R.id.bonus)
    protected TextView mTVBonus;
    @Bind(R.id.lottery_start)
    protected ImageView mImgStart;
    @Bind(R.id.relat_close)
    protected LinearLayout mClose;
    @Bind(R.id.lin_bonus)
    protected LinearLayout mLayBonus;
    @Bind(R.id.lottery_dialog_zhuanpan)
    protected ImageView mImgZhuanpan;
    @Bind(R.id.lottery_zhizhen)
    protected ImageView mImgZhizhen;
    @Bind(R.id.lottery_end)
    protected ImageView mImgLotteryEnd;
    @Bind(R.id.lottery_result_tip)
    protected TextView mTVLotteryResultTip;

    @Bind(R.id.lottery_no_permission)
    protected LinearLayout mLotteryNoPermission;
    @Bind(R.id.lottery_value)
    protected LinearLayout mLotteryValue;

    @Bind(R.id.whatsapp)
    protected LinearLayout mShareWhatsApp;
    /**
     * Created lazily by startDownload and reused for every later download; the listener callbacks,
     * the Cancel button and onDestroy all dismiss this same instance.
     */
    private ProgressDialog progressDialog4;
    /**
     * Read once from the LOTTERY_PERMISSION extra; it is false when the extra is missing, which
     * leads to the no-permission panel.
     */
    private boolean hasPermission = false;
    /**
     * Cleared when a spin starts and set again by every result handler, so onBackPressed ignores
     * back while the lottery request is outstanding.
     */
    private boolean backEnabled = true;
    /**
     * May be null when the WORKMODEL extra is missing; onClickVideoShare checks it before any
     * share path dereferences it.
     */
    private WorkModel workModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_dialog);
        hasPermission = getIntent().getBooleanExtra("LOTTERY_PERMISSION", false);
        workModel = (WorkModel) getIntent().getSerializableExtra("WORKMODEL");
        initView();
    }

    @Override
    public boolean initView() {
        // Binding has to come before the visibility changes below, because the view fields are
        // null until it runs.
        ButterKnife.bind(this);
        if (!hasPermission){
            setNotPermit();

        }else {
            mLotteryNoPermission.setVisibility(View.GONE);
            mLottery.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
            mShareWhatsApp.setVisibility(View.INVISIBLE);
            mImgStart.setVisibility(View.VISIBLE);
            mImgZhizhen.setVisibility(View.GONE);
            mLayBonus.setVisibility(View.GONE);
        }
        // The result image is hidden in both branches and only a result handler makes it visible.
        mImgLotteryEnd.setVisibility(View.GONE);
        return true;
    }


    @OnClick(R.id.lottery_start)
    public void onClickStartLottery(View v) {
        backEnabled = false;
        // rotate_anim goes on mImgZhizhen and rotate_daozhuan_anim on mImgZhuanpan; the shared
        // LinearInterpolator keeps both at constant speed instead of the default ease in and out.
        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        logoAnimation.setInterpolator(lin);
        Animation logoAnimation2 = AnimationUtils.loadAnimation(this, R.anim.rotate_daozhuan_anim);
        logoAnimation2.setInterpolator(lin);
        mImgStart.setVisibility(View.GONE);
        mImgZhizhen.setVisibility(View.VISIBLE);
        // Close is made invisible rather than gone so the layout does not shift; together with
        // backEnabled being false, the user cannot leave until a result handler restores it.
        mClose.setVisibility(View.INVISIBLE);
        if (logoAnimation != null) {
            mImgZhizhen.startAnimation(logoAnimation);
        } else {
            mImgZhizhen.setAnimation(logoAnimation);
            mImgZhizhen.startAnimation(logoAnimation);
        }
        if (logoAnimation2 != null) {
            mImgZhuanpan.startAnimation(logoAnimation2);
        } else {
            mImgZhuanpan.setAnimation(logoAnimation2);
            mImgZhuanpan.startAnimation(logoAnimation2);
        }
        // Both animations keep running until a result handler calls clearAnimation on the two
        // images.
        requestLottery();
    }

    @OnClick(R.id.relat_close)
    public void onClickFinish(View v) {
        finish();
    }

    @OnClick(R.id.lin_bonus)
    public void onClickWallet(View v) {
        // openActivity comes from BaseActivity; finishing straight after means back from the
        // wallet does not return to this screen.
        openActivity(WalletActivity.class);
        finish();
    }

    @OnClick({R.id.whatsapp, R.id.lay_shere_whatsapp})
    protected void onClickVideoShare() {
        // Every share path reads workModel, so without it only a toast is shown.
        if (workModel == null) {
            ToastUtils.showMessage(getApplicationContext(), R.string.filed_empty_tips);
            return;
        }
        shareVideo();
    }

    /**
     * Called for a 200 reply whose data is not blank; the text is shown exactly as received.
     */
    public void setBonusText(String bonus) {
        UmengEvents.umengLottery(this, "red_packet", null, null);
        FirebaseLogger.firebaseLottery(this, "red_packet", null, null);
        backEnabled = true;
        mTVLotteryTitle.setText(getResources().getString(R.string.lottery_permit));
        mLayBonus.setVisibility(View.VISIBLE);
        mTVBonus.setText(bonus);
        mTVLotteryResultTip.setText(getResources().getString(R.string.lottery_winning));
        mImgStart.setVisibility(View.GONE);
        mImgZhizhen.setVisibility(View.GONE);
        // clearAnimation stops the spins begun in onClickStartLottery; hiding mImgZhizhen alone
        // would leave mImgZhuanpan rotating, since it stays visible.
        mImgZhizhen.clearAnimation();
        mImgZhuanpan.clearAnimation();
        mShareWhatsApp.setVisibility(View.VISIBLE);
        mImgLotteryEnd.setVisibility(View.VISIBLE);
        mImgLotteryEnd.setBackgroundResource(R.drawable.lottery_won);
        mClose.setVisibility(View.VISIBLE);
    }

    /**
     * Reached both for a 200 reply with blank data and for error code 60028.
     */
    public void setNotWon() {
        UmengEvents.umengLottery(this, null, "no_red_packet", null);
        FirebaseLogger.firebaseLottery(this, null, "no_red_packet", null);
        backEnabled = true;
        mTVLotteryTitle.setText(getResources().getString(R.string.lottery_permit));
        mTVLotteryNoWon.setText(getResources().getString(R.string.lottery_no_winning));
        mTVLotteryNoWon.setVisibility(View.VISIBLE);
        mLayBonus.setVisibility(View.GONE);
        mImgStart.setVisibility(View.GONE);
        mImgZhizhen.setVisibility(View.GONE);
        mImgZhizhen.clearAnimation();
        mImgZhuanpan.clearAnimation();
        mShareWhatsApp.setVisibility(View.VISIBLE);
        mImgLotteryEnd.setVisibility(View.VISIBLE);
        mImgLotteryEnd.setBackgroundResource(R.drawable.lottery_no_won);
        mClose.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the same layout as the permitted branch of initView so start can be pressed again
     * after a failed request; the title and no-win text are left unchanged.
     */
    public void LotteryFailed() {
        backEnabled = true;
        mImgZhizhen.clearAnimation();
        mImgZhuanpan.clearAnimation();
        mLotteryNoPermission.setVisibility(View.GONE);
        mLottery.setVisibility(View.VISIBLE);
        mClose.setVisibility(View.VISIBLE);
        mShareWhatsApp.setVisibility(View.INVISIBLE);
        mImgStart.setVisibility(View.VISIBLE);
        mImgZhizhen.setVisibility(View.GONE);
        mLayBonus.setVisibility(View.GONE);
    }

    /**
     * Also called from initView before any request, where resetting backEnabled changes nothing
     * because it starts true.
     */
    public void setNotPermit() {
        backEnabled = true;
        mTVLotteryTitle.setVisibility(View.GONE);
        mLotteryNoPermission.setVisibility(View.VISIBLE);
        mLottery.setVisibility(View.GONE);
        mClose.setVisibility(View.VISIBLE);
        mShareWhatsApp.setVisibility(View.VISIBLE);
    }


    /**
     * 请求抽奖
     */
    private void requestLottery() {
        // Each spin logs a start event to both analytics services before the request is sent.
        UmengEvents.umengLottery(this, null, null, "start");
        FirebaseLogger.firebaseLottery(this, null, null, "start");

        String appToken = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();
        // 78 tags this request so doItInUIThread can recognise its reply; the app token, user id
        // and auth token are passed into the request parameters.
        doRequest(ApiParams.lotteryUrl, ApiParams.uploadSignInfo(appToken, userId, authToken),
                78, true, true);
    }

    @Override
    public boolean doItInUIThread(JSONObject jsonObject, int reqCode, String errorCode) {
        // Only request code 78 is handled; any other code skips the switch and still returns true.
        switch (reqCode) {
            case 78:
                // errorCode is compared as a string. For example, a "3" shows toast_not_network
                // and then LotteryFailed brings back the start button.
                if ("200".equals(errorCode)) {
                    String bonus = ResponseJsonParser.instance().getString("data", jsonObject);
                    if (!StringUtils.isBlank(bonus)) {
                        setBonusText(bonus);
                    } else {
                        setNotWon();
                    }
                } else if ("60027".equals(errorCode)) {
                    setNotPermit();
                } else if ("60028".equals(errorCode)) {
                    setNotWon();
                } else if ("1".equals(errorCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_network_error);
                    LotteryFailed();
                } else if ("2".equals(errorCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.upload_get_awstoken_fail);
                    LotteryFailed();
                } else if ("3".equals(errorCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_not_network);
                    LotteryFailed();
                } else if ("4".equals(errorCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_login_expired);
                    LotteryFailed();
                } else {
                    ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_error);
                    LotteryFailed();
                }

                break;
        }
        return true;
    }


    void shareVideo() {
        // With empty first and third arguments only the work id goes into the link; if the result
        // is empty, downloadAndShare saves the video instead of sharing it.
        String shareUrl = ApiParams.getShareUrl("", workModel.getId(), "");

        String videoPath = workModel.getVideoPath();
        // Drops the last four characters and appends _sy.mp4, so works/a1.mp4 becomes
        // works/a1_sy.mp4; a path shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String videoPathSY = videoPath.substring(0, videoPath.length() - 4) + "_sy.mp4";

        downloadAndShare(shareUrl, videoPathSY);
    }


    private void downloadAndShare(final String shareUrl, final String videoPathSY) {
        // An empty share link puts the method in save-to-gallery mode; any other link puts it in
        // share mode.
        final boolean is4Download = TextUtils.isEmpty(shareUrl);

        String id = workModel.getId();
        // The same file name is used in the app's video folder and in the DCIM folder, so a copy
        // in either place can stand in for the other.
        String videoName = DownloadManager.get().getNameFromUrl(id, videoPathSY);
        final String shortPath = StorageUtils.getDiskVideoJoinOriginDir(this);
        final File videoFileShort = new File(shortPath, videoName);
        String dcimParent = StoragePaths.getDcimDirectory(this);
        File videoFileDCIM = new File(dcimParent, videoName);
        KLog.e(TAG, videoFileShort.toString());
        KLog.e(TAG, videoFileDCIM.toString());
        boolean needDeleteDir = false;
        String savedPath;
        // In save mode an existing DCIM copy ends the work, a local copy is copied into DCIM, and
        // only if neither works is the video downloaded into the DCIM folder.
        if (is4Download) {
            if (videoFileDCIM.exists()) {
                ToastUtils2.show(App.getApp(), R.string.download_already);
                return;
            } else if (videoFileShort.exists() && FileUtils.copyFile(videoFileShort, videoFileDCIM)) {
                savedPath = videoFileDCIM.getAbsoluteFile().toString();
                ToastUtils2.show(this, getString(R.string.download_completed, savedPath));
                return;
            }
            savedPath = dcimParent;
        } else {
            // Share mode prefers the local file and otherwise copies the DCIM file back into the
            // app folder; the final exists() check makes sure the file is there before its Uri is
            // shared.
            boolean isExists = false;
            if (videoFileShort.exists()) {
                isExists = true;
            } else if (videoFileDCIM.exists()) {
                if (FileUtils.copyFile(videoFileDCIM, videoFileShort)) {
                    isExists = true;
                }
            }
            if (isExists && videoFileShort.exists()) {
                Uri videoUri = Uri.fromFile(videoFileShort);
                String nickName = workModel.getAuthNickName();
                String shareText = getString(R.string.works_share_url_tips, nickName) + shareUrl;
                ShareHelper.shareToWhatsapp(this, shareText, videoUri);
                return;
            }
            // Downloading for sharing sets needDeleteDir, so startDownload calls deleteDir on the
            // app video folder before the download begins.
            savedPath = shortPath;
            needDeleteDir = true;
        }

        // videoFileDCIM is not declared final, so these copies let the anonymous listener capture
        // both files for onDownloadCancel.
        final File finalVideoFileShort = videoFileShort;
        final File finalVideoFileDCIM = videoFileDCIM;
        startDownload(videoPathSY, savedPath, needDeleteDir, id, new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadSuccess(final String path) {
                // Each callback checks isDestroyed and posts its UI work with runOnUiThread, so
                // the dialog and toasts are touched on the main thread only while the activity is
                // alive.
                if (!isDestroyed()) {
                    KLog.e("onDownloadSuccess:" + path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog4.dismiss();
                            // is4Download is captured when the download starts, so the mode chosen
                            // then decides whether the finished file is announced or shared.
                            if (is4Download) {
                                ToastUtils2.show(LotteryDialogActivity.this, getString(R.string.download_completed, path));
                            } else {
                                Uri videoUri = Uri.fromFile(new File(path));
                                String nickName = workModel.getAuthNickName();
                                String shareText = getString(R.string.works_share_url_tips, nickName) + shareUrl;
                                ShareHelper.shareToWhatsapp(LotteryDialogActivity.this, shareText, videoUri);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloading(final int progress) {
                if (!isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, a progress of 42 shows Downloading...42%.
                            progressDialog4.setMessage("Downloading..." + progress + "%");
                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed() {
                if (!isDestroyed()) {
                    KLog.e("onDownloadFailed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog4.dismiss();
                            // the "_sy" variant failed: retry with the original video
                            if (videoPathSY.endsWith("_sy.mp4")) {
                                // The retry calls downloadAndShare again with the plain path,
                                // which repeats the local-copy checks before downloading; a
                                // failure on a path without that suffix ends with a toast.
                                String videoPath = workModel.getVideoPath();
                                if (!StringUtils.isBlank(videoPath)) {
                                    downloadAndShare(shareUrl, videoPath);
                                }
                            } else {
                                ToastUtils.showMessage(LotteryDialogActivity.this, "Download failed");
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadCancel() {
                if (!isDestroyed()) {
                    // Cancelling deletes the file in both locations, so a partly written download
                    // cannot later pass the exists() checks as a finished copy.
                    if (finalVideoFileShort != null && finalVideoFileShort.exists()) {
                        finalVideoFileShort.delete();
                    }
                    if (finalVideoFileDCIM != null && finalVideoFileDCIM.exists()) {
                        finalVideoFileDCIM.delete();
                    }
                    progressDialog4.dismiss();
                }
            }
        });
    }

    private void startDownload(String videoFileName, final String savedPath, boolean needDeleteDir, String id, DownloadManager.DownloadListener downloadListener) {
        // Downloads only when an SD card is present and getSDFreeSize reports at least 20000000;
        // otherwise only the no-free-memory toast appears and no listener callback runs.
        if (StorageUtils.isExistSdcard(this) && StorageUtils.getSDFreeSize() >= 20000000L) {
            // setCancelable(false) and setCanceledOnTouchOutside(false) mean only the Cancel
            // button or a listener callback closes this dialog.
            if (progressDialog4 == null) {
                progressDialog4 = new ProgressDialog(this);
                progressDialog4.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog4.setCancelable(false);
                progressDialog4.setCanceledOnTouchOutside(false);
            }
            progressDialog4.setMessage("Downloading...");
            // The button is set again on every call; its handler cancels through the shared
            // DownloadManager and dismisses the dialog.
            progressDialog4.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.get().cancel();
                    progressDialog4.dismiss();
                }
            });
            progressDialog4.show();

            // The folder is cleared before the download starts, so the clearing cannot remove the
            // file that is about to be written.
            if (needDeleteDir) {
                FileUtils.deleteDir(savedPath);
            }

            DownloadManager.get().download(videoFileName, savedPath, id, downloadListener);
        } else {
            ToastUtils2.show(this, getString(R.string.toast_no_free_memory));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng's session tracking covers the time this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit that calls finish, including close, wallet and onActivityResult, gets the
        // same transition animation.
        overridePendingTransition(R.anim.activity_center_int, R.anim.activity_center_out);
    }

    @Override
    public void onBackPressed() {
        // While a spin is in progress the back press is dropped without any message.
        if (backEnabled){
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity that returns a result closes this screen, whatever the result code is.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing dialog marks a download in progress, so the download manager's cancel is
        // called and the dialog dismissed as the screen goes away.
        if (progressDialog4 != null && progressDialog4.isShowing()) {
            DownloadManager.get().cancel();
            progressDialog4.dismiss();
        }
        // Logs the destroy event with the class's simple name to both analytics services.
        UmengEvents.umeng(this, "onDestroy", getClass().getSimpleName(), null, null);
        FirebaseLogger.firebaseActivity(this, "onDestroy", getClass().getSimpleName(), null, null);
    }
}
