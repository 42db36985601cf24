/*
 * Shows a banner or tag page: a header with the banner image, title and description above a
 * two-tab pager of video lists, with pull-to-refresh, sharing and a record button. onCreate first
 * runs init to find bannerData in the launching Intent or the local database, and finishes the
 * activity if none is found. It then sets the layout, which through onViewChanged binds the views,
 * applies immersive mode and builds the UI in initView. The two fragments report back through
 * UserFragment.Callbacks: video counts, scroll deltas and the end of a refresh. Those reports
 * decide whether the scroll layout takes touches and whether the record button shows. The record
 * button either opens the camera directly or, for composite banners, fetches the source video and
 * opens the camera in duet mode.
 */
package com.telvibex.tmt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.okhttp.DownloadManager;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.user.HotFragment;
import com.telvibex.tmt.user.NewFragment;
import com.telvibex.tmt.user.UserFragment;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.DeviceUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.VideoUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.bravetra.fine.utils.klog.KLog;
import com.scrollablelayout.ScrollableLayout;
import com.technow.tmt.R;
import com.tencent.liteav.videoediter.ffmpeg.jni.FFMediaInfo;
import com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the pager listener, the click handler for the tabs and the record button, the callback
 * target of both fragments, and the pull-to-refresh handler.
 */
public class ActivitiesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        UserFragment.Callbacks, PtrHandler {
    public static final String TAG = "ActivitiesActivity";
    @Bind(R.id.pfl_root)
    protected PtrClassicFrameLayout pfl_root;

    @Bind(R.id.sl_root)
    protected ScrollableLayout sl_root;

    @Bind(R.id.tag_bar_name)
    protected TextView tag_bar_name;

    @Bind(R.id.activities_bg)
    protected ImageView activities_bg;

    @Bind(R.id.activities_title)
    protected TextView activities_title;

    @Bind(R.id.activities_desc)
    protected TextView activities_desc;

    @Bind(R.id.activities_record)
    protected ImageView activities_record;

    @Bind(R.id.ic_headerbar)
    protected View ic_headerbar;

    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;

    @Bind(R.id.ly_page1)
    protected View ly_page1;
    @Bind(R.id.ly_page2)
    protected View ly_page2;

    @Bind(R.id.user_bar)
    protected View user_bar;

    @Bind(R.id.tv_page1)
    protected TextView tv_videos;
    @Bind(R.id.tv_page2)
    protected TextView tv_likes;

    @Bind(R.id.tv_page11)
    protected TextView tv_page11;

    @Bind(R.id.tv_page22)
    protected TextView tv_page22;

    @Bind(R.id.vp_scroll)
    protected ViewPager vp_scroll;

    @Bind(R.id.user_setting)
    protected View user_setting;

    @Bind(R.id.user_pwd)
    protected View user_pwd;

    /**
     * 2 Fragments
     */
    private UserFragment[] fragments = new UserFragment[2];
    /**
     * These are both indices into fragments and ViewPager positions. onPageSelected, onClick and
     * OnVideoLoadComplete all rely on hot being 0 and new being 1.
     */
    public static final int PAGE_HOT = 0;
    public static final int PAGE_NEW = 1;

    public int initialPage = PAGE_NEW;

    /**
     * Set only by init. Many methods dereference it without a check, which is safe only because
     * onCreate finishes the activity before building any view when init leaves it null.
     */
    private ExploreBannerData bannerData;

    /**
     * Pixel distance that one scroll report must pass before onScrolled hides or shows the record
     * button. It is loaded in initAnimations.
     */
    private int scrollDyThreshold;
    private Animation enterAnim;
    private Animation exitAnim;

    /**
     * These three are measured lazily inside the scroll listener. Layout positions read 0 before
     * the first layout pass, so 0 means "not yet measured" and triggers another measurement.
     */
    private float tagBarOffset;
    private float titleTop;
    private float tagBarScrollY;
    /**
     * The latest list sizes reported by OnVideoLoadComplete. A value of 0 marks that tab as empty,
     * which makes the scroll layout stop taking touches while that tab is shown.
     */
    private int hotVideoCount;
    private int newVideoCount;

    /**
     * Runs from onViewChanged after the views are bound. It sets up the scrolling header, the
     * tabs, pull-to-refresh and the banner content.
     */
    @Override
    public boolean initView() {
        super.initView();

        initAnimations();

        user_setting.setVisibility(View.GONE);
        user_pwd.setVisibility(View.GONE);
        // Keeps the tag bar off screen until the first scroll event gives it a real position.
        tag_bar_name.setTranslationY(-1000f);
        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Example: parent bottom 300 and tag top 100 give tagBarOffset 200. Title top 400
                // and tag height 40 then give tagBarScrollY 640. At currentY 600 the bar sits 40px
                // down; from 640 onward it stays at translation 0.
                if (tagBarOffset == 0) {
                    tagBarOffset = ((View) tag_bar_name.getParent()).getBottom() - tag_bar_name.getTop();
                    // 滚动到顶部的Y值
                    tagBarScrollY = titleTop + tagBarOffset;
                }
                if (titleTop == 0) {
                    titleTop = activities_title.getTop();
                    tagBarScrollY = titleTop + tagBarOffset + tag_bar_name.getHeight();
                }
                tag_bar_name.setVisibility(View.VISIBLE);
                tag_bar_name.setTranslationY(Math.max(0, tagBarScrollY - currentY));
                // Both alphas follow the scroll fraction. With maxY 500 and currentY 250, the user
                // bar shows at 0.5 and the description fades to 0.5.
                user_bar.setAlpha(currentY * 1.0f / maxY);
                activities_desc.setAlpha(1.0f - currentY * 1.0f / maxY);
            }
        });

        // The fragments are created before setAdapter, because the adapter's getItem returns
        // entries straight from the fragments array.
        ActivitiesPagerAdapter commonFragementPagerAdapter = new ActivitiesPagerAdapter(getSupportFragmentManager());
        this.fragments[PAGE_HOT] = new HotFragment();
        this.fragments[PAGE_NEW] = new NewFragment();
        vp_scroll.setAdapter(commonFragementPagerAdapter);
        vp_scroll.addOnPageChangeListener(this);
        // The pager starts at position 0, so the hot list is the first scroll container.
        // onPageSelected replaces it on each tab change.
        sl_root.getHelper().setCurrentScrollableContainer(this.fragments[PAGE_HOT]);
        ly_page1.setOnClickListener(this);
        ly_page2.setOnClickListener(this);

        // Orange marks the selected tab and grey the other one. onPageSelected swaps the two
        // colour sets.
        tv_videos.setTextColor(Color.parseColor("#FFFFA600"));
        tv_page11.setTextColor(Color.parseColor("#FFFFA600"));
        tv_likes.setTextColor(Color.parseColor("#FF333333"));
        tv_page22.setTextColor(Color.parseColor("#FF333333"));
        ly_page1.setSelected(true);
        ly_page2.setSelected(false);
        // This activity decides when a pull may start (checkCanDoRefresh) and what happens during
        // it (onRefreshBegin). The header stays visible until refreshComplete is called.
        pfl_root.setEnabledNextPtrAtOnce(true);
        pfl_root.setLastUpdateTimeRelateObject(this);
        pfl_root.setPtrHandler(this);

        pfl_root.setKeepHeaderWhenRefresh(true);

        // Composite banners show the join image on the record button. Other banners keep the image
        // set in the layout.
        if (bannerData.isComposite()) {
            activities_record.setImageResource(R.mipmap.video_record_join);
        }
        activities_record.setOnClickListener(this);

        activities_title.setText(bannerData.getName());
        activities_desc.setText(bannerData.getDescription());

        loadBannerImage();

        // Raises the record button above the navigation bar. Because this runs from onCreate, the
        // changed params take effect on the first layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activities_record.getLayoutParams();
        params.bottomMargin = ScreenUtils.getNavigationBarHeight(this);

        // check 网络
        if (!hasNetWork()) {
            // Without a network the user only gets a warning; the page is still built.
            ToastUtils.showMessage(getApplicationContext(), R.string.toast_not_network);
        }

        return true;
    }

    /**
     * Loads the threshold and the two animations that onScrolled uses to hide and show the record
     * button.
     */
    private void initAnimations() {
        scrollDyThreshold = getResources().getDimensionPixelSize(R.dimen.record_view_dy);
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.record_view_enter);
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.record_view_exit);
    }

    private void loadBannerImage() {
        SimpleGlideModule.setImage(this, bannerData.getBigBannerUrl(), activities_bg,
                SimpleGlideModule.IMAGETYPE.USERBG, -1);
    }

    /**
     * The back view's click reaches this method through the generated binder, which calls doBack.
     */
    @OnClick(R.id.back)
    void onback(View v) {
        doBack(v);
    }

    /**
     * Looks for bannerData in this order: a serialized ExploreBannerInfo stored under its class
     * simple name, then an ExploreBannerData under its own name, then database entries of type
     * "TAGS". Without an Intent or extras it returns false straight away.
     */
    @Override
    public boolean init() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            if (data.containsKey(ExploreBannerInfo.class.getSimpleName())) {
                ExploreBannerInfo exploreBannerInfo = (ExploreBannerInfo) data.getSerializable(ExploreBannerInfo
                        .class
                        .getSimpleName());
                if(exploreBannerInfo != null){
                    this.bannerData = exploreBannerInfo.getData();
                }
            } else if (data.containsKey(ExploreBannerData.class.getSimpleName())) {
                this.bannerData = (ExploreBannerData) data.getSerializable(ExploreBannerData.class.getSimpleName());
            } else {
                // 从数据库获取
                List<ExploreBannerInfo> bannerInfos = DBUtils.getManage().getExploreBannerModel();
                // If several entries have type "TAGS", the last one in the list wins.
                for (ExploreBannerInfo bannerInfo : bannerInfos) {
                    if ("TAGS".equals(bannerInfo.getType())) {
                        this.bannerData = bannerInfo.getData();
                    }
                }
            }
            // Also false when the ExploreBannerInfo carried null data or when no "TAGS" entry was
            // found.
            return this.bannerData != null;
        }
        return false;
    }

    /**
     * init runs first so that the result is known. super.onCreate must still run before finish,
     * because Android requires an activity's onCreate to call through to super.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean success = this.init();
        super.onCreate(savedInstanceState);
        if (!success) {
            finish();
            return;
        }

        // The flag is written only in onSaveInstanceState, so this branch runs only when restoring
        // from saved state. It calls UserUtils.removeFragments before the layout and new fragments
        // are built.
        if(savedInstanceState!=null&&savedInstanceState.getBoolean("isActivityDestroy", false)){
            UserUtils.removeFragments(this);
        }

        // Goes through the override below, which binds the views and runs initView.
        setContentView(R.layout.activity_activities);

        // Registers for DismissEvent and AuthUserWorkEvent. onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Overridden so that setting a layout always binds the views and builds the UI straight away.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    /**
     * A showing download dialog means a source video download is still running. It is cancelled
     * along with the dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            DownloadManager.get().cancel();
            progressDialog2.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The marker that onCreate reads to tell a restore apart from a fresh start.
        outState.putBoolean("isActivityDestroy", true);
    }

    /**
     * Binding must come first, because applyImmersiveMode and initView both read the bound fields.
     */
    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    /**
     * When the device supports immersive mode and the header bar exists, the header's height and
     * the navigation bar height are passed on. Otherwise only the bottom view goes to disable.
     */
    @Override
    protected void applyImmersiveMode() {
        if (DeviceUtils.canImmersive() && getImmersiveTopView() != null) {
            ViewGroup.LayoutParams lp = getImmersiveTopView().getLayoutParams();
            ImmersiveUtils.immersive(getWindow(), getImmersiveTopView(),
                    lp.height,
                    getImmersiveBottomView(),
                    ScreenUtils.getNavigationBarHeight(this), true);
        } else {
            ImmersiveUtils.disable(null, getImmersiveBottomView());
        }
    }

    @Override
    protected View getImmersiveTopView() {
        return ic_headerbar;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavBarColorView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * position is 0 or 1 because the adapter has two pages. For an empty tab, the scroll layout
     * stops taking touches and scrolls back to the top, so an empty list cannot leave the header
     * collapsed.
     */
    @Override
    public void onPageSelected(int position) {
        UserFragment f = this.fragments[position];
        this.sl_root.getHelper().setCurrentScrollableContainer(f);

        if (position == PAGE_NEW) {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(newVideoCount == 0);
            if (newVideoCount == 0) {
                sl_root.scrollTo(0, 0);
            }

            tv_videos.setTextColor(Color.parseColor("#FF333333"));
            tv_page11.setTextColor(Color.parseColor("#FF333333"));
            tv_likes.setTextColor(Color.parseColor("#FFFFA600"));
            tv_page22.setTextColor(Color.parseColor("#FFFFA600"));
            ly_page2.setSelected(true);
            ly_page1.setSelected(false);
        } else if (position == PAGE_HOT) {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(hotVideoCount == 0);
            if (hotVideoCount == 0) {
                sl_root.scrollTo(0, 0);
            }

            tv_videos.setTextColor(Color.parseColor("#FFFFA600"));
            tv_page11.setTextColor(Color.parseColor("#FFFFA600"));
            tv_likes.setTextColor(Color.parseColor("#FF333333"));
            tv_page22.setTextColor(Color.parseColor("#FF333333"));
            ly_page1.setSelected(true);
            ly_page2.setSelected(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The tab clicks only change the pager item. Restyling the tabs and switching the scroll
     * container happen in onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activities_record://跳转录制
                if(bannerData.isComposite()){
                    prepareJoinVideo();
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("recommendTitle", bannerData.getName());
                    openActivity(TXCameraActivity.class, bundle, 0);
                }
                break;
            case R.id.ly_page1:
                vp_scroll.setCurrentItem(0);
                break;
            case R.id.ly_page2:
                vp_scroll.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Created once on the first download and reused afterwards. onDestroy treats its showing state
     * as "a download is running".
     */
    private ProgressDialog progressDialog2;

    /**
     * For a composite banner with a source video path, an existing file named by DownloadManager
     * from the video id and URL is reused. Otherwise the method checks free space, shows a
     * cancel-only dialog and downloads into the join-origin directory; each path ends in
     * startJoinCamera or a toast.
     */
    private void prepareJoinVideo(){
        if (bannerData.isComposite()) {
            if (bannerData.getSourceVideo() != null && !StringUtils.isEmpty(bannerData.getSourceVideo().getVideoPath())) {
                final String prefix = bannerData.getSourceVideo().getId();
                final String videoPath = bannerData.getSourceVideo().getVideoPath();
                final String downloadFileDir = StorageUtils.getDiskVideoJoinOriginDir(ActivitiesActivity.this);// 视频下载路径
                final File downloadFile = new File(downloadFileDir, DownloadManager.get().getNameFromUrl(prefix,
                        videoPath));//视频下载地址
                KLog.e("ActivitiesActivity",downloadFile.toString());
                if (downloadFile.exists()) {
                    FFMediaInfo txVideoInfo = VideoUtils.getMediaInfo(downloadFile.getAbsolutePath());
                    if (txVideoInfo != null) {
                        startJoinCamera(downloadFile.getAbsolutePath(), (int) txVideoInfo.fps, txVideoInfo.sampleRate, txVideoInfo.videoDuration);
                    } else {
                        ToastUtils2.show(this,"Sorry， can't shoot in Duet");
                    }
                } else {
                    if (StorageUtils.isExistSdcard(ActivitiesActivity.this)) {
                        long free = StorageUtils.getSDFreeSize();//剩余空间
                        // Requires getSDFreeSize to report at least 20 * 1000 * 1000. With no SD
                        // card present, the same message is shown and nothing is downloaded.
                        if (free < 20 * 1000 * 1000) {
                            ToastUtils2.show(this, getString(R.string.toast_no_free_memory));
                            return;
                        }
                    } else {
                        ToastUtils2.show(this, getString(R.string.toast_no_free_memory));
                        return;
                    }
                    if (progressDialog2 == null) {//原始下载窗口
                        progressDialog2 = new ProgressDialog(this);
                        progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog2.setCancelable(false); //设置不可取消
                        progressDialog2.setCanceledOnTouchOutside(false);
                    }
                    progressDialog2.setMessage("Downloading...");

                    // The button is set again on each call, replacing the listener from the
                    // previous download.
                    progressDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadManager.get().cancel();
                            progressDialog2.dismiss();
                        }
                    });
                    progressDialog2.show();
                    FileUtils.deleteDir(downloadFileDir);
                    DownloadManager.get().download(videoPath, downloadFileDir, prefix, new DownloadManager.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(final String path) {
                            // These callbacks post their UI work with runOnUiThread. The
                            // isDestroyed check keeps them from touching the dialog of a destroyed
                            // activity.
                            if (!ActivitiesActivity.this.isDestroyed()) {
                                ActivitiesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog2.dismiss();
                                        // A null media info means the file could not be read as a
                                        // video, so the duet cannot start.
                                        FFMediaInfo txVideoInfo = TXFFMediaInfoJNI.getMediaInfo(path);
                                        if (txVideoInfo != null) {
                                            startJoinCamera(path, (int) txVideoInfo.fps, txVideoInfo.sampleRate, txVideoInfo.videoDuration);
                                        } else {
                                            ToastUtils2.show(ActivitiesActivity.this, "Sorry， can't shoot in Duet");
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloading(final int progress) {
                            if (!isDestroyed()) {
                                ActivitiesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog2.setMessage("Downloading..." + progress + "%");

                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloadFailed() {
                            if (!isDestroyed()) {
                                ActivitiesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog2.dismiss();
                                        ToastUtils2.show(ActivitiesActivity.this, "Download failed");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloadCancel() {
                            if (!isDestroyed()) {
                                if (downloadFile != null && downloadFile.exists()) {
                                    downloadFile.delete();
                                }
                                progressDialog2.dismiss();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * An fps of 0 or less becomes 20. Sample rates other than 8000, 16000, 32000 and 44100 become
     * 48000; for example, 22050 maps to 48000.
     */
    private void startJoinCamera(String path, int fps, int sampleRate, long duration) {
        fps = fps <= 0 ? 20 : fps;
        int audioSampleRate;
        if (sampleRate == 8000) {
            audioSampleRate = 8000;
        } else if (sampleRate == 16000) {
            audioSampleRate = 16000;
        } else if (sampleRate == 32000) {
            audioSampleRate = 32000;
        } else if (sampleRate == 44100) {
            audioSampleRate = 44100;
        } else {
            audioSampleRate = 48000;
        }

        // 启动短视频录制
        Intent intent = new Intent(ActivitiesActivity.this, TXCameraActivity.class);
        intent.putExtra("type", 10);
        // getSourceVideo() is not null here, because both callers are reached only through
        // prepareJoinVideo, which checked it.
        intent.putExtra("video_joined_id",bannerData.getSourceVideo().getId());
        intent.putExtra("key_video_editer_path", path);
        intent.putExtra("duration", duration);
        intent.putExtra("audio_sample_rate", audioSampleRate);
        intent.putExtra("record_config_fps", fps);
        intent.putExtra("recommendTitle", bannerData.getName());
        startActivity(intent);
    }

    /**
     * Serves the two fragments from the activity's array and returns null for a position past its
     * end.
     */
    public class ActivitiesPagerAdapter extends FragmentPagerAdapter {
        public ActivitiesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getCount() > position ? fragments[position] : null;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * A DismissEvent closes this page, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        ActivitiesActivity.this.finish();
    }

    /**
     * A pull is allowed only when the scroll layout permits it. The library's default check then
     * decides whether the content is at its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (sl_root.isCanPullToRefresh()) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }
        return false;
    }

    /**
     * The refresh is handed to the fragment of the current tab, which ends it through
     * refreshComplete.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (fragments.length > vp_scroll.getCurrentItem()) {
            UserFragment fragment = fragments[vp_scroll.getCurrentItem()];
            fragment.pullToRefresh();
        }
    }

    @Override
    public void refreshComplete() {
        // pfl_root is null until the views have been bound.
        if (pfl_root != null) {
            pfl_root.refreshComplete();
        }
    }

    /**
     * This page identifies itself to the fragments by tag only: music and profile user ids are
     * null, and getTagId returns the banner id.
     */
    @Override
    public String getMusicId() {
        return null;
    }

    @Override
    public String getTagId() {
        return bannerData.getId();
    }

    @Override
    public String getProfileUserId() {
        return null;
    }
    /**
     * The share URL carries only the banner id. The download callback is registered before shareTo
     * opens, so a download uses the same URL and banner image.
     */
    @OnClick(R.id.user_share)
    void share_to() {
        final String shareUrl = ApiParams.getShareUrl("","",bannerData.getId());
        ShareHelper.setShareCallbackListener(new ShareHelper.ShareCallbackListener() {
            @Override
            public void onShareDownload() {
                UserUtils.download4Share(ActivitiesActivity.this, shareUrl, bannerData.getBigBannerUrl());
            }
        });
        ShareHelper.shareTo(ActivitiesActivity.this, shareUrl, "", bannerData.getBigBannerUrl());
    }

    /**
     * Example with a threshold of 30: dy 50 plays the exit animation and hides the button, dy -50
     * shows it again, and dy 10 changes nothing. The visibility checks stop an animation from
     * replaying.
     */
    @Override
    public void onScrolled(int dy) {
        if (dy > scrollDyThreshold) {
            if (activities_record.getVisibility() == View.VISIBLE) {
                activities_record.startAnimation(exitAnim);
                activities_record.setVisibility(View.GONE);
            }
        } else if (dy < -scrollDyThreshold) {
            if (activities_record.getVisibility() == View.GONE) {
                activities_record.startAnimation(enterAnim);
                activities_record.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getType() {
        return "NOTIFY_ACTION";
    }

    /**
     * A report may concern the tab that is not visible. So the count is stored first, and the
     * touch rule is then applied for whichever tab is current.
     */
    @Override
    public void OnVideoLoadComplete(boolean isHot, int count) {
        if (isHot) {
            hotVideoCount = count;
        } else {
            newVideoCount = count;
        }

        if (vp_scroll.getCurrentItem() == 0) {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(hotVideoCount == 0);
        } else {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(newVideoCount == 0);
        }
    }

    @Override
    public boolean isComposite() {
        return bannerData.isComposite();
    }

    @Override
    public WorkModel getDemoVideo() {
        return bannerData.getDemoVideo();
    }

    @Override
    public WorkModel getSourceVideo() {
        return bannerData.getSourceVideo();
    }

    /**
     * Both fragments receive the deletion, so each list can react to it whichever tab is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkDeleted(AuthUserWorkEvent event) {
        for (UserFragment fragement : fragments) {
            fragement.onEventWorkDeleted(event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so Umeng analytics sees when this page is
        // active.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
