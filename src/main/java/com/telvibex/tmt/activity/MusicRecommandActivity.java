/*
 * Shows the page for one music track: a header with its name, cover, favourite state and a play
 * toggle, and a two-tab pager of video lists inside a collapsing scroll layout with
 * pull-to-refresh. onCreate reads the track from intent extras before any layout exists and
 * finishes if that fails. It then inflates the layout, which binds the views and runs initView,
 * and requests the track's details from the server. The reply is synced into the shared music
 * object, which drives every header view. Playing or recording needs a local file; when none
 * exists, a download runs behind a loading dialog and its progress callbacks either play the track
 * or open the recorder once it completes. Favourite changes go through two requests and are
 * broadcast over EventBus, and this activity also receives that broadcast.
 */
package com.telvibex.tmt.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.download.DownloadManager;
import com.telvibex.tmt.download.DownloadManagerProvider;
import com.telvibex.tmt.download.UserTagDownloadListener;
import com.telvibex.tmt.download.model.DownloadInfo;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.MusicFavoriteEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.shortvideo.music.MusicFileUtils;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.widget.LoadingDialog;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.user.HotFragment;
import com.telvibex.tmt.user.NewFragment;
import com.telvibex.tmt.user.UserFragment;
import com.telvibex.tmt.utils.DeviceUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.SimpleGlideModule;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;
import com.scrollablelayout.ScrollableLayout;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicRecommandActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        UserFragment.Callbacks, PtrHandler {

    @Bind(R.id.pfl_root)
    protected PtrClassicFrameLayout pfl_root;
    @Bind(R.id.sl_root)
    protected ScrollableLayout sl_root;
    @Bind(R.id.tag_bar_name)
    protected TextView tag_bar_name;
    @Bind(R.id.music_head)
    protected ImageView music_head;
    @Bind(R.id.music_bg)
    protected ImageView music_bg;
    @Bind(R.id.music_fav_status)
    protected TextView musicFavStatus;
    @Bind(R.id.ic_player_start)
    protected View ic_player_start;
    @Bind(R.id.ic_headerbar)
    protected View ic_headerbar;
    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;
    @Bind(R.id.video_music_rotation_cover)
    View video_music_rotation_cover;
    @Bind(R.id.tv_name)
    protected TextView tag_name;
    @Bind(R.id.ly_page1)
    protected View ly_page1;
    @Bind(R.id.ly_page2)
    protected View ly_page2;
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
    @Bind(R.id.music_record)
    View mRecordBtn;
    @Bind(R.id.music_fav)
    View mMusicFavBtn;
    public static final String TAG = "MusicRecommandActivity";
    /**
     * Index of the hot tab in fragments; index 1 is the new tab.
     */
    private static final int PAGE_HOT_INDEX = 0;
    /**
     * Id passed to onStatusChange once the track details have been parsed.
     */
    private static final int MSG_MUSIC_INFO_LOADED = 1001;
    private Animation rotationAnimation;
    /**
     * Zero means not measured yet; onScroll fills this and tagNameTop on the first scroll after
     * layout.
     */
    private float tagBarTopOffset;
    private float tagNameTop;
    private float scrollThreshold;
    /**
     * Video counts reported by the fragments. Zero on the visible tab makes the layout scroll back
     * to the top.
     */
    private int hotVideoCount;
    private int newVideoCount;
    /**
     * Chooses what a finished download does: true opens the recorder, false starts playback.
     */
    private boolean downloadFromRecordBtn = false;
    private DownloadManager downloadManager;
    private LoadingDialog loadingDialog;
    private MediaPlayer mediaPlayer;
    /**
     * Records that playback was asked for. onPrepared and onResume start the player only while
     * this is set.
     */
    private boolean musicPlaying = false;
    /**
     * Stays null when only a musicId was passed in, until the details request fills it.
     */
    private MediaEntity music;
    private String defaultTitle = null;
    /**
     * Slot 0 holds the hot list and slot 1 the new list; the pager adapter and the event
     * forwarding both read this array.
     */
    private UserFragment[] fragments = new UserFragment[2];
    private String currentMusicId;
    /**
     * Once set, later download progress callbacks are ignored, so the completion handling runs
     * only once.
     */
    private boolean downloadCompleted = false;

    /**
     * Runs from onViewChanged after the fields are bound, so every view used here is already set.
     */
    @Override
    public boolean initView() {
        super.initView();
        // Moves the bar title far above view so it stays hidden until the first scroll places it.
        tag_bar_name.setTranslationY(-1000);
        //动态监听滚动，控制 title 位置、透明度
        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Example: if the parent bottom is 150 and the bar title top is 50, the offset is
                // 100. With tag_name top at 300 and a bar height of 40, the threshold becomes 300
                // + 100 + 40 = 440. At scroll 100 the bar title sits 340 px down, and from scroll
                // 440 on it rests at 0.
                if (tagBarTopOffset == 0) {
                    tagBarTopOffset = ((View)tag_bar_name.getParent()).getBottom() - tag_bar_name.getTop();
                    scrollThreshold = tagNameTop + tagBarTopOffset;
                }

                if (tagNameTop == 0) {
                    tagNameTop = tag_name.getTop();
                    scrollThreshold = tagNameTop + tagBarTopOffset + tag_bar_name.getHeight();
                }
                tag_bar_name.setVisibility(View.VISIBLE);
                tag_bar_name.setTranslationY(Math.max(0, scrollThreshold - currentY));
                // Fades the large title and cover as the header collapses; for example, scroll 200
                // of a maximum of 400 gives an alpha of 0.5.
                tag_name.setAlpha(1.0f - currentY * 1.0f / maxY);
                video_music_rotation_cover.setAlpha(1.0f - currentY * 1.0f / maxY);
            }

        });
        // The adapter only reads the fragments array when getItem is called, so filling the array
        // after building the adapter still works.
        MusicPagerAdapter commonFragementPagerAdapter = new MusicPagerAdapter(
                getSupportFragmentManager());
        fragments[0]=new HotFragment();
        fragments[1]=new NewFragment();
        vp_scroll.setAdapter(commonFragementPagerAdapter);
        vp_scroll.addOnPageChangeListener(MusicRecommandActivity.this);
        // Starts with the hot list as the scroll target, which matches the hot tab being shown as
        // selected below.
        sl_root.getHelper().setCurrentScrollableContainer(
                fragments[PAGE_HOT_INDEX]);
        ly_page1.setOnClickListener(this);
        ly_page2.setOnClickListener(this);
        tv_videos.setTextColor(Color.parseColor("#FFFFA600"));
        tv_page11.setTextColor(Color.parseColor("#FFFFA600"));
        tv_likes.setTextColor(Color.parseColor("#FF333333"));
        tv_page22.setTextColor(Color.parseColor("#FF333333"));
        ly_page1.setSelected(true);
        ly_page2.setSelected(false);

        // The pull-to-refresh layout asks checkCanDoRefresh whether a pull may start and calls
        // onRefreshBegin when it does.
        pfl_root.setEnabledNextPtrAtOnce(true);
        pfl_root.setLastUpdateTimeRelateObject(this);
        pfl_root.setPtrHandler(this);
        pfl_root.setKeepHeaderWhenRefresh(true);

        // One player serves the whole page, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Starts only if playback is still wanted and has not already begun, so a
                        // stop requested while the player is preparing is respected.
                        if (musicPlaying && !mediaPlayer.isPlaying()) {

                            mediaPlayer.start();
                        }

                    }
                });

        // Fills the header from whatever init left in music, which may still be null at this
        // point.
        refreshMusicViews();

        return true;
    }



    /**
     * Shows the name, or a cached "unknown" string when there is no name. The favourite button is
     * visible only for a logged-in user with a known track. The record button is only ever shown
     * here, never hidden.
     */
    private void refreshMusicViews() {
        if (music != null && !StringUtils.isBlank(music.getName())) {
            tag_name.setText(music.getName());
            tag_bar_name.setText(music.getName());
            mMusicFavBtn.setSelected(music.getFav());
        } else {
            if (defaultTitle == null) {

                defaultTitle = getString(R.string.user_unknown);
            }
            tag_name.setText(defaultTitle);
            tag_bar_name.setText(defaultTitle);
        }

        if (UserUtils.isLogin() && music != null) {

            if (music.fav) {
                musicFavStatus.setText(R.string.tx_edit_music_collectioned);
            } else {
                musicFavStatus.setText(R.string.tx_edit_music_collection);
            }
            mMusicFavBtn.setVisibility(View.VISIBLE);
        } else {
            mMusicFavBtn.setVisibility(View.INVISIBLE);
        }

        if (music != null && !StringUtils.isBlank(music.getCover())) {
            loadCoverImage();
        }
        // The record button appears once the track has either a local path or a prepared download.
        if (isMusicAvailable()) {
            mRecordBtn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs before super.onCreate and before any layout, so it must not touch views. A false return
     * makes onCreate finish the activity.
     */
    @Override
    public boolean init() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            // A full track entity takes precedence over a bare musicId; with neither present, init
            // fails.
            if (data.containsKey("MUSIC_ENTITY")) {
                music = (MediaEntity) getIntent().getExtras().getSerializable(
                        "MUSIC_ENTITY");
                if (music == null)
                    return false;

                currentMusicId = music.getId();

                // An already downloaded file is used directly. Otherwise a download is prepared
                // now, which needs downloadManager to be set first.
                if (MusicFileUtils.isDownloadComplete(getApplicationContext(),
                        music.getFilePath())) {

                    music.setPath(MusicFileUtils.getMusicPath(
                            getApplicationContext(), music.getFilePath()));
                } else {
                    prepareDownload(music);
                }
            } else if (data.containsKey("musicId")) {

                currentMusicId = getIntent().getExtras().getString("musicId");

            } else {

                return false;
            }

            // A blank id fails even if an entity was present.
            return !StringUtils.isBlank(currentMusicId);

        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before init, because init may call prepareDownload, which uses
        // downloadManager.
        downloadManager = DownloadManagerProvider.getDownloadManager(this);

        boolean initSuccess = init();
        super.onCreate(savedInstanceState);
        if (!initSuccess) {
            finish();
            return;
        }

        // The flag is written by onSaveInstanceState, so it is found only when the activity is
        // being recreated from a saved state.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("isActivityDestroy", false)) {
            UserUtils.removeFragments(this);
        }

        // The override below runs onViewChanged, so the views are bound and initView has run
        // before the next lines.
        setContentView(R.layout.activity_music_recommand);

        // Registers only after the views exist, because the event handlers update them.
        EventBus.getDefault().register(this);
        loadMusicInfo();
        initRotationAnimation();
        SimpleGlideModule.setImage(this, null,
                null, "", music_bg, SimpleGlideModule.IMAGETYPE.MUSICBG, 300);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without clearing musicPlaying, so onResume restarts the track.
        if (mediaPlayer.isPlaying()) {

            mediaPlayer.pause();

        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (musicPlaying && !mediaPlayer.isPlaying()) {

            mediaPlayer.start();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player, cancels the rotation, and removes this track's download
        // record from the manager.
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (mediaPlayer != null)
            mediaPlayer.release();

        if (rotationAnimation != null) {
            rotationAnimation.cancel();
        }
        if (downloadManager != null && music != null
                && music.downloadInfo != null)
            downloadManager.remove(music.downloadInfo);

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isActivityDestroy", true);

    }

    /**
     * Fragments read this through UserFragment.Callbacks to load videos for this track; the tag
     * and profile ids below are null on this page.
     */
    @Override
    public String getMusicId() {
        return currentMusicId;
    }

    @Override
    public String getTagId() {
        return null;
    }

    @Override
    public String getProfileUserId() {
        return null;
    }

    /**
     * The order matters: views must be bound before immersive mode reads the header bar and before
     * initView uses the fields.
     */
    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    @Override
    protected void applyImmersiveMode() {
        // The header bar's layout height is passed as the top inset, and the navigation bar height
        // is passed for the bottom view.
        if (DeviceUtils.canImmersive() && getImmersiveTopView() != null) {
            ViewGroup.LayoutParams statusBarParams = getImmersiveTopView()
                    .getLayoutParams();
            ImmersiveUtils.immersive(getWindow(), getImmersiveTopView(),
                    statusBarParams.height, getImmersiveBottomView(),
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

    public class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Returns null for any position at or past the two slots.
            return getCount() > position ? fragments[position] : null;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Switches the scroll target to the selected list and swaps the highlight colours. When that
     * tab's count is zero, it passes true to the intercept request and scrolls the layout back to
     * the top.
     */
    @Override
    public void onPageSelected(int position) {
        final UserFragment fragment = fragments[position];
        sl_root.getHelper().setCurrentScrollableContainer(fragment);
        if (position==1) {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(newVideoCount == 0 ? true : false);
            if (newVideoCount == 0) {
                sl_root.scrollTo(0, 0);
            }
            tv_videos.setTextColor(Color.parseColor("#FF333333"));
            tv_page11.setTextColor(Color.parseColor("#FF333333"));
            tv_likes.setTextColor(Color.parseColor("#FFFFA600"));
            tv_page22.setTextColor(Color.parseColor("#FFFFA600"));
            ly_page2.setSelected(true);
            ly_page1.setSelected(false);
        } else if(position==0){
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(hotVideoCount == 0 ? true : false);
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
     * Does nothing until the track is known. The share callback's download option uses the same
     * share URL and the cover.
     */
    @OnClick(R.id.user_share)
    void share_to() {
        if (music == null) {
            return;
        }
        final String shareUrl = ApiParams.getShareUrl("", "",
                "", music.getId());
        ShareHelper.setShareCallbackListener(new ShareHelper.ShareCallbackListener() {
            @Override
            public void onShareDownload() {
                UserUtils.download4Share(MusicRecommandActivity.this,shareUrl,music.getCover());
            }
        });
        ShareHelper.shareTo(this, shareUrl, "", music.getCover());
    }

    /**
     * Opens the recorder when a local file exists. Otherwise it downloads first, and completion
     * opens the recorder because the argument is true.
     */
    @OnClick(R.id.music_record)
    void music_record() {
        if (music != null) {

            if (!TextUtils.isEmpty(music.getPath())) {

                openVideoRecord();

            } else if (music.downloadInfo != null) {

                startDownload(true);
            }

        }
    }
    /**
     * Acts as a toggle: it stops when playing, plays when a local file exists, and otherwise
     * downloads first, with completion starting playback.
     */
    @OnClick(R.id.music_head_layout)
    void music_head_layout() {
        if (musicPlaying) {
            stopPlayback();
            ic_player_start.setSelected(false);
            stopRotation();
        } else if (music != null) {
            if (!TextUtils.isEmpty(music.getPath())) {
                ic_player_start.setSelected(true);
                startRotation();
                playMusic(music.getPath());
            } else if (music.downloadInfo != null) {
                startDownload(false);
            }
        }
    }
    /**
     * Reads music.getFav(), so music must be set. The request tags 83 and 84 are handled in
     * doItInUIThread.
     */
    @OnClick(R.id.music_fav)
    void music_fav() {
        if (!music.getFav()) {
            doRequest(
                    ApiParams.musicFavUrl,
                    ApiParams.getMusicFAVParam(UserUtils.getAppToken(),
                            UserUtils.getAuthToken(), UserUtils.getAuthUserId(),
                            currentMusicId, -1, -1), 83, true, true);
        } else {
            doRequest(
                    ApiParams.musicDisFavUrl,
                    ApiParams.getMusicFAVParam(UserUtils.getAppToken(),
                            UserUtils.getAuthToken(), UserUtils.getAuthUserId(),
                            currentMusicId, -1, -1), 84, true, true);
        }
    }
    @OnClick(R.id.back)
    void back(View v) {
        doBack(v);
    }
    /**
     * Selecting a tab here changes the pager page, which then runs onPageSelected to update the
     * highlights.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_page1:
                vp_scroll.setCurrentItem(PAGE_HOT_INDEX);
                break;
            case R.id.ly_page2:
                vp_scroll.setCurrentItem(1);
                break;
        }
    }

    /**
     * Checks for network and storage before downloading. Each call creates a new loading dialog,
     * and dismissing it pauses the download.
     */
    private void startDownload(boolean fromRecordBtn) {

        if (!hasNetWork()) {

            showShortToast(getString(R.string.toast_not_network));
        } else if (!StorageUtils.isExistSdcard(this)) {

            ToastUtils.info(R.string.sdcard_not_exist);
        } else {
            downloadFromRecordBtn = fromRecordBtn;

            loadingDialog = new LoadingDialog();
            loadingDialog.createLoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setonDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    downloadManager.pause(music.downloadInfo);
                }
            });
            downloadManager.download(music.downloadInfo);
        }
    }

    /**
     * musicPlaying is set only when no exception escaped. If starting fails, the finally block
     * undoes the selected state and rotation that the caller set beforehand.
     */
    private void playMusic(String path) {
        try {
            MusicFileUtils.playMusic(path, mediaPlayer);
            musicPlaying = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (!musicPlaying) {
                ic_player_start.setSelected(false);
                stopRotation();
            }
        }
    }

    /**
     * musicPlaying is cleared only when stopping succeeded.
     */
    private void stopPlayback() {
        try {
            MusicFileUtils.stopMusic(mediaPlayer);
            musicPlaying = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the track's path, name and id to the recorder, with request code 0.
     */
    private void openVideoRecord() {
        if (isMusicAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putString("video_add_music_path",
                    music.getPath());
            bundle.putString("video_add_music_name",
                    music.getName());
            bundle.putString("video_add_music_id",
                    currentMusicId);
            openActivity(TXCameraActivity.class, bundle, 0);
        }
    }

    /**
     * True when a local path exists or a download has been prepared.
     */
    private boolean isMusicAvailable() {

        return music != null
                && (!StringUtils.isBlank(music.getPath()) || music.downloadInfo != null);
    }

    /**
     * Called by the fragments after a load. The intercept request uses only the count of the tab
     * that is currently shown.
     */
    @Override
    public void OnVideoLoadComplete(boolean isHot, int size) {
        if (isHot) {
            hotVideoCount = size;
        }else{
            newVideoCount = size;
        }

        if (vp_scroll.getCurrentItem() == 0) {
            sl_root
                    .requestScrollableLayoutDisallowInterceptTouchEvent(hotVideoCount == 0);
        } else {
            sl_root
                    .requestScrollableLayoutDisallowInterceptTouchEvent(newVideoCount == 0);
        }
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public WorkModel getDemoVideo() {
        return null;
    }

    @Override
    public WorkModel getSourceVideo() {
        return null;
    }

    /**
     * A pull starts only when the scroll layout allows it and the default check finds the content
     * at its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        return sl_root.isCanPullToRefresh() ? PtrDefaultHandler
                .checkContentCanBePulledDown(frame, content, header) : false;
    }

    /**
     * Refreshes the visible tab's list and reloads the track details together.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (fragments.length > vp_scroll.getCurrentItem()) {
            fragments[vp_scroll.getCurrentItem()].pullToRefresh();
            loadMusicInfo();
        }
    }

    @Override
    public void refreshComplete() {
        if (pfl_root != null) {
            pfl_root.refreshComplete();
        }
    }

    @Override
    public void onScrolled(int distanceY) {

    }

    @Override
    public String getType() {
        return "NOTIFY_MUSIC";
    }

    /**
     * Forwards the deleted-work event to both lists, including the tab that is not shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkDeleted(AuthUserWorkEvent event) {
        for (UserFragment fragement : fragments) {

            fragement.onEventWorkDeleted(event);

        }
    }

    /**
     * Handles both outside changes and this activity's own posts from doItInUIThread, matching on
     * track id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMusicFavChanged(MusicFavoriteEvent event) {

        if (music != null && event.musicId.equals(music.getId())) {
            music.setFav(event.favorite);
            mMusicFavBtn.setSelected(music.getFav());
            if (UserUtils.isLogin()) {
                if (music.fav) {
                    musicFavStatus
                            .setText(R.string.tx_edit_music_collectioned);
                } else {
                    musicFavStatus.setText(R.string.tx_edit_music_collection);
                }
                mMusicFavBtn.setVisibility(View.VISIBLE);
            } else {
                mMusicFavBtn.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Loads the rotation from a resource and forces a linear 5-second cycle, so the cover spins at
     * a constant speed.
     */
    private void initRotationAnimation() {
        rotationAnimation = AnimationUtils.loadAnimation(this,
                R.anim.sending_again_anim);
        final LinearInterpolator lir = new LinearInterpolator();
        rotationAnimation.setInterpolator(lir);
        rotationAnimation.setDuration(5000);
    }

    private void stopRotation() {
        // Resetting before clearing means the next startRotation begins from the starting angle.
        rotationAnimation.reset();
        music_head.clearAnimation();
    }

    private void startRotation() {
        rotationAnimation.reset();
        music_head.clearAnimation();
        music_head.startAnimation(rotationAnimation);
    }

    private void loadCoverImage() {
        SimpleGlideModule.setCoverImage(this, music.getCover(), music_head);
    }

    /**
     * The download id is the hash code of the file path. A listener left on an earlier record with
     * that id is detached, so it stops firing.
     */
    private void prepareDownload(MediaEntity musicInfo) {
        String downloadId = musicInfo.getFilePath();
        if (!StringUtils.isBlank(downloadId)) {

            DownloadInfo oldDwonloadInfo = downloadManager.getDownloadById(downloadId.hashCode());
            if (oldDwonloadInfo != null) {

                oldDwonloadInfo.setDownloadListener(null);
            }
        }
        musicInfo.downloadInfo = MusicFileUtils.getDownloadInfo(
                musicInfo.getFilePath(),
                musicInfo.getMd5(),
                musicInfo.getSize(),
                MusicFileUtils.getMusicCachePath(getApplicationContext(),
                        musicInfo.getFilePath()),
                MusicFileUtils.getMusicPath(getApplicationContext(),
                        musicInfo.getFilePath()));

        // The activity is held through a SoftReference, and onRefresh returns when that reference
        // has been cleared.
        musicInfo.downloadInfo.setDownloadListener(new UserTagDownloadListener(
                new SoftReference<Object>(this)) {
            @Override
            public void onRefresh() {
                if (getUserTag() == null || getUserTag().get() == null) {

                    return;
                }
                final MusicRecommandActivity activity = (MusicRecommandActivity)getUserTag().get();
                if (!activity.downloadCompleted){
                    activity.updateDownloadStatus();
                }


            }
        });
    }

    private void updateDownloadStatus() {
        if (music.downloadInfo != null) {
            switch (music.downloadInfo.getStatus()) {
                case 1:
                case 2:
                    // Example: progress 250 of size 1000 gives 25. Progress 5 of 1000 gives 0.5,
                    // which truncates to 0 and is then shown as 1.
                    int percent = (int) ((1f * music.downloadInfo.getProgress() / music.downloadInfo
                            .getSize()) * 100);
                    percent = percent == 0 ? 1 : percent;
                    KLog.e(percent);
                    if (loadingDialog != null) {

                        loadingDialog.setProgress(percent + "");
                    }
                    break;
                case 3:
                    KLog.i("STATUS_WAIT");
                    break;
                case 5:
                    KLog.i("STATUS_COMPLETED");
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Takes the finished file's path, which makes isMusicAvailable and the play
                    // and record paths succeed from now on.
                    music.setPath(music.downloadInfo.getPath());
                    if (downloadFromRecordBtn) {

                        openVideoRecord();
                    } else {

                        if (music != null && !TextUtils.isEmpty(music.getPath())) {
                            ic_player_start.setSelected(true);
                            startRotation();
                            playMusic(music.getPath());
                        }
                    }
                    // Set last, so later progress callbacks from this download are ignored by the
                    // listener.
                    downloadCompleted = true;
                    break;
                case 6:
                    showShortToast(getString(R.string.download_failed));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 7:
                    KLog.i("STATUS_REMOVED");
                    break;
            }

        }
    }
    /**
     * When offline, it calls the reply handler directly with tag 66 and error "3". That is not
     * "200", so nothing is parsed.
     */
    private void loadMusicInfo() {
        if (!hasNetWork()) {
            doItInUIThread(null, 66, "3");
        } else {
            String appToken = UserUtils.getAppToken();
            doRequest(
                    ApiParams.musicInfoUrl,
                    ApiParams
                            .getMusicInfoParam(appToken,
                                    UserUtils.getAuthUserId(), currentMusicId),
                    66, true);
        }
    }

    /**
     * Dispatches on the request tag. Only an error value of "200" counts as success, and 66, 83
     * and 84 are the tags handled.
     */
    @Override
    public boolean doItInUIThread(JSONObject jsonObject, int tag, String error) {


        super.doItInUIThread(jsonObject, tag, error);
        switch (tag) {
            case 66:

                if ("200".equals(error)) {

                    MediaEntity media = ResponseJsonParser.instance()
                            .readJsonMusicInfo(jsonObject);
                    onStatusChange(MSG_MUSIC_INFO_LOADED, media);
                }

                break;
            case 83:
                if ("200".equals(error)) {
                    ToastUtils.showMessage(MusicRecommandActivity.this,
                            getString(R.string.collection_ok));
                    // Updates the local state first and then broadcasts it, so other pages showing
                    // this track follow the change.
                    music.setFav(true);
                    mMusicFavBtn.setSelected(true);
                    EventBus.getDefault().post(
                            new MusicFavoriteEvent(music.getId(), music.getFav()));
                } else {

                    ToastUtils.showMessage(MusicRecommandActivity.this,
                            getString(R.string.collection_fail));
                }
                break;
            case 84:
                if ("200".equals(error)) {
                    ToastUtils.showMessage(MusicRecommandActivity.this,
                            getString(R.string.dis_collection_ok));
                    music.setFav(false);
                    mMusicFavBtn.setSelected(false);
                    EventBus.getDefault().post(
                            new MusicFavoriteEvent(music.getId(), music.getFav()));
                } else {

                    ToastUtils.showMessage(MusicRecommandActivity.this,
                            getString(R.string.dis_collection_fail));
                }
                break;
            default:
                break;
        }


        return true;
    }

    /**
     * Merges the parsed details into music, creating the object when only an id was known. It then
     * picks the local file or prepares a download and redraws the header.
     */
    @Override
    public void onStatusChange(int id, Object userObject) {
        dismissProgressDialog();
        super.onStatusChange(id, userObject);
        switch (id) {

            case MSG_MUSIC_INFO_LOADED:
                MediaEntity media = (MediaEntity) userObject;
                if (media != null) {
                    if (music == null) {

                        music = new MediaEntity();
                    }

                    // The server reply may change the file path, so the local-file check runs
                    // again after the sync.
                    music.sync(media);
                    if (MusicFileUtils.isDownloadComplete(getApplicationContext(),
                            music.getFilePath())) {

                        music.setPath(MusicFileUtils.getMusicPath(
                                getApplicationContext(), music.getFilePath()));
                    } else {
                        prepareDownload(music);
                    }

                    refreshMusicViews();
                }
                break;
        }

    }
}
