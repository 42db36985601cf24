/*
 * Plays a vertically paged list of short videos, one player per page, and lets the viewer like,
 * follow, comment, share, download or record a duet with the current video. init reads the work
 * and its author from the intent, and the pager is then built at once or after the work is fetched
 * by id. bindCurrentPlayer copies the visible page's views into activity fields, so the shared
 * handlers update that page only. Server replies reach doItInUIThread keyed by request command
 * number, and many are forwarded to onStatusChange; feed paging runs through sendWorksRequest,
 * handleWorksResponse and applyWorksList. Play events also count watched seconds toward a reward
 * timer.
 */
package com.telvibex.tmt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.App;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.LoginChecker;
import com.telvibex.tmt.bean.WorkResultBean;
import com.telvibex.tmt.bean.comment.Author;
import com.telvibex.tmt.bean.comment.CommentContent;
import com.telvibex.tmt.bean.comment.CommentListPage;
import com.telvibex.tmt.bean.comment.CommentPage;
import com.telvibex.tmt.bean.comment.SubComment;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.FollowPage;
import com.telvibex.tmt.bean.work.PageCursor;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.bean.work.WorkPage;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.NickNameEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.eventbus.WorkCommentCountEvent;
import com.telvibex.tmt.eventbus.WorkEvent;
import com.telvibex.tmt.eventbus.WorkListEvent;
import com.telvibex.tmt.fragment.VideoCommentsFragment;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.VerticalViewPager;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.okhttp.DownloadManager;
import com.telvibex.tmt.player.BBClipVideoPlayerController;
import com.telvibex.tmt.player.NiceVideoPlayer;
import com.telvibex.tmt.player.NiceVideoPlayerController;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.sweetAlert.VideoCommentsDialog;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.user.WorkActionDialog;
import com.telvibex.tmt.utils.DeviceUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.HeartView;
import com.bumptech.glide.Glide;
import com.bravetra.fine.utils.klog.KLog;
import com.lu.jsn.util.StrUtils;
import com.technow.tmt.R;
import com.tencent.liteav.videoediter.ffmpeg.jni.FFMediaInfo;
import com.tencent.liteav.videoediter.ffmpeg.jni.TXFFMediaInfoJNI;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing ITXVodPlayListener lets onPlayEvent receive events from every page's player,
 * because createPlayerInfo registers this activity as the listener of each one; the two fragment
 * interfaces route comment paging, likes, deletes and reply taps back here.
 */
public class BBclipDetailsActivity extends BaseActivity implements VideoCommentsFragment.Callbacks,
        VideoCommentsFragment.CommentClickListener, ITXVodPlayListener {

    private static final String LOG_TAG = "BBclipDetailsActivity";
    /**
     * REQUEST_REFRESH and REQUEST_LOAD_MORE are the request types passed to loadWorksPage;
     * REQUEST_THIRD is the request code of the duet camera screen and is matched in
     * onActivityResult.
     */
    protected static final int REQUEST_REFRESH = 1;
    protected static final int REQUEST_LOAD_MORE = 2;
    protected static final int REQUEST_THIRD = 3;
    /**
     * The STATUS_ codes are private onStatusChange codes chosen by doItInUIThread from a reply's
     * status; they sit far above the small codes 6 and 11, which onStatusChange also handles, so
     * the two sets cannot clash.
     */
    private static final int STATUS_COMMENTS = 10001;
    private static final int STATUS_COMMENTS_FAIL = 10002;
    private static final int STATUS_LIKE = 10003;
    private static final int STATUS_REPLYS = 10016;
    private static final int STATUS_REPLYS_FAIL = 10017;

    private static final int STATUS_ATTENTION_SUCCESS = 10009;
    private static final int STATUS_ATTENTION_FAIL = 10010;
    private static final int STATUS_DELETE_WORK_SUCCESS = 10011;
    private static final int STATUS_DELETE_WORK_FAIL = 10012;
    private static final int STATUS_REPORT_WORK_SUCCESS = 10013;
    private static final int STATUS_REPORT_WORK_FAIL = 10014;
    private static final int STATUS_WORK_DETAIL = 10015;
    /**
     * Returned by getHandler, so callers that ask this activity for a handler all post to this one
     * instance on the main thread.
     */
    private final Handler uiHandler = new Handler();
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavBarColorView;
    @Bind(R.id.normal_bottom_fill_blank)
    View mNormalBottomView;
    @Bind(R.id.back)
    View mBack;
    @Bind(R.id.red_package)
    RelativeLayout mRedPackage;
    @Bind(R.id.red_package_view)
    FrameLayout mRedPackageView;
    @Bind(R.id.splash_time)
    TextView mTasksTimerView;
    @Bind(R.id.timer_digital)
    FrameLayout mTimerDigital;
    /**
     * 是否是打开评论框
     */
    private boolean openCommentsFlag;
    /**
     * Created lazily by downloadVideo and reused for every later download; the download listeners
     * dismiss it, and onDestroy cancels the download if it is still showing.
     */
    private ProgressDialog progressDialog3;
    /**
     * 触摸事件
     */
    private float touchX, touchY;

    private static final String ACTIVITY_DESTROY_TAG = "activity_destroy_tag";

    private WorkActionDialog userManager;
    /**
     * Built anew on each showRewardDialog call; showRewardResult looks up views inside it, so a
     * reward reply is only handled after that dialog has been shown.
     */
    private Dialog rewardDialog;

    @Bind(R.id.main_heartview)
    HeartView mHeartView;
    /**
     * Non-empty only when the intent carried just a "workId"; it makes onCreate fetch the work
     * first and is the gate for STATUS_WORK_DETAIL.
     */
    private String workId;
    private RelativeLayout guideLayout;
    private ImageView slideGestureImage;
    private LinearLayout slideGestureContainer;
    private LinearLayout doubleClickContainer;
    /**
     * Backs the pager, whose getCount reads it directly; it is changed in place by applyWorksList
     * and STATUS_WORK_DETAIL, never replaced, so the adapter always sees the live list.
     */
    private List<WorkModel> works;
    /**
     * The work on the visible page; onPageSelected and applyWorksList reassign it, and most click
     * handlers act on it rather than on the page they were bound from.
     */
    private WorkModel work;
    private int startPosition = 0;
    private VideoCommentsFragment commentsFragment;
    private PlayerPagerAdapter pagerAdapter;
    /**
     * The author of the current work, normally the instance held in userCache so a follow state
     * change survives paging away and back.
     */
    private UserModel user;
    private MediaEntity music;
    /**
     * When true, a right slide does not open the author's profile.
     */
    private boolean isFromSelf;
    /**
     * True when the "fromSelf_work" extra equals "user_video"; profile taps then close this screen
     * instead of opening a new profile.
     */
    private boolean isUserVideoSource;

    @Bind({R.id.vs_video_play_guide})
    ViewStub mVSVidepPlayGuide;

    @Bind({R.id.vertical_view_pager})
    VerticalViewPager mVerticalViewPager;

    /**
     * These view fields are rebound by bindCurrentPlayer to the views of the visible page and stay
     * null until the first page has been bound.
     */
    NiceVideoPlayer videoPlayer;
    View musicCoverView;
    RelativeLayout watchContainer;
    TextView watchText;
    RelativeLayout headContainer;
    ImageView headImage;
    ImageView musicHeadImage;
    RelativeLayout commentsContainer;
    TextView sourceText;
    ImageView shareImage;
    RelativeLayout likeContainer;
    TextView likeText;
    TextView commentsText;
    ImageView followStateImage;
    TextView publisherText;
    TextView descText;

    @Bind(R.id.swipe_container)
    protected MaterialRefreshLayout swipeLayout;
    /**
     * Recomputed in instantiateItem for each new page before createPlayerInfo reads it, so each
     * player gets the height of its own work.
     */
    private int videoHeight;
    LinearLayout footerContainer;

    /**
     * Explore paging cursor taken from each explore reply and sent back on load more.
     */
    protected String exploreKey;
    protected String tagId;
    /** The profile whose works (-11) or likes (-12) are paged. */
    private String profileUserId;
    private int currentPosition;
    /**
     * maxPlayTime is the number of counted playback steps needed to unlock the red packet;
     * playedSeconds counts up toward it and is persisted through UserUtils on pause.
     */
    private int maxPlayTime = 60;
    private int playedSeconds = 0;
    private int videoDuration = 0;
    /**
     * Id of the work on the current page, refreshed on each play event so only events from that
     * page's player advance the timer.
     */
    private String currentVideoId = "";
    /**
     * False while the reward dialog still offers to open; true once a completed result is shown,
     * after which the button just dismisses the dialog.
     */
    private boolean rewardClaimed = false;
    /**
     * Page index of the loaded feed: requests ask for currentPage + 1, and handleWorksResponse
     * resets it to 0 on refresh or adds one only when a page came back non-empty.
     */
    private int currentPage = 0;
    /**
     * Whether the comments sheet should offer another page; reset to true each time the sheet
     * opens.
     */
    private boolean hasMoreComments = true;
    /**
     * Comment count shown on the current page; adjusted locally on add and delete so the display
     * changes without a new detail request.
     */
    private long commentCount = 0;
    private int displayWidth;
    private int screenWidth;
    /**
     * True when logged out as well as for one's own work, so the follow icon is never changed and
     * follow replies are ignored in both cases.
     */
    private boolean isOwnWork = false;
    private int screenRealHeight;
    /**
     * Comments whose delete request is in flight, keyed by id; the delete reply's comment id picks
     * the matching entry back out so its sub-comment count is known.
     */
    private HashMap<String,CommentContent> pendingComments=new HashMap<>();
    /**
     * One author model per author id, so follow state learned on one page is reused when another
     * work by the same author is shown.
     */
    private Map<String, UserModel> userCache = new HashMap<>();
    /**
     * Chooses which feed endpoint paging uses: explore, follow, or one of the negative list types;
     * defaults to explore.
     */
    private int requestScreenType =ApiParams.exploreId;
    protected long explorePoint = -1;
    protected long firstCreateDate = -1;
    /**
     * Create date of the last work in the list, used as the follow feed's cursor on load more.
     */
    private long lastPublishDate = -1;
    /**
     * When true the adapter reports POSITION_NONE for every page, so a refresh rebuilds all pages
     * instead of reusing ones bound to old works.
     */
    private boolean dataRefreshed = false;
    /**
     * False until bindCurrentPlayer has bound the current page; while false, transformPage binds
     * it once the page settles.
     */
    private boolean pageReady = false;
    /**
     * Set while a like request is in flight so repeated taps do not send a second one; cleared by
     * command 6 whatever its status.
     */
    private boolean likeInProgress = false;
    /**
     * Last EVT_PLAY_PROGRESS value seen for the current video; reset to 0 on page change so the
     * new video's counting starts fresh.
     */
    int playProgress = 0;
    /**
     * init runs before super.onCreate, so the intent's work, user and list are ready before any
     * base setup runs; the layout is only set when they are.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        /**
         *  如果 原activity被收起（activity被回收），而 Fragment 又没有进行回收。
         *  当再次从原activity进入 跨界面的fragment 时，
         *  原来的fragment会更偏向于复用，而如果对这个 fragment 进行状态改变，
         *  就有可能出现非预期的错误。
         *  所以我们必须在 原activity 用一个flag来标记状态。
         */

        boolean initSuccess = checkInitialData(savedInstanceState);

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(ACTIVITY_DESTROY_TAG, false)) {
            UserUtils.removeFragments(this);
        }

        // Finishing here skips the layout and EventBus registration, since initView would fail
        // without a work and author.
        if (!initSuccess) {
            finish();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_bbclip_details);

            // Paired with the unregister in onDestroy; it must come after setContentView because
            // the subscribers touch bound views.
            EventBus.getDefault().register(this);
            maxPlayTime = UserUtils.getPlayVideoTotalTime();
            if (UserUtils.getPlayVideoActivityStatus()) {
                mRedPackageView.setVisibility(View.VISIBLE);
            } else {
                mRedPackageView.setVisibility(View.GONE);
            }
            // Without a workId the pager is built from the intent's work at once; with one,
            // requestWorkById runs first and initView is called later from STATUS_WORK_DETAIL,
            // though the comments sheet can open before that reply arrives.
            if (StrUtils.isEmpty(workId)) {
                initView();
            } else {
                requestWorkById();
                if (openCommentsFlag) {
                    showCommentsFragment();
                }
            }
        }
    }

    /**
     * The saved bundle is not consulted; all state comes from the intent through init.
     */
    private boolean checkInitialData(Bundle savedInstanceState) {

        return this.init();

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        this.applyImmersiveMode();
    }

    /**
     * When the device supports immersive mode and a status bar placeholder exists, its layout
     * height and the navigation bar height are handed to ImmersiveUtils; otherwise only the bottom
     * placeholder is passed to disable.
     */
    @Override
    protected void applyImmersiveMode() {
        if (DeviceUtils.canImmersive() && getImmersiveTopView() != null) {
            // 沉浸式状态栏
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
    public boolean init() {
        try {

            String authUserId = UserUtils.getAuthUserId();
            Bundle data = getIntent().getExtras();
            if (data != null) {
                if (data.containsKey("workModle_json")) {
                    String workModle_json = data.getString("workModle_json");
                    if (!StringUtils.isBlank(workModle_json)) {
                        work = ResponseJsonParser.instance().readJsonWorksesModel(workModle_json);
                    }
                } else if (data.containsKey("workModle")) {
                    work = (WorkModel) getIntent().getExtras().getSerializable(
                            "workModle");
                } else if (data.containsKey("workId")) {
                    workId = getIntent().getStringExtra("workId");
                    if (!StrUtils.isEmpty(workId)) {
                        work = new WorkModel();
                        work.setId(workId);

                        user = new UserModel();
                        user.setId(authUserId);
                    }
                }
                if (data.containsKey("works")) {
                    works = (List<WorkModel>) getIntent().getSerializableExtra(
                            "works");

                }

                if (data.containsKey("position")) {
                    startPosition = data.getInt("position");
                }

                if (data.containsKey("currentPage")) {
                    currentPage = data.getInt("currentPage");
                }

                if (data.containsKey("lastPublishDate")) {
                    lastPublishDate = data.getLong("lastPublishDate");
                }

                if (data.containsKey("requestScreenType")) {
                    requestScreenType = data.getInt("requestScreenType");
                }

                if (data.containsKey("tagId")) {
                    tagId = data.getString("tagId");
                }
                // Read without a containsKey check, so it is null when the extra is absent; only
                // the -11 and -12 list types send it.
                profileUserId = data.getString("profileUserId");

                if (data.containsKey("userModel_json")) {
                    String userModel_json = data.getString("userModel_json");
                    if (!StringUtils.isBlank(userModel_json)) {
                        user = ResponseJsonParser.instance().readJsonUserModel(userModel_json);
                    }
                } else if (data.containsKey("userModel")) {
                    user = (UserModel) getIntent().getExtras().getSerializable(
                            "userModel");
                }

                if (data.containsKey("video_comment")) {
                    openCommentsFlag = getIntent().getBooleanExtra("video_comment", false);
                }

                // With no author supplied, one is built from the work's author fields; attention
                // status -1 marks it unknown, which requestFollow and updateFollowIcon leave alone
                // until the detail reply sets 0 or 1.
                if (user == null && work != null && !StringUtils.isBlank(work.getAuthId())) {
                    user = new UserModel();
                    user.setId(work.getAuthId());
                    user.setNickName(work.getAuthNickName());
                    user.setHeadUrl(work.getAuthHeadUrl());
                    user.setAttentionStatus(-1);
                }

                if (data.containsKey("fromSelf")) {
                    isFromSelf = getIntent().getExtras().getBoolean(
                            "fromSelf");
                }

                if (data.containsKey("fromSelf_work")) {
                    String fromSelf = getIntent().getExtras().getString(
                            "fromSelf_work");
                    isUserVideoSource = "user_video".equals(fromSelf);
                }
            }
            // A lone work still gets a one-item list so the pager has something to page over.
            if (works == null) {
                if (work != null) {
                    works = new ArrayList<>();
                    works.add(work);
                }
            }
            boolean flag = work != null && user != null;
            if (flag) {

                // The cache is seeded with the starting author so cachedAuthorOf returns this same
                // instance when its page is shown.
                userCache.clear();
                userCache.put(user.getId(), user);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean initView() {
        super.initView();

        String authUserId = UserUtils.getAuthUserId();
        if (!UserUtils.isLogin()) {
            // A logged-out viewer is treated like the owner, so the follow control stays inert.
            isOwnWork = true;
        } else {
            if (authUserId.equals(user.getId())) {
                isOwnWork = true;
            } else {
                isOwnWork = false;
            }
        }
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Height follows the width to height scale, e.g. width 1080 and scale 0.5625 give 1080 /
        // 0.5625 = 1920.
        videoHeight = (int) (screenWidth / work.getScale());

        displayWidth = ScreenUtils.getScreenWidth(BBclipDetailsActivity.this);
        screenRealHeight = ScreenUtils.getScreenRealHeight(BBclipDetailsActivity.this);


        // Both handlers stop the spinner at once without network; otherwise the page request is
        // posted 300 ms later.
        swipeLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                KLog.i("onRefresh");
                if (!hasNetWork()) {
                    showShortToast(getString(R.string.toast_not_network));
                    finishRefreshing(requestScreenType);
                    return;
                }
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWorksPage(REQUEST_REFRESH,requestScreenType);
                    }
                }, 300);

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                KLog.i("onRefreshLoadMore");
                if (!hasNetWork()) {
                    showShortToast(getString(R.string.toast_not_network));
                    finishRefreshing(requestScreenType);
                    return;
                }
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWorksPage(REQUEST_LOAD_MORE,requestScreenType);
                    }
                }, 300);
            }

            @Override
            public void onfinish() {
                KLog.i("onfinish");
            }
        });

        // A single work disables both refresh and load more; with several, load more is enabled
        // and refresh keeps whatever the layout set.
        if (works.size() == 1) {
            swipeLayout.setCanRefresh(false);
            swipeLayout.setCanLoadMore(false);
        } else {
            swipeLayout.setCanLoadMore(true);
            boolean firstRunGuide = PreferenceHelper.getInstance().getBoolean(
                    "key_first_run_video_play_guide", true);
            // The guide shows only while the preference is still true: the first tap swaps the
            // slide hint for the double-tap hint, and the second hides it and stores false so it
            // never returns.
            if (firstRunGuide && mVSVidepPlayGuide != null) {
                guideLayout = (RelativeLayout) mVSVidepPlayGuide.inflate();
                if (guideLayout != null) {
                    slideGestureImage = (ImageView) guideLayout.findViewById(R.id.slider_gesture);
                    slideGestureContainer = (LinearLayout) guideLayout.findViewById(R.id.slider_gesture_container);
                    doubleClickContainer = (LinearLayout) guideLayout.findViewById(R.id.double_click_like_container);
                    TranslateAnimation translateAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(BBclipDetailsActivity.this, R.anim.guide_video_play_slider_gesture);
                    slideGestureImage.startAnimation(translateAnimation);
                    slideGestureContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slideGestureContainer.setVisibility(View.GONE);
                            doubleClickContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    doubleClickContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doubleClickContainer.setVisibility(View.GONE);
                            mVSVidepPlayGuide.setVisibility(View.GONE);
                            PreferenceHelper.getInstance().putBoolean("key_first_run_video_play_guide", false);
                        }
                    });
                }
            }
        }

        // Built last, because it triggers page creation, which reads videoHeight and the bound
        // root views set above.
        setupVerticalPager();
        return true;
    }

    /**
     * A blank description shows a placeholder and stores an empty string back into the work; a
     * non-blank one is rendered as HTML. Needs descText and publisherText bound by
     * bindCurrentPlayer first.
     */
    private void bindDescriptionAndAuthor() {
        String workDesc = work.getDescription();
        if (StringUtils.isBlank(workDesc)) {
            workDesc = getString(R.string.detail_desc_empty);
            work.setDescription("");
            descText.setText(workDesc);
        } else {
            descText.setText(Html.fromHtml(workDesc));
        }

        String nickName = user.getNickName();
        if (StringUtils.isBlank(nickName)) {
            nickName = getString(R.string.unknown);
        }
        publisherText.setText("@" + nickName);
    }

    /**
     * Only statuses 1 and 0 change the icon; -1 and one's own work leave it as it is.
     */
    private void updateFollowIcon() {
        if (!isOwnWork) {
            if (user.getAttentionStatus() == 1) {
                followStateImage.setImageResource(R.mipmap.icon_followed);
            } else if (user.getAttentionStatus() == 0) {
                followStateImage.setImageResource(R.mipmap.icon_not_followed);
            }
        }
    }

    /**
     * Any status other than 1, including the unknown -1, shows the like control unselected.
     */
    private void updateLikeState() {
        if (work.getLikeStatus() == 1) {
            likeContainer.setSelected(true);
        } else if (work.getLikeStatus() == 0) {
            likeContainer.setSelected(false);
        } else {
            likeContainer.setSelected(false);
        }
    }

    /**
     * Handles each reply by the command number its doRequest call used. Where super is called
     * first, its boolean result tells whether it already reported the error, which suppresses a
     * second failure toast in commands 33, 34, 8 and 10. Always returns true.
     */
    @Override
    public boolean doItInUIThread(JSONObject result, int requestedCommand,
                                  String status) {
        switch (requestedCommand) {
            // Commands 1 and 2 are the comment list and reply list requests sent by doRequest(int,
            // CommentContent, int).
            case 1: {
                if ("200".equals(status)) {
                    this.onStatusChange(STATUS_COMMENTS, result);
                } else {
                    boolean b = super.doItInUIThread(result, requestedCommand,
                            status);
                    this.onStatusChange(STATUS_COMMENTS_FAIL);
                }
            }
            break;

            case 2: {

                if ("200".equals(status)) {
                    this.onStatusChange(STATUS_REPLYS, result);
                } else {
                    boolean b = super.doItInUIThread(result, requestedCommand,
                            status);
                    this.onStatusChange(STATUS_REPLYS_FAIL);
                }
            }
            break;

            // The in-flight flag is cleared before the status check so a failed like can be tried
            // again.
            case 6: {
                likeInProgress = false;
                if ("200".equals(status)) {
                    this.onStatusChange(STATUS_LIKE, result);
                }
            }
            break;
            // A successful follow only updates state for someone else's work; a failure restores
            // the icon through STATUS_ATTENTION_FAIL.
            case 26: {
                boolean b = super.doItInUIThread(result, requestedCommand,
                        status);
                if ("200".equals(status)) {
                    if (!isOwnWork) {
                        this.onStatusChange(STATUS_ATTENTION_SUCCESS);
                    }
                } else {
                    this.onStatusChange(STATUS_ATTENTION_FAIL, null);
                }
            }
            break;
            case 33: {
                boolean b = super.doItInUIThread(result, requestedCommand,
                        status);
                if ("200".equals(status)) {
                    this.onStatusChange(STATUS_DELETE_WORK_SUCCESS, result);
                } else {
                    if (!b)
                        this.onStatusChange(STATUS_DELETE_WORK_FAIL, result);
                }
            }
            break;

            case 34: {
                boolean b = super.doItInUIThread(result, requestedCommand,
                        status);
                if ("200".equals(status)) {
                    this.onStatusChange(STATUS_REPORT_WORK_SUCCESS, result);
                } else {
                    if (!b)
                        this.onStatusChange(STATUS_REPORT_WORK_FAIL, result);
                }
            }
            break;

            // Counts are overwritten only when the fetched value is non-zero and differs, so zero
            // counts as missing: local likes 5 with fetched 0 stays 5, with fetched 7 becomes 7
            // and marks the work changed.
            case 11:
                if ("200".equals(status)) {
                    WorkResultBean detailModel = ResponseJsonParser.instance().readSyncDetailModel(result);
                    if (detailModel == null) return true;

                    boolean workChanged = false;

                    if (detailModel.getData() != null) {
                        WorkModel fetched = detailModel.getData();
                        if (fetched.getLikes() != 0
                                && fetched.getLikes() != work.getLikes()) {
                            work.setLikes(fetched.getLikes());
                            likeText.setText(UserUtils.formatLikeCount(work.getLikes()));
                            workChanged = true;
                        }

                        if (fetched.getViews() != 0
                                && fetched.getViews() != work.getViews()) {
                            work.setViews(fetched.getViews());
                            watchText.setText(UserUtils.formatLikeCount(work.getViews()));
                            workChanged = true;
                        }

                        if (fetched.getComments() != 0
                                && fetched.getComments() != work.getComments()) {
                            commentCount = fetched.getComments();
                            work.setComments(commentCount);
                            commentsText.setText(UserUtils.formatLikeCount(commentCount));
                            workChanged = true;
                        }
                    }

                    // The old like and follow statuses are captured before being overwritten so
                    // changes can be detected; a follow change posts both a UserEvent and an
                    // AttentionStatusEvent so other screens catch up.
                    if (detailModel.getOther() != null) {
                        WorkResultBean.WorkUserState other = detailModel.getOther();
                        work.setIsLikes(other.isIsLikes());

                        int likeStatus = work.getLikeStatus();
                        int attentionStatus = user.getAttentionStatus();

                        work.setLikeStatus(other.isIsLikes() ? 1 : 0);
                        if (!isOwnWork) {
                            user.setAttentionStatus(other.isIsAttention() ? 1 : 0);
                        }

                        if (likeStatus != work.getLikeStatus()) {
                            workChanged = true;
                        }

                        updateFollowIcon();
                        updateLikeState();
                        if (attentionStatus != user.getAttentionStatus()) {
                            KLog.v("tester", "关注状态发生变化：旧状态:" + attentionStatus + ";" + "新状态:" + user.getAttentionStatus());
                            postAttentionChanged();
                            postAttentionEvent(work.getAuthId(), user.getAttentionStatus());
                        }
                    }

                    // A music entry shows the rotating cover and keeps the entity for
                    // openMusicRecommend and for the duet intent.
                    if (detailModel.getMusic() != null) {
                        music = detailModel.getMusic();
                        musicCoverView.setVisibility(View.VISIBLE);
                        loadMusicCover(music.getCover());
                    }

                    // The source link appears only when both parent fields are present, which
                    // joinParentVideo relies on.
                    if (work.getParentWorksId() != null && work.getParentWorksPath() != null) {
                        sourceText.setVisibility(View.VISIBLE);
                    }

                    if (workChanged) {
                        postWorkChanged();
                    }
                }
                break;

            // An empty parent marks a top-level comment, added to the top of the list; otherwise
            // the reply is appended as a sub-comment. Both raise commentCount by one and post the
            // new count.
            case 8: {
                boolean b = super.doItInUIThread(result, requestedCommand, status);
                if ("200".equals(status)) {
                    String parent = ResponseJsonParser.instance().getParentFromComment(result);
                    if (TextUtils.isEmpty(parent)) {
                        // not sub reply
                        CommentContent comment = ResponseJsonParser.instance().readCommentJson(result);
                        if (comment != null) {
                            if (commentsFragment != null && commentsFragment.isAdded()) {
                                commentsFragment.addCommentFirst(comment);
                            }
                            commentsText.setText(UserUtils.formatLikeCount(++commentCount));
                            work.setComments(commentCount);
                            EventBus.getDefault().post(
                                    new WorkCommentCountEvent(work, commentCount));
                        } else {
                            ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.comment_fail);
                        }
                    } else {
                        SubComment subComment = ResponseJsonParser.instance().readSubCommentsJson(result);
                        if (subComment != null) {
                            if (commentsFragment != null && commentsFragment.isAdded()) {
                                commentsFragment.addSubCommentsLast(subComment);
                            }
                            commentsText.setText(UserUtils.formatLikeCount(++commentCount));
                            work.setComments(commentCount);
                            EventBus.getDefault().post(
                                    new WorkCommentCountEvent(work, commentCount));
                        } else {
                            ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.comment_fail);
                        }
                    }
                } else {
                    if (!b) {
                        ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.comment_fail);
                    }
                }
            }
            break;
            case 9: {
                if ("200".equals(status)) {

                }
                break;
            }

            // The reply's id selects the pending comment; the count drops by that comment plus its
            // sub-comments, e.g. 10 with a comment holding 3 replies gives 10 - 3 - 1 = 6. Nothing
            // is subtracted once the count is 0.
            case 10:
                if ("200".equals(status)) {
                    CommentContent comment = ResponseJsonParser.instance().readCommentJson(result);
                    CommentContent removeCommnet=pendingComments.remove(comment.getId());
                    if (removeCommnet != null) {
                        if (commentsFragment != null && !commentsFragment.isHidden() ) {
                            commentsFragment.deleteComment(removeCommnet);
                        }
                        if (commentCount > 0) {
                            int remCount=removeCommnet.getSubCommentsCount();
                            commentCount=commentCount-remCount-1;
                            commentsText.setText(UserUtils.formatLikeCount(commentCount));
                            work.setComments(commentCount);
                            EventBus.getDefault().post(new WorkCommentCountEvent(work, commentCount));
                        }
                    }
                } else {
                    boolean b = super.doItInUIThread(result, requestedCommand, status);
                    if (!b) {
                        ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.comment_delete_fail);
                    }
                }
                break;

            // Command 14 is the by-id fetch from requestWorkById; only success is handled.
            case 14:
                if ("200".equals(status)) {
                    this.onStatusChange(STATUS_WORK_DETAIL, result);
                }
                break;
            // Status 200 shows the returned "data" text; 60028 and 60034 also count as completed
            // but with no value shown, 60034 first showing a toast; any other status reopens the
            // dialog for another try.
            case 78: {
                if ("200".equals(status)) {
                    ResponseJsonParser instance = ResponseJsonParser.instance();
                    String content = instance.getString("data", result);
                    showRewardResult(true, content);
                } else if ("60028".equals(status)) {
                    showRewardResult(true, "");
                } else if ("60034".equals(status)) {
                    ToastUtils2.show(this, R.string.lottery_permit_maximum);
                    showRewardResult(true, "");
                } else
                    showRewardResult(false, "");
            }
            break;
            default:
                break;
        }

        return true;
    }

    // //////////////////////////eventbus////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowed(AttentionStatusEvent event) {
        String authUserId = UserUtils.getAuthUserId();
        if (!StringUtils.isBlank(authUserId) && !authUserId.equals(work.getAuthId())
                && TextUtils.equals(event.userId, work.getAuthId())) {
            if (user.getAttentionStatus() != event.attentionStatus) {
                user.setAttentionStatus(event.attentionStatus);
                updateFollowIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeadChanged(WebLinkEvent event) {

        String authUserId = UserUtils.getAuthUserId();
        if (!StringUtils.isBlank(authUserId) && authUserId.equals(work.getAuthId())) {
            try {
                if (event.uri != null) {
                    KLog.v("tester", "我的本地头像更新:" + event.uri);
                    headImage.setImageBitmap(null);
                    headImage.setImageURI(event.uri);

                } else {
                    UserUtils.setHeadImage(this, event.url, headImage);
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNickNameChanged(NickNameEvent event) {
        String authUserId = UserUtils.getAuthUserId();
        if (!StringUtils.isBlank(authUserId) && authUserId.equals(work.getAuthId())) {
            String nickName = event.nickName;
            if (StringUtils.isBlank(nickName)) {
                nickName = getString(R.string.user_me);
            }
            user.setNickName(nickName);
            bindDescriptionAndAuthor();
        }
    }

    /**
     * 登录过期时关闭本页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }

    /**
     * Command 11; runs each time a page is bound, refreshing counts, like and follow state and
     * music for the visible work.
     */
    private void requestWorkDetail() {
        if (!hasNetWork()) {
            ToastUtils.showMessage(getApplicationContext(),
                    R.string.toast_not_network);
        } else {
            String deviceid = UserUtils.getAppToken();
            String authToken =UserUtils.getAuthUserId();
            doRequest(ApiParams.worksClickUrl, ApiParams.worksClickParam(deviceid, work.getId(), authToken, work.getAuthId(), work.getMusicId())
                    ,11, true, false);
        }
    }

    /**
     * Command 14; the reply becomes STATUS_WORK_DETAIL, which builds the pager.
     */
    private void requestWorkById() {
        if (!hasNetWork()) {
            ToastUtils.showMessage(getApplicationContext(),
                    R.string.toast_not_network);
        } else {
            String deviceid = UserUtils.getAppToken();
            doRequest(ApiParams.worksUrl, ApiParams.getWorksParam(deviceid, work.getId(), null)
                    ,14, true, false);
        }
    }

    /**
     * The icon is flipped before the request as immediate feedback; the model is only changed on a
     * success reply, and a failure redraws the icon from the unchanged model. An unknown status -1
     * sends nothing.
     */
    void requestFollow() {
        if (!isOwnWork && user.getAttentionStatus() != -1) {
            if (user.getAttentionStatus() == 1) {
                followStateImage.setImageResource(R.mipmap.icon_not_followed);
            } else if (user.getAttentionStatus() == 0) {
                followStateImage.setImageResource(R.mipmap.icon_followed);
            }

            String deviceid = UserUtils.getAppToken();
            String authToken = UserUtils.getAuthToken();
            String userId = UserUtils.getAuthUserId();
            doRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(deviceid, authToken, userId, work.getAuthId())
                    ,26, true, true);
        }
    }

    /**
     * Records a duet against the parent video. A file already downloaded under a name derived from
     * the parent id and url is reused; otherwise the origin directory is cleared and the file
     * downloaded. fps and sample rate are read from the file itself.
     */
    void joinParentVideo() {
        final String videoPath = work.getParentWorksPath();
        if (StringUtils.isBlank(videoPath))
            return;
        final String prefix = work.getParentWorksId();
        final String downloadFileDir = StorageUtils.getDiskVideoJoinOriginDir(this);
        final File downloadFile = new File(downloadFileDir, DownloadManager.get().getNameFromUrl(prefix, videoPath));
        if (downloadFile.exists()) {
            FFMediaInfo txVideoInfo = TXFFMediaInfoJNI.getMediaInfo(downloadFile.getAbsolutePath());
            if (txVideoInfo != null) {
                launchDuet(downloadFile.getAbsolutePath(), (int) (txVideoInfo.fps), txVideoInfo.sampleRate, true);
            } else {
                ToastUtils2.show(BBclipDetailsActivity.this, "Sorry， can't shoot in Duet");
            }
        } else {
            downloadVideo(videoPath, downloadFileDir, true, prefix, new DownloadManager.DownloadListener() {
                @Override
                public void onDownloadSuccess(final String path) {
                    // Callbacks may arrive off the main thread, so dialog and launch work is
                    // posted with runOnUiThread, and skipped when the screen is already destroyed.
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog3.dismiss();
                                FFMediaInfo txVideoInfo = TXFFMediaInfoJNI.getMediaInfo(path);
                                if (txVideoInfo != null) {
                                    launchDuet(path, (int) (txVideoInfo.fps), txVideoInfo.sampleRate, true);
                                } else {
                                    ToastUtils2.show(BBclipDetailsActivity.this, "Sorry， can't shoot in Duet");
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
                                progressDialog3.setMessage("Downloading..." + progress + "%");
                            }
                        });
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog3.dismiss();
                                ToastUtils2.show(BBclipDetailsActivity.this, "Download failed");
                            }
                        });
                    }
                }

                // A cancelled download leaves a partial file, which is deleted so the exists check
                // above cannot later mistake it for a finished one.
                @Override
                public void onDownloadCancel() {
                    if (!isDestroyed()) {
                        if (downloadFile != null && downloadFile.exists()) {
                            downloadFile.delete();
                        }
                        progressDialog3.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Same flow as joinParentVideo but with this work's own video, so launchDuet marks the source
     * as this work.
     */
    void joinOwnVideo() {
        final String videoPath = work.getVideoPath();
        if (StringUtils.isBlank(videoPath))
            return;
        final String prefix = work.getId();
        final String downloadFileDir = StorageUtils.getDiskVideoJoinOriginDir(this);
        final File downloadFile = new File(downloadFileDir, DownloadManager.get().getNameFromUrl(prefix, videoPath));
        if (downloadFile.exists()) {
            FFMediaInfo txVideoInfo = TXFFMediaInfoJNI.getMediaInfo(downloadFile.getAbsolutePath());
            if (txVideoInfo != null) {
                launchDuet(downloadFile.getAbsolutePath(), (int) (txVideoInfo.fps), txVideoInfo.sampleRate, false);
            } else {
                ToastUtils2.show(BBclipDetailsActivity.this, "Sorry， can't shoot in Duet");
            }
        } else {
            downloadVideo(videoPath, downloadFileDir, true, prefix, new DownloadManager.DownloadListener() {
                @Override
                public void onDownloadSuccess(final String path) {
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog3.dismiss();
                                FFMediaInfo txVideoInfo = TXFFMediaInfoJNI.getMediaInfo(path);
                                if (txVideoInfo != null) {
                                    launchDuet(path, (int) (txVideoInfo.fps), txVideoInfo.sampleRate, false);
                                } else {
                                    ToastUtils2.show(BBclipDetailsActivity.this, "Sorry， can't shoot in Duet");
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
                                progressDialog3.setMessage("Downloading..." + progress + "%");
                            }
                        });
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if (!isDestroyed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog3.dismiss();
                                ToastUtils2.show(BBclipDetailsActivity.this, "Download failed");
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
                        progressDialog3.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Needs a bound player, whose duration goes into the intent multiplied by 1000. fps 0 or less
     * becomes 20. The sample rate is kept if it is 8000, 16000, 32000 or 44100 and becomes 48000
     * otherwise, e.g. 22050 gives 48000. Started for REQUEST_THIRD so a finished recording closes
     * this screen.
     */
    private void launchDuet(String path, int fps, int audioSampleRate, boolean joinSourceFlag) {
        if (null != videoPlayer) {

            if (fps <= 0) {
                fps = 20; // default fps when the video has none
            }

            int audioSampleRateType;
            if (audioSampleRate == 8000) {
                audioSampleRateType = 8000;
            } else if (audioSampleRate == 16000) {
                audioSampleRateType = 16000;
            } else if (audioSampleRate == 32000) {
                audioSampleRateType = 32000;
            } else if (audioSampleRate == 44100) {
                audioSampleRateType = 44100;
            } else {
                audioSampleRateType = 48000;
            }

            Intent intent = new Intent(BBclipDetailsActivity.this, TXCameraActivity.class);
            intent.putExtra("type", 10);
            intent.putExtra("video_joined_id", work.getId());
            if (music != null && !StringUtils.isBlank(music.getId())) {
                intent.putExtra("video_add_music_id", music.getId());
            }
            if (joinSourceFlag) {
                intent.putExtra("video_joined_source_id", work.getParentWorksId());
                intent.putExtra("video_joined_source_path", work.getParentWorksPath());
            } else {
                intent.putExtra("video_joined_source_id", work.getId());
                intent.putExtra("video_joined_source_path", work.getVideoPath());
            }
            intent.putExtra("key_video_editer_path", path);
            intent.putExtra("duration", (long) videoPlayer.getDuration() * 1000L);
            intent.putExtra("audio_sample_rate", audioSampleRateType);
            intent.putExtra("record_config_fps", fps);
            startActivityForResult(intent, REQUEST_THIRD);
        }
    }

    private void openUserProfile() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("userModel", user);
        openActivity(UserActivity.class, bundle, 0);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    /**
     * The checks run in order: network, then an unknown like status (-1), which only warns when
     * logged out and sends nothing, then login, which opens the login screen. likeInProgress
     * blocks duplicate requests until command 6 returns.
     */
    void likeWork() {
        KLog.e("tester", "like click");
        if (!hasNetWork()) {
            showShortToast(getString(R.string.toast_not_network));
            return;
        }

        if (work == null || work.getLikeStatus() == -1) {

            if (!UserUtils.isLogin()) {
                ToastUtils2.show(this, R.string.no_login);
            }
            return;
        }

        if (!UserUtils.isLogin()) {
            ToastUtils2.show(this, getString(R.string.no_login));
            openActivity(LoginActivity.class);
            return;
        }

        if (!likeInProgress) {
            UmengEvents.umeng(this, "like clicked", work);
            FirebaseLogger.firebase(this, "like clicked", work);

            String deviceid = UserUtils.getAppToken();
            String authToken = UserUtils.getAuthToken();
            final String userId = UserUtils.getAuthUserId();
            likeInProgress = true;
            doRequest(ApiParams.likeOrDislikeWorksUrl, ApiParams.likeOrDisLikeWorksParam(deviceid, authToken, userId, work.getId())
                    ,6, true, true);
        }
    }

    /**
     * Show comments fragment.
     */
    void showCommentsFragment() {
        if (commentsFragment == null) {
            commentsFragment = VideoCommentsFragment.newInstance(user);
            commentsFragment.setCommentClickListener(this);
        }
        hasMoreComments = true;
        showFragment(commentsFragment, "video_contents_fragment");
    }

    /**
     * The share sheet is given the work's share url. Its callbacks build the watermarked path by
     * replacing the last four characters with "_sy.mp4", e.g. "v/a.mp4" gives "v/a_sy.mp4". Share
     * passes the url; download passes "", which shareVideo reads as download mode.
     */
    void shareWork() {
        final String shareUrl = ApiParams.getShareUrl("", work.getId(), "");
        ShareHelper.shareTo(BBclipDetailsActivity.this, shareUrl, "", work.getVideoPath(), work.getAuthId(), true);
        ShareHelper.setShareCallbackListener(new ShareHelper.ShareCallbackListener() {

            @Override
            public void onShareDownload() {
                final String videoPath = work.getVideoPath();
                if (StringUtils.isBlank(videoPath)) {
                    return;
                }
                String videoPathSY = videoPath.substring(0,videoPath.length()-4)+ "_sy.mp4";
                shareVideo(shareUrl, videoPathSY);
            }

            @Override
            public void onDownloadClick() {
                KLog.i("onDownloadClick");
                final String videoPath = work.getVideoPath();
                if (StringUtils.isBlank(videoPath))
                    return;
                String videoPathSY = videoPath.substring(0,videoPath.length()-4)+ "_sy.mp4";
                shareVideo("", videoPathSY);
            }

            // Delete is command 33 and report command 34; on success both post AuthUserWorkEvent
            // and close this screen.
            @Override
            public void onDeleteClick() {
                KLog.i("onDeleteClick");

                String authToken = UserUtils.getAuthToken();
                String userId = UserUtils.getAuthUserId();
                String deviceid = UserUtils.getAppToken();
                doRequest(ApiParams.delWorkUrl, ApiParams.delWorksParam(deviceid, userId, authToken, work.getId())
                        ,33, true, true);
            }

            @Override
            public void onReportClick() {
                KLog.i("onReportClick");
                boolean isLogin = LoginChecker.checkLogin(BBclipDetailsActivity.this);
                if (isLogin) {
                    String deviceid = UserUtils.getAppToken();
                    doRequest(ApiParams.informWorksUrl, ApiParams.informWorksParam(deviceid, getString(R.string.detail_report_yellow), user
                            .getId(), work.getId())
                            ,34, true, false);
                }
            }
        });
    }

    void openMusicRecommend() {
        if (music != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("MUSIC_ENTITY", music);
            openActivity(MusicRecommandActivity.class, bundle, 0);
        }
    }

    /**
     * Shows the dialog fragment through a transaction so a fade transition can be applied.
     */
    private void showFragment(DialogFragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragment.show(transaction, tag);
    }

    /**
     * The sender name is the logged-in nickname, else a stored anonymous name, else a default
     * string. A null comment posts a top-level comment. isComment true replies to that comment;
     * false replies to a reply, using its parent as the thread so the thread stays two levels
     * deep.
     */
    private void showCommentDialog(final CommentContent comment, final boolean isComment) {
        String userName;
        if (UserUtils.isLogin()) {
            userName = UserUtils.getNickName();
        } else {
            if (!TextUtils.isEmpty(UserUtils.getAnonymous())) {
                userName = UserUtils.getAnonymous();
            } else {
                userName = getString(R.string.circuit);
            }
        }

        final String nickName = userName;

        String replyName = "";
        if (comment != null) {
            replyName = comment.getAuthor().getName();
        }

        DialogUtils.showVideoCommentsDialog(BBclipDetailsActivity.this,
                replyName, new VideoCommentsDialog.OnSendClickListener() {
                    @Override
                    public void onClick(String message) {
                        String s1 = UserUtils.replaceBlank(message);
                        if (StringUtils.isBlank(s1)) {
                            ToastUtils.showWarning(BBclipDetailsActivity.this, R.string.comments_cant_blank);
                        } else {
                            if (!hasNetWork()) {
                                showShortToast(getString(R.string.toast_not_network));
                                return;
                            }
                            String deviceid = UserUtils.getAppToken();
                            String authToken = UserUtils.getAuthToken();
                            String userId = UserUtils.getAuthUserId();

                            // Anonymous posts use the device id as the sender and go to the
                            // anonymous endpoint without a login requirement; the reply still
                            // arrives as command 8.
                            if(!UserUtils.isLogin()){
                                userId=UserUtils.getDeviceId();
                            }

                            String parentPost = "";
                            String replyToUid = "";
                            if (comment != null) {
                                if (isComment) {
                                    parentPost = comment.getId();
                                    replyToUid = comment.getAuthor().getId();
                                } else {
                                    parentPost = comment.getParent();
                                    replyToUid = comment.getAuthor().getId();
                                }
                            }
                            if (!UserUtils.isLogin()) {
                                doRequest(ApiParams.commentAnonymousUrl,
                                        ApiParams.commentCreateAnonymousPostParam(deviceid, work.getId(), s1, userId, nickName,
                                                parentPost, replyToUid),8, true, false);
                            } else {
                                doRequest(ApiParams.commentReportUrl,
                                        ApiParams.commentCreateAuthenticatedPosParam(deviceid, work.getId(), s1, userId, authToken,
                                                parentPost, replyToUid),8, true, true);
                            }
                        }
                    }
                });

    }

    void onProfileClick() {
        if (isUserVideoSource) {
            finish();
        } else {
            openUserProfile();
        }
    }

    /**
     * 下载或分享视频，水印视频下载失败时改用原视频。
     */
    private void shareVideo(final String shareUrl, final String videoPathSY) {
        final boolean is4Download = TextUtils.isEmpty(shareUrl);
        final String prefix = work.getId();
        final String fileName=DownloadManager.get().getNameFromUrl(prefix, videoPathSY);
        String downloadFileDir = StorageUtils.getDiskVideoJoinOriginDir(this);
        final File downloadFile = new File(downloadFileDir, fileName);
        final String downloadFileDir2 = StoragePaths.getDcimDirectory(this);
        final File downloadFile2 = new File(downloadFileDir2, fileName);
        boolean haveFile=false;
        boolean needDeleteDir = false;
        if (is4Download) { // 下载视频到本地相册
            if (downloadFile2.exists()) {
                ToastUtils2.show(App.getApp(), R.string.download_already);
                return;
            }

            if (downloadFile.exists() && FileUtils.copyFile(downloadFile,downloadFile2)) {
                ToastUtils2.show(BBclipDetailsActivity.this, getString(R.string.download_completed, downloadFile2.getPath()));
                return;
            }
            downloadFileDir = downloadFileDir2;
        } else { // 分享
            if (downloadFile.exists()) {
                haveFile=true;
            } else if (downloadFile2.exists()) {
                haveFile= FileUtils.copyFile(downloadFile2,downloadFile);
            }else{
                haveFile=false;
            }
            if (haveFile && downloadFile.exists()) {
                Uri img = Uri.fromFile(downloadFile);
                String worksName= work.getAuthNickName();
                String urlShare =getString(R.string.works_share_url_tips,worksName)+shareUrl;
                ShareHelper.shareToWhatsapp(BBclipDetailsActivity.this,urlShare, img);
                return;
            }
            needDeleteDir=true;
        }
        // 下载视频
        downloadVideo(videoPathSY, downloadFileDir, needDeleteDir, prefix, new
                DownloadManager.DownloadListener() {
            @Override
            public void onDownloadSuccess(final String path) {
                if (!isDestroyed()) {
                    KLog.e("onDownloadSuccess:"+path);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog3.dismiss();
                            if (is4Download) {
                                ToastUtils2.show(BBclipDetailsActivity.this, getString(R.string.download_completed, path));
                                Uri localUri = Uri.fromFile(new File(path));
                                // The media scanner broadcast lets the gallery list the new file
                                // at once.
                                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                localIntent.setData(localUri);
                                sendBroadcast(localIntent);
                            } else {
                                Uri img = Uri.fromFile(new File(path));
                                String worksName= work.getAuthNickName();
                                String urlShare =getString(R.string.works_share_url_tips,worksName)+shareUrl;
                                ShareHelper.shareToWhatsapp(BBclipDetailsActivity.this, urlShare, img);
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
                            progressDialog3.setMessage("Downloading..." + progress + "%");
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
                            progressDialog3.dismiss();
                            // A failed watermarked download is retried once with the plain video
                            // path; that retry no longer ends in "_sy.mp4", so a second failure
                            // just shows a toast.
                            if (videoPathSY.endsWith("_sy.mp4")) {
                                final String videoPath = work.getVideoPath();
                                if (StringUtils.isBlank(videoPath))
                                    return;
                                shareVideo(shareUrl, videoPath);
                            } else {
                                ToastUtils.showMessage(BBclipDetailsActivity.this, "Download failed");
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownloadCancel() {
                if (!isDestroyed()) {
                    progressDialog3.dismiss();
                    if (downloadFile != null && downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    if (downloadFile2 != null && downloadFile2.exists()) {
                        downloadFile2.delete();
                    }
                }
            }
        });
    }

    /**
     * Runs only with an SD card present and getSDFreeSize() of at least 20000000; otherwise it
     * just shows a no-space toast. The one progress dialog is reused, and its button cancels
     * DownloadManager's current download.
     */
    private void downloadVideo(final String videoPath, final String downloadFileDir, final boolean needDeleteDir, final String prefix,
                               final DownloadManager.DownloadListener downloadListener) {
        if (StorageUtils.isExistSdcard(this) && StorageUtils.getSDFreeSize() >= 20000000) {
            if (progressDialog3 == null) {
                progressDialog3 = new ProgressDialog(this);
                progressDialog3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog3.setCancelable(false);
                progressDialog3.setCanceledOnTouchOutside(false);
            }

            progressDialog3.setMessage("Downloading...");
            progressDialog3.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.get().cancel();
                    progressDialog3.dismiss();

                }
            });
            progressDialog3.show();
            // The directory is emptied before the download starts, so the new file is not removed
            // with it.
            if(needDeleteDir) {
                // delete cache dir
                FileUtils.deleteDir(downloadFileDir);
            }
            DownloadManager.get().download(videoPath, downloadFileDir, prefix, downloadListener);
        } else {
            ToastUtils2.show(this, getString(R.string.toast_no_free_memory));
        }
    }

    /**
     * Logged-in users get the reward dialog; others are sent to login first.
     */
    @OnClick(R.id.red_package)
    public void onRedPackage() {
         if (UserUtils.isLogin()) {
             UmengEvents.umengLottery(this, null, "play_video_rewrad");
             FirebaseLogger.firebaseLottery(this, null, "play_video_rewrad");
             showRewardDialog();
         } else {
             openActivity(LoginActivity.class);
         }
     }

    @Override
    public void doRequest(int commentCommand, CommentContent comment, int
            currentPage) {
        String deviceid = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();
        switch (commentCommand) {
            /**commentList*/
            case 1: {

                doRequest(ApiParams.commentListUrl, ApiParams.commentListThreadPostsParam(deviceid, work
                        .getId(), "", -1, currentPage),commentCommand, true, false);
            }
            break;
            /*commentReplysGet*/
            case 2: {

                doRequest(ApiParams.commentListUrl, ApiParams.commentListThreadPostsParam(deviceid, "", comment
                        .getId(), -1, currentPage),commentCommand, true, false);
            }
            break;
            /***commentLike*/
            case 9: {
                if (comment != null) {
                    boolean isLike = PreferenceHelper.getInstance()
                            .getBoolean("key_comment_like", comment.getId(), false);
                    doRequest(ApiParams.commentLikeUrl, ApiParams.commentVotePostsParam(deviceid, userId, authToken, comment.getId(), isLike ? "1" : "-1"
                            ),commentCommand, true, true);
                }
            }
            break;
            /***commentDelete*/
            case 10: {
                if (comment != null) {
                    pendingComments.put(comment.getId(), comment);
                    doRequest(ApiParams.commentDeleteUrl, ApiParams.commentDeletePostParam(deviceid, userId, authToken, comment.getId()),commentCommand, true, true);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public Handler getHandler() {
        return uiHandler;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The flag tells onCreate that the screen is being recreated, so fragments left behind are
     * removed before any are reused.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ACTIVITY_DESTROY_TAG, true);
    }

    /**
     * Stops the bound player and every page player the adapter still holds, and cancels a download
     * still in progress.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.stopPlay(true);
            videoPlayer.onDestroy();
        }
        if (pagerAdapter != null) {
            pagerAdapter.onDestroy();
        }
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            DownloadManager.get().cancel();
            progressDialog3.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * playedSeconds is reloaded from storage so the count carries over between screens; e.g.
     * maximum 60 and played 45 shows "15s", and 60 or more shows the red packet instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) videoPlayer.resume();
        playedSeconds = UserUtils.getPlayVideoTime();
        mTasksTimerView.setText(maxPlayTime - playedSeconds + "s");
        if (playedSeconds >= maxPlayTime) {
            mRedPackage.setVisibility(View.VISIBLE);
            mTimerDigital.setVisibility(View.GONE);
        } else {
            mTimerDigital.setVisibility(View.VISIBLE);
            mRedPackage.setVisibility(View.GONE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onResume(this);

    }

    /**
     * The count is saved on pause so onResume and other screens continue from it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) videoPlayer.pause();
        UserUtils.setPlayVideoTime(playedSeconds);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MobclickAgent.onPause(this);
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavBarColorView;
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    public void onMainLayoutTouch() {

    }

    @Override
    public void onRightSlide() {
        if (!isFromSelf) {
            openUserProfile();
        }
    }
    /**
     * Also receives codes 6 and 11 from outside this class; the STATUS_ codes come from
     * doItInUIThread.
     */
    @Override
    public void onStatusChange(int statusCode, Object userObject) {
        super.onStatusChange(statusCode, userObject);
        switch (statusCode) {
            // Code 6 turns off the comments sheet's loading footer.
            case 6:
                if (commentsFragment != null) {
                    commentsFragment.bindCommentsBottomData(false);
                }
                break;
            // An Author becomes a minimal user model for the profile screen, using the cached
            // avatar when present and the profile url otherwise, with follow status unknown.
            case 11: {
                if (userObject != null && userObject instanceof Author) {
                    Author author = (Author) userObject;
                    UserModel commentUser = new UserModel();
                    commentUser.setId(author.getId());
                    commentUser.setNickName(author.getName());
                    if (author.getCommentAvatar() != null) {
                        String headUrl = author.getCommentAvatar().getCache();
                        if (TextUtils.isEmpty(headUrl)) {
                            commentUser.setHeadUrl(author.getProfileUrl());
                        } else {
                            commentUser.setHeadUrl(headUrl);
                        }
                    }
                    commentUser.setAttentionStatus(-1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userModel", commentUser);
                    openActivity(UserActivity.class, bundle, 0);
                }
            }
            break;
            // The displayed count is reset from the work only while more pages are expected.
            // Paging stops when the count is 0 or a page comes back empty.
            case STATUS_COMMENTS: {

                ResponseJsonParser instance = ResponseJsonParser.instance();
                CommentPage commentResponse = instance.readCommentListJson((JSONObject) userObject);
                if (commentResponse != null) {
                    if (hasMoreComments) {
                        commentCount = work.getComments();
                        commentsText.setText(UserUtils.formatLikeCount(commentCount));
                    }
                    if (commentsFragment != null && commentsFragment.isAdded()) {
                        commentsFragment.bindCommentsData(commentResponse.getContent());
                        if (commentCount == 0) {
                            hasMoreComments = false;
                        } else if (commentResponse.getNumberOfElements() == 0) {
                            hasMoreComments = false;
                        }
                        commentsFragment.bindCommentsBottomData(hasMoreComments);
                    }
                } else {
                    onStatusChange(STATUS_COMMENTS_FAIL);
                }
            }
            break;
            // A failed page steps the fragment's page number back by one, so the next load asks
            // for the same page again.
            case STATUS_COMMENTS_FAIL: {
                hasMoreComments = false;
                if(commentsFragment.getCurrentPage()>0) {
                    commentsFragment.setCurrentPage(commentsFragment.getCurrentPage() - 1);
                }
                if (commentsFragment != null && commentsFragment.isAdded()) {
                    commentsFragment.bindCommentsBottomData(hasMoreComments);
                }
            }
            break;
            case STATUS_REPLYS: {
                ResponseJsonParser instance = ResponseJsonParser.instance();
                CommentListPage replysResponse = instance.readReplysListJson((JSONObject) userObject);
                if (replysResponse != null) {
                    List<SubComment> subCommentss = replysResponse.getContent();
                    if (subCommentss != null && commentsFragment != null && commentsFragment.isAdded()) {
                        commentsFragment.onReplysSuccess(subCommentss);
                    }
                } else {
                    onStatusChange(STATUS_REPLYS_FAIL);
                }
            }

            break;
            case STATUS_REPLYS_FAIL: {
                if (commentsFragment != null && commentsFragment.isAdded()) {
                    commentsFragment.onReplysFail();
                }
            }
            break;
            // The reply's like flag decides the state. Its like count is used when non-zero and
            // different; otherwise the local count moves by one, never below 0, e.g. local 10 with
            // reply count 0 and liked gives 11.
            case STATUS_LIKE: {
                JSONObject workObj = (JSONObject) userObject;
                WorkModel work = ResponseJsonParser.instance().readJsonWork(workObj);
                boolean isLiked=work.isIsLikes();
                likeContainer.setSelected(isLiked);
                this.work.setLikeStatus(isLiked ? 1 : 0);
                if (!isLiked) {
                    ToastUtils2.show(BBclipDetailsActivity.this, getString(R.string.work_like_no));
                }
                if (work.getLikes() != 0
                        && work.getLikes() != this.work.getLikes()) {
                    this.work.setLikes(work.getLikes());
                } else if (isLiked) {
                    this.work.setLikes(this.work.getLikes() + 1);
                } else if (this.work.getLikes() > 0) {
                    this.work.setLikes(this.work.getLikes() - 1);
                }
                likeText.setText(UserUtils.formatLikeCount(this.work.getLikes()));
                if (work.getViews() != 0
                        && work.getViews() != this.work.getViews()) {
                    long newViews = work.getViews();
                    this.work.setViews(newViews);
                    watchText.setText(UserUtils.formatLikeCount(this.work.getViews()));
                }

                postWorkChanged();
            }
            break;
            // The stored status is flipped, 1 to 0 sending method 2 and 0 to 1 sending method 1;
            // an unknown -1 leaves the switch with no events posted.
            case STATUS_ATTENTION_SUCCESS: {
                final int method;
                if (user.getAttentionStatus() == 1) {
                    user.setAttentionStatus(0);
                    method = 2;
                } else if (user.getAttentionStatus() == 0){
                    user.setAttentionStatus(1);
                    method = 1;
                } else {
                    break;
                }

                EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(),
                        user.getId(), method));
                updateFollowIcon();
                postAttentionEvent(work.getAuthId(), user.getAttentionStatus());
                postAttentionChanged();
            }
            break;
            // The optimistic icon is put back after 500 ms from the unchanged model.
            case STATUS_ATTENTION_FAIL: {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFollowIcon();
                    }
                }, 500);
            }
            break;
            case STATUS_DELETE_WORK_SUCCESS:
                ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.detail_del_work_success);
                EventBus.getDefault().post(new AuthUserWorkEvent
                        (work.getAuthId(), work.getId()));
                finish();

                break;
            case STATUS_DELETE_WORK_FAIL:

                ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.detail_del_work_fail);
                break;
            case STATUS_REPORT_WORK_SUCCESS:

                ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.detail_report_work_success);
                EventBus.getDefault().post(new AuthUserWorkEvent
                        (work.getAuthId(), work.getId()));
                finish();
                break;
            case STATUS_REPORT_WORK_FAIL:

                ToastUtils.showMessage(BBclipDetailsActivity.this, R.string.detail_report_work_fail);
                break;

            // Replaces the stub work and author with the fetched data, resets the list to this one
            // work, builds the pager, then asks for detail; bindCurrentPlayer also asks, and the
            // doRequest override cancels the earlier call to the same url.
            case STATUS_WORK_DETAIL: {
                if (!StrUtils.isEmpty(workId)) {
                    ResponseJsonParser instance = ResponseJsonParser.instance();
                    WorkModel workModel = instance.readJsonWorksesModel((JSONObject) userObject);
                    work = workModel;

                    user.setId(workModel.getAuthId());
                    user.setNickName(workModel.getAuthNickName());
                    user.setHeadUrl(workModel.getAuthHeadUrl());
                    user.setAttentionStatus(-1);

                    works.clear();
                    works.add(work);

                    initView();

                    requestWorkDetail();
                }
                break;

            }
            default:
                break;
        }

    }

    /**
     * UserEvent carries the whole author so other screens can copy its follow state.
     */
    private void postAttentionChanged() {
        EventBus.getDefault().post(new UserEvent(user));
    }

    private void postWorkChanged() {
        EventBus.getDefault().post(new WorkEvent(work));
    }

    /**
     * Nothing is posted about one's own account or when logged out.
     */
    private void postAttentionEvent(String authId, int attentionStatus) {
        String authUserId = UserUtils.getAuthUserId();
        if (!StringUtils.isBlank(authUserId) && !authUserId.equals(authId)) {
            EventBus.getDefault().post
                    (new AttentionStatusEvent(authId, attentionStatus));
        }
    }

    /**
     * The share helper sees every result first; a successful duet recording closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_THIRD) { // 合拍完成，关闭本页面
                finish();
            }
        }
    }

    @Override
    public int getSupportSlideEdge() {
        return 3;
    }

    private void loadMusicCover(String musicCoverUrl) {
        Glide.with(this).load(musicCoverUrl).placeholder(R.mipmap.icon_new).into(musicHeadImage);
        startDiscRotation(musicCoverView);
    }

    /**
     * 音乐封面匀速旋转
     */
    private void startDiscRotation(View disc) {
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.sending_again_anim);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(5000L);
        disc.startAnimation(rotateAnim);
    }

    /**
     * Its view fields are scratch slots for the page being built; each page's views are copied
     * into its own PlayerInfo so later pages do not overwrite them. playerInfos holds only the
     * pages currently instantiated.
     */
    class PlayerPagerAdapter extends PagerAdapter {
        RelativeLayout watchContainer;
        TextView watchText;
        RelativeLayout headContainer;
        ImageView headImage;
        ImageView headFollowImage;
        RelativeLayout likeContainer;
        TextView likeText;
        ImageView shareImage;
        View musicCover;
        ImageView musicHeadImage;
        RelativeLayout commentsContainer;
        TextView sourceText;
        TextView commentsText;
        TextView publisherText;
        TextView descText;
        ImageView joinerImage;

        ArrayList<PlayerInfo> playerInfos = new ArrayList<>();

        @SuppressLint("ClickableViewAccessibility")
        protected PlayerInfo createPlayerInfo(NiceVideoPlayer niceVideoPlayer, int position) {
            KLog.d("player_dev", "instantiatePlayerInfo " + position);
            PlayerInfo playerInfo = new PlayerInfo();
            BBClipVideoPlayerController controller = new BBClipVideoPlayerController(BBclipDetailsActivity.this);
            controller.setOnTouchListener(new NiceVideoPlayerController.DoubleClickListener(new
                    NiceVideoPlayerController.DoubleClickListener.OnDoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    if (work != null && work.getLikeStatus() == 0) {
                        likeWork();
                        for (int i = 0; i < 10; i++) {
                            mHeartView.addHeart();
                        }
                    } else if (!UserUtils.isLogin()) {
                        ToastUtils2.show(BBclipDetailsActivity.this, R.string.no_login);
                    }
                }
            }));
            controller.setNiceVideoPlayer(niceVideoPlayer);
            niceVideoPlayer.setController(controller);
            niceVideoPlayer.setVodListener(BBclipDetailsActivity.this);

            TXVodPlayConfig mConfig = new TXVodPlayConfig();
            mConfig.setCacheFolderPath(StoragePaths.getVideoCachePath(BBclipDetailsActivity.this));
            mConfig.setMaxCacheItems(ApiParams.videoCacheSize);
            niceVideoPlayer.setVideoConfig(mConfig);

            niceVideoPlayer.setVideoHeight(videoHeight);

            playerInfos.add(playerInfo);
            return playerInfo;
        }

        /**
         * Stops the page's player before forgetting it, so no player keeps playing off screen.
         */
        protected void destroyPlayerInfo(int position) {
            PlayerInfo playerInfo = findPlayerInfo(position);
            if (playerInfo != null) {
                playerInfo.player.stopPlay(true);
                playerInfos.remove(playerInfo);
                KLog.d("player_dev", "destroyPlayerInfo " + position);
            }
        }

        /**
         * Linear scan; with an offscreen limit of 2 the list holds at most five entries.
         */
        public PlayerInfo findPlayerInfo(int position) {
            PlayerInfo playerInfo;
            for (int i = 0; i < playerInfos.size(); ++i) {
                playerInfo = playerInfos.get(i);
                if (playerInfo.position == position) {
                    return playerInfo;
                }
            }
            return null;
        }

        /**
         * Matches the player that raised a play event to its page.
         */
        public PlayerInfo findPlayerInfo(TXVodPlayer player) {
            PlayerInfo playerInfo;
            for (int i = 0; i < playerInfos.size(); ++i) {
                playerInfo = playerInfos.get(i);
                if (playerInfo.player.isSamePlayer(player)) {
                    return playerInfo;
                }
            }
            return null;
        }

        public void onDestroy() {
            for (PlayerInfo playerInfo : playerInfos) {
                playerInfo.player.stopPlay(true);
            }
            playerInfos.clear();
        }

        @Override
        public int getCount() {
            return works.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // See dataRefreshed; load more keeps the default answer so existing pages stay.
            return dataRefreshed ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The cover url gets a size suffix from half the screen width, capped at 720, and the
         * work's scale, e.g. width 1080 gives 540, and scale 0.5625 gives 960, so ".jpg" becomes
         * "_540x960.jpg". Every created page starts playing; onPageSelected pauses the old page
         * and transformPage resumes the new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            KLog.i("player_dev", "MyPagerAdapter instantiateItem, position = " + position);
            WorkModel tcLiveInfo = works.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_bbclip_vp_item, null);
            view.setId(position);

            NiceVideoPlayer niceVideoPlayer = (NiceVideoPlayer) view.findViewById(R.id.video_view);
            niceVideoPlayer.setVideoView(BBclipDetailsActivity.this);
            String coverUrl = tcLiveInfo.getCover();
            int width = ScreenUtils.getScreenWidth(App.getApp())/2;
            int height = (int) (width / tcLiveInfo.getScale());
            if(width > 720) width = 720;
            coverUrl = coverUrl.replace(".jpg","_"+width+"x"+height+".jpg");
            Glide.with(BBclipDetailsActivity.this).load(coverUrl).crossFade().into(niceVideoPlayer.imageView());


            videoHeight = (int) (screenWidth / tcLiveInfo.getScale());
            PlayerInfo playerInfo = createPlayerInfo(niceVideoPlayer, position);
            playerInfo.videoPath = tcLiveInfo.getVideoPath();
            playerInfo.player = niceVideoPlayer;
            playerInfo.position = position;
            playerInfo.player.start(playerInfo.videoPath);
            playerInfo.workId = tcLiveInfo.getId();

            playerInfo.headUrl = tcLiveInfo.getAuthHeadUrl();

            watchContainer = (RelativeLayout) view.findViewById(R.id.video_watch_container);
            watchText = (TextView) view.findViewById(R.id.video_watch_text);
            headContainer = (RelativeLayout) view.findViewById(R.id.video_head_container);
            headImage = (ImageView) view.findViewById(R.id.video_head);
            headFollowImage = (ImageView) view.findViewById(R.id.video_head_follow_state);
            likeContainer = (RelativeLayout) view.findViewById(R.id.video_like_container);
            likeText = (TextView) view.findViewById(R.id.video_like_text);
            shareImage = (ImageView) view.findViewById(R.id.video_share);
            musicCover = view.findViewById(R.id.video_music_rotation_cover);
            musicHeadImage = (ImageView) view.findViewById(R.id.video_music_head);
            commentsContainer = (RelativeLayout) view.findViewById(R.id.video_comments_container);
            commentsText = (TextView) view.findViewById(R.id.video_comments_text);
            sourceText = (TextView) view.findViewById(R.id.video_source);
            publisherText = (TextView) view.findViewById(R.id.video_publisher);
            descText = (TextView) view.findViewById(R.id.video_details_desc);
            joinerImage = (ImageView) view.findViewById(R.id.video_joiner);


            playerInfo.watchContainer = watchContainer;
            playerInfo.watchText = watchText;
            playerInfo.headContainer = headContainer;
            playerInfo.headImage = headImage;
            playerInfo.headFollowImage = headFollowImage;
            playerInfo.likeContainer = likeContainer;
            playerInfo.likeText = likeText;
            playerInfo.shareImage = shareImage;
            playerInfo.musicCover = musicCover;
            playerInfo.musicHeadImage = musicHeadImage;
            playerInfo.commentsContainer = commentsContainer;
            playerInfo.commentsText = commentsText;
            playerInfo.publisherText = publisherText;
            playerInfo.sourceText = sourceText;
            playerInfo.descText = descText;
            playerInfo.joinerImage = joinerImage;

            watchText.setText(UserUtils.formatLikeCount(tcLiveInfo.getViews()));
            likeText.setText(UserUtils.formatLikeCount(tcLiveInfo.getLikes()));
            commentsText.setText(UserUtils.formatLikeCount(tcLiveInfo.getComments()));
            // Keeps the countdown text in step with the saved count when new pages appear.
            mTasksTimerView.setText(maxPlayTime - playedSeconds + "s");

            bindItemClickListeners(tcLiveInfo);

            container.addView(view);
            return view;
        }

        /**
         * The handlers call activity methods that act on the current work and author, which
         * onPageSelected keeps matched to the visible page.
         */
        private void bindItemClickListeners(WorkModel tcLiveInfo) {
            musicCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMusicRecommend();
                }
            });

            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWork();
                }
            });

            commentsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentsFragment();
                }
            });

            headFollowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFollow();
                }
            });
            likeContainer.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     likeWork();
                 }
             });
            joinerImage.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     joinOwnVideo();
                 }
             });

            headContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         onProfileClick();
                    }
                });
            sourceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinParentVideo();
                }
            });
            publisherText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileClick();
                }
            });

        }

        /**
         * Stops and drops the page's player before removing its view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            KLog.i("player_dev", "MyPagerAdapter destroyItem, position = " + position);
            destroyPlayerInfo(position);
            container.removeView((View) object);
        }
    }

    @Override
    public void onCommentClicked(CommentContent comment, boolean isComment) {
        showCommentDialog(comment, isComment);
    }

    /**
     * 竖直主页
     */
    private void setupVerticalPager() {

        pageReady = false;
        mVerticalViewPager.setOffscreenPageLimit(2);
        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The old player is rewound and paused before work and author are switched, so
                // returning to a page starts it from the beginning.
                KLog.i("player_dev", "mVerticalViewPager, onPageSelected position = " + position);
                currentPosition = position;
                if (videoPlayer != null) {
                    videoPlayer.seek(0);
                    videoPlayer.pause();
                }

                work = works.get(position);
                playProgress=0;
                user = cachedAuthorOf(work);

                bindCurrentPlayer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mVerticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position == 0) {
                    KLog.i("player_dev", "mVerticalViewPager, transformPage pisition = " + position + " mCurrentPosition" + currentPosition);
                    PlayerInfo playerInfo = pagerAdapter.findPlayerInfo(currentPosition);
                    if (playerInfo != null) {
                        playerInfo.player.resume();
                        if (!pageReady) {
                            bindCurrentPlayer();
                        }
                    }
                }
            }
        });

        pagerAdapter = new PlayerPagerAdapter();
        mVerticalViewPager.setAdapter(pagerAdapter);
        mVerticalViewPager.setCurrentItem(startPosition);
    }


    /**
     * Only acts when the current page has a PlayerInfo. Copies its views into the activity fields,
     * redraws text, like and follow state and the avatar, then requests fresh detail for this
     * work.
     */
    private void bindCurrentPlayer() {
        PlayerInfo playerInfo = pagerAdapter.findPlayerInfo(currentPosition);
        if (playerInfo != null) {
            pageReady = true;
            KLog.i("player_dev", "initVerticalViewPagerView:" + currentPosition + "; pos:" + playerInfo.position);
            videoPlayer = playerInfo.player;
            watchContainer = playerInfo.watchContainer;
            watchText = playerInfo.watchText;
            headContainer = playerInfo.headContainer;
            headImage = playerInfo.headImage;
            followStateImage = playerInfo.headFollowImage;
            likeContainer = playerInfo.likeContainer;
            likeText = playerInfo.likeText;
            shareImage = playerInfo.shareImage;
            musicCoverView = playerInfo.musicCover;
            musicHeadImage = playerInfo.musicHeadImage;
            commentsContainer = playerInfo.commentsContainer;
            sourceText = playerInfo.sourceText;
            commentsText = playerInfo.commentsText;
            publisherText = playerInfo.publisherText;
            descText = playerInfo.descText;

            bindDescriptionAndAuthor();
            updateLikeState();
            updateFollowIcon();

            UserUtils.setHeadImage(BBclipDetailsActivity.this, playerInfo.headUrl, headImage);

            requestWorkDetail();
        }
    }

    /**
     * Every player's events go to the bound player with the matching PlayerInfo. With the reward
     * on, counting happens only while the countdown shows, the limit is not reached, the event
     * comes from the current video and reports that player's duration; each new progress value
     * adds one, e.g. 3 to 4 adds one and a repeated 4 adds none.
     */
    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param)
    {
        PlayerInfo playerInfo = pagerAdapter.findPlayerInfo(player);
        if (videoPlayer != null) {
            videoPlayer.onPlayEvent(player,event,param,playerInfo);
        }
        if (UserUtils.getPlayVideoActivityStatus()) {
            PlayerInfo currentPlayer = pagerAdapter.findPlayerInfo(currentPosition);
            if (currentPlayer != null && currentPlayer.workId != null) {
                currentVideoId = currentPlayer.workId;
            }
            if (mTimerDigital.getVisibility() == View.VISIBLE && playedSeconds < maxPlayTime) {
                if (playerInfo != null && playerInfo.workId != null &&
                        currentVideoId.equals(playerInfo.workId)) {
                    videoDuration = (int) currentPlayer.player.getDuration();
                    int playduration = param.getInt("EVT_PLAY_DURATION");
                    if (videoDuration == playduration) {
                        int progress = param.getInt("EVT_PLAY_PROGRESS");
                        if (playProgress < videoDuration - 1 && playProgress != progress) {
                            playProgress = progress;
                            playedSeconds++;

                            Log.e(LOG_TAG, "progress = " + progress);
                            Log.e(LOG_TAG, "mPlayProgress = " + playedSeconds);
                            mTasksTimerView.setText(maxPlayTime - playedSeconds + "s");
                        } else if (playProgress >= videoDuration) {
                            UserUtils.setPlayVideoTime(playedSeconds);
                        }
                    }

                }
            } else if (playerInfo != null && playerInfo.workId != null &&
                    currentVideoId.equals(playerInfo.workId)) {
                int playduration = param.getInt("EVT_PLAY_DURATION");
                if (videoDuration == playduration) {
                    int progress = param.getInt("EVT_PLAY_PROGRESS");
                    if (playProgress < videoDuration - 1 && playProgress != progress) {
                        playProgress = progress;
                        Log.e(LOG_TAG, "== mCurrentPlayTime = " + playProgress);
                    }
                }
            }
            // Once the count reaches the limit it is saved and the red packet replaces the
            // countdown.
            if (playedSeconds >= maxPlayTime) {
                UserUtils.setPlayVideoTime(playedSeconds);

                mRedPackage.setVisibility(View.VISIBLE);
                mTimerDigital.setVisibility(View.GONE);
            } else {
                mTimerDigital.setVisibility(View.VISIBLE);
                mRedPackage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    public class PlayerInfo {
        public String workId;
        public NiceVideoPlayer player;
        public String videoPath;
        public boolean isReady;
        public int position;
        public RelativeLayout watchContainer;
        public TextView watchText;
        public RelativeLayout headContainer;
        public ImageView headImage;
        public ImageView headFollowImage;
        public RelativeLayout likeContainer;
        public TextView likeText;
        public ImageView shareImage;
        public View musicCover;
        public ImageView musicHeadImage;
        public RelativeLayout commentsContainer;
        public TextView sourceText;
        public TextView commentsText;
        public TextView publisherText;
        public TextView descText;
        public ImageView joinerImage;
        private String headUrl;

    }

    /**
     * 加载指定页面
     *
     * @param requestType
     */
    protected void loadWorksPage(int requestType,int requestCode) {
        if (requestType == REQUEST_REFRESH) {
            boolean b = AppTokenManager.checkApptoken(this, true);
            if (!b) {
                showCustomToast(R.string.toast_not_network);
                finishRefreshing(requestCode);
                return;
            }
            onBeginLoadDataFromServer(requestType);
        } else {
            onBeginLoadDataFromServer(requestType);
        }
    }

    /**
     * begin request data from server.
     */
    public void onBeginLoadDataFromServer(int requestType) {
        String deviceid = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String authUserId = UserUtils.getAuthUserId();
        String userId = "";
        String deviceId = "";
        if (UserUtils.isLogin()) {
            userId = UserUtils.getAuthUserId();
        } else {
            deviceId = UserUtils.getDeviceId();
        }
        if (requestScreenType  == ApiParams.exploreId) {
            if (requestType == REQUEST_REFRESH) {
                sendWorksRequest(ApiParams.findMoreWorksUrl, ApiParams.getWorkdForExploreParamV4(deviceid, -1, 0, null,
                        -1L,deviceId,userId),
                        43);
            } else {
                // Once the server has given a key, the explore point is reset to -1 before asking
                // for the next page.
                if (exploreKey != null) {
                    explorePoint = -1;
                }
                sendWorksRequest(ApiParams.findMoreWorksUrl, ApiParams.getWorkdForExploreParamV4(deviceid, -1, currentPage + 1, exploreKey,
                        explorePoint,deviceId,userId),
                        44);
            }
        } else if (requestScreenType  == ApiParams.followId) {
            if (requestType == REQUEST_REFRESH) {
                sendWorksRequest(ApiParams.worksForFollowerUrl, ApiParams.getWorksForFollowParam(deviceid, authToken, authUserId, -1, -1,
                        -1L, -1L, -1)
                        ,45);
            } else {
                sendWorksRequest(ApiParams.worksForFollowerUrl, ApiParams.getWorksForFollowParam(deviceid, authToken, authUserId, -1, -1,
                        -1L, lastPublishDate, -1)
                        ,46);
            }
        } else if (requestScreenType  == -11) {
            sendWorksRequest(ApiParams.personalWorksUrl, ApiParams.getPersonalWorksParam(deviceid, profileUserId, -1, currentPage + 1, -1L,
                    -1L, UserUtils.getAuthUserId())
                    ,24);
        } else if (requestScreenType  == -12) {
            sendWorksRequest(ApiParams.personalWorksLikeUrl, ApiParams.getPersonalWorksLikeParam(deviceid, profileUserId, -1, currentPage + 1, -1L
                    , -1L)
                    ,23);
        } else if (requestScreenType  == -13) {
            sendWorksRequest(ApiParams.worksForTagsUrl, ApiParams.getWorksForTagsParam(deviceid, tagId, -1, currentPage + 1, "desc", -1L, -1L, -1)
                    ,41);
        } else if (requestScreenType  == -14) {
            sendWorksRequest(ApiParams.worksForTagsUrl, ApiParams.getWorksForTagsParam(deviceid, tagId, -1, currentPage + 1, "desc", -1L, -1L, 0)
                    ,41);
        } else if (requestScreenType  == -15) {
            sendWorksRequest(ApiParams.worksByMusicUrl, ApiParams.getFindWorksByMusicParam(deviceid, tagId, -1, currentPage + 1, "desc", -1)
                    ,65);
        } else if (requestScreenType  == -16) {
            sendWorksRequest(ApiParams.worksByMusicUrl, ApiParams.getFindWorksByMusicParam(deviceid, tagId, -1, currentPage + 1, "desc", 0)
                    ,65);
        }
    }

    /**
     * The Call is stored under its url so a newer request to that url can cancel it; both
     * callbacks remove it again. A body without a "code" field, an empty body or a parse failure
     * all stop the spinner with a network toast.
     */
    private void sendWorksRequest(final String url, Map<String, String> maps, final int requestCode) {
        try {
            Call request = HttpUtils.getRequestData(true, url, this, maps, new
                    HttpResponseHandler() {
                @Override
                public void onFailure(Request request, IOException e) {
                    requestCalls.remove(url);
                    UmengEvents.umengNetError(BBclipDetailsActivity.this, requestCode, "STATUS_ERROR_ERROR");
                    FirebaseLogger.firebaseNetError(BBclipDetailsActivity.this, requestCode, "STATUS_ERROR_ERROR");
                    showShortToast(getString(R.string.toast_not_network));
                    finishRefreshing(requestScreenType);
                }
                @Override
                public void onSuccess(int statusCode, String result) {

                    requestCalls.remove(url);
                    try {
                        if (!StringUtils.isEmpty(result)) {
                            JSONObject js = JSONObject
                                    .parseObject(result);
                            String status = js.getString("code");
                            if (status != null) {
                                handleWorksResponse(js, requestScreenType , status, result, requestCode);
                            } else {
                                showNetworkErrorAndRetry();
                            }
                        } else {
                            showNetworkErrorAndRetry();
                        }
                    } catch (JSONException e1) {
                        UmengEvents.umengNetError(BBclipDetailsActivity.this, requestCode, result);
                        FirebaseLogger.firebaseNetError(BBclipDetailsActivity.this, requestCode, result);
                        KLog.e(result);
                        showNetworkErrorAndRetry();
                    }
                }
            });
            requestCalls.put(url, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showNetworkErrorAndRetry() {
        showShortToast(getString(R.string.toast_not_network));
        finishRefreshing(requestScreenType);
    }

    /**
     * Commands 43 and 45 are refreshes: a digest of the raw body is compared with the one stored
     * for that feed, and an identical body only stops the spinner. A non-empty page is applied,
     * with currentPage reset to 0 on refresh or raised by one otherwise. The new digest is stored
     * afterwards.
     */
    private void handleWorksResponse(JSONObject result, int requestScreenType, String status, String s, int requestCode) {
        boolean because = requestCode  == 43 || requestCode
                == 45;

        String indexMD5 = null;
        if (result != null && "200".equals(status)) {

            if (because) {
                String lastIndexMD5 = "";
                if (requestScreenType  == ApiParams.exploreId) {
                    lastIndexMD5 = PreferenceHelper.getInstance()
                            .getString("key_explore_index", "");
                } else if (requestScreenType  == ApiParams.followId) {
                    lastIndexMD5 = PreferenceHelper.getInstance()
                            .getString("key_follow_index", "");
                }

                indexMD5 = UserUtils.stringToMD5(s);
                if (lastIndexMD5.equals(indexMD5)) {
                    finishRefreshing(requestScreenType);
                    return;
                }
            }
            if (requestScreenType  == ApiParams.exploreId) {
                PageCursor workses = ResponseJsonParser.instance().readJsonExploreWork(result);
                if (workses != null) {
                    exploreKey = workses.getKey();
                    explorePoint = workses.getPoint();

                    if (workses.getPage() != null && workses.getPage().getContent() != null && workses.getPage().getContent().size() > 0) {
                        if (because) {
                            currentPage = 0;
                        } else {
                            currentPage++;
                        }
                        applyWorksList(workses.getPage().getContent(),requestCode);
                    }
                }
            } else if (requestScreenType  == ApiParams.followId) {
                FollowPage workses = ResponseJsonParser.instance().readJsonFollowWork(result);
                if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                    if (because) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    applyWorksList(workses.getContent(),requestCode);
                }
            } else if (requestScreenType < 0) {
                WorkPage workses = ResponseJsonParser.instance().readJsonTempWork(result);
                if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                    if (because) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    applyWorksList(workses.getContent(),requestCode);
                }
            }

            if (indexMD5 != null) {
                if (requestScreenType  == ApiParams.exploreId) {
                    PreferenceHelper.getInstance().
                            putString("key_explore_index", indexMD5);
                } else if (requestScreenType  == ApiParams.followId) {
                    PreferenceHelper.getInstance()
                            .putString("key_follow_index", indexMD5);
                }
            }
        }
        // stop refreshing
        finishRefreshing(requestScreenType);
    }

    /**
     * Returns the cached author or builds one from the work's author fields with status unknown
     * and caches it, so follow state set later is shared by all of that author's works.
     */
    private UserModel cachedAuthorOf(WorkModel work) {
        UserModel author = userCache.get(work.getAuthId());
        if (author == null) {
            author = new UserModel();
            author.setId(work.getAuthId());
            author.setNickName(work.getAuthNickName());
            author.setHeadUrl(work.getAuthHeadUrl());
            author.setAttentionStatus(-1);
            userCache.put(work.getAuthId(), author);
        }
        return author;
    }

    /**
     * A refresh replaces the list, keeps the current position when still in range, clears the
     * stored explore or follow cache and sets dataRefreshed; load more appends. Only the new page
     * is saved and posted as WorkListEvent. The first and last create dates are then taken from
     * the whole list, or -1 when it is empty.
     */
    private void applyWorksList(List works, int requestCode) {

        boolean because = requestCode  == 43 || requestCode
                == 45;
        if (because) {
            pageReady=false;
            this.works.clear();
            this.works.addAll(works);
            if (currentPosition < this.works.size()) {
                work = this.works.get(currentPosition);
                user = cachedAuthorOf(work);
            }
            if (requestScreenType  == ApiParams.exploreId) {
                DBUtils.getManage().deleteWorks(ApiParams.exploreId);
            } else if (requestScreenType  == ApiParams.followId) {
                DBUtils.getManage().deleteWorks(ApiParams.followId);
            }
            dataRefreshed = true;
        } else {
            this.works.addAll(works);
            dataRefreshed = false;
        }

        pagerAdapter.notifyDataSetChanged();
        if (requestScreenType  == ApiParams.exploreId) {
            DBUtils.getManage().saveWorks(works, ApiParams.exploreId);
            EventBus.getDefault().post(new WorkListEvent(works, requestScreenType, requestCode,currentPage));
        } else if (requestScreenType  == ApiParams.followId) {
            DBUtils.getManage().saveWorks(works, ApiParams.followId);
            EventBus.getDefault().post(new WorkListEvent(works, requestScreenType , requestCode ,currentPage));
        } else  if (requestScreenType < 0 ){
            EventBus.getDefault().post(new WorkListEvent(works, requestScreenType , requestCode,currentPage));
        }

        if (this.works.size() == 0) {
            firstCreateDate = -1;
            lastPublishDate = -1;
        } else {
            firstCreateDate = this.works.get(0).getCreateDate();
            lastPublishDate = this.works.get(this.works.size() - 1).getCreateDate();
        }

        KLog.i(firstCreateDate + "____" + lastPublishDate);

    }

    /**
     * Stops both spinners; the list type is not used.
     */
    protected void finishRefreshing(int requestScreenType) {
        swipeLayout.finishRefresh();
        swipeLayout.finishRefreshLoadMore();
    }


    /**
     * show() comes before the content view is set on the window. The button first requests the
     * reward and locks the dialog until a reply; after a completed result, rewardClaimed makes it
     * dismiss instead.
     */
    private void showRewardDialog() {
        rewardClaimed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(BBclipDetailsActivity.this, R
                .style.walletdialog);
        final View view = LayoutInflater.from(BBclipDetailsActivity.this).inflate(R.layout
                .play_video_reward_dialog, null);
        rewardDialog = builder.create();
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.setCancelable(true);
        rewardDialog.show();
        rewardDialog.getWindow().setContentView(view);
        rewardDialog.getWindow().setGravity(Gravity.CENTER);

        ImageView imageRewardNo = (ImageView) view.findViewById(R.id.play_vodeo_reward_no);
        imageRewardNo.setVisibility(View.VISIBLE);
        ImageView imageRewardYes = (ImageView) view.findViewById(R.id.play_vodeo_reward_yes);
        imageRewardYes.setVisibility(View.GONE);

        final TextView tvStart = (TextView) view.findViewById(R.id.lottery_start);
        tvStart.setVisibility(View.VISIBLE);
        tvStart.setText(getString(R.string.open));
        final AVLoadingIndicatorView imageProgress = (AVLoadingIndicatorView) view.findViewById
                (R.id.user_progress);
        imageProgress.setVisibility(View.GONE);

        view.findViewById(R.id.lin_reward_no).setVisibility(View.GONE);
        view.findViewById(R.id.lin_value).setVisibility(View.GONE);

        final FrameLayout startButton = (FrameLayout) view.findViewById(R.id.confirm_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rewardClaimed) {
                    startButton.setEnabled(false);
                    tvStart.setVisibility(View.GONE);
                    imageProgress.setVisibility(View.VISIBLE);
                    rewardDialog.setCanceledOnTouchOutside(false);
                    rewardDialog.setCancelable(false);
                    requestRedPacketReward();
                } else {
                    rewardDialog.dismiss();
                }
            }
        });
    }

    /**
     * Calls the base doRequest directly, so the override's cancelling of an earlier call to the
     * same url is skipped; the reply arrives as command 78.
     */
    private void requestRedPacketReward() {
        UmengEvents.umengLottery(this, null, "play_video_rewrad_open");
        FirebaseLogger.firebaseLottery(this, null, "play_video_rewrad_open");
        String deviceid = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();
        super.doRequest(ApiParams.lotteryUrl, ApiParams.playVideoReward(deviceid, userId, authToken,"red_packet_view"),
                78, true, true);
    }

    /**
     * A completed result shows the value when there is one, or the no-value panel, turns the
     * button into Close, and resets the counter to zero in memory, storage and the countdown text.
     * A failure restores the Open button and keeps the counter, so the user can try again.
     */
    private void showRewardResult(boolean isLotteryCompleted, String s) {

        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.setCancelable(true);
        if (isLotteryCompleted) {
            if (!StringUtils.isBlank(s)) {

                rewardDialog.findViewById(R.id.play_vodeo_reward_yes).setVisibility(View.VISIBLE);
                rewardDialog.findViewById(R.id.play_vodeo_reward_no).setVisibility(View.GONE);
                rewardDialog.findViewById(R.id.lin_reward_no).setVisibility(View.GONE);
                rewardDialog.findViewById(R.id.lin_value).setVisibility(View.VISIBLE);
                ((TextView) rewardDialog.findViewById(R.id.value)).setText(s);
                UmengEvents.umengLottery(this, "yes", "play_video_rewrad_open");
                FirebaseLogger.firebaseLottery(this, "yes", "play_video_rewrad_open");
            } else {
                rewardDialog.findViewById(R.id.play_vodeo_reward_yes).setVisibility(View.VISIBLE);
                rewardDialog.findViewById(R.id.play_vodeo_reward_no).setVisibility(View.GONE);
                rewardDialog.findViewById(R.id.lin_reward_no).setVisibility(View.VISIBLE);
                rewardDialog.findViewById(R.id.lin_value).setVisibility(View.GONE);
                UmengEvents.umengLottery(this, "no", "play_video_rewrad_open");
                FirebaseLogger.firebaseLottery(this, "no", "play_video_rewrad_open");
            }
            rewardDialog.findViewById(R.id.user_progress).setVisibility(View.GONE);
            rewardDialog.findViewById(R.id.confirm_button).setEnabled(true);
            rewardDialog.findViewById(R.id.confirm_button).setVisibility(View.VISIBLE);
            rewardDialog.findViewById(R.id.lottery_start).setVisibility(View.VISIBLE);
            ((TextView)rewardDialog.findViewById(R.id.lottery_start)).setText(getString(R.string
                    .close));
        rewardClaimed = true;

        playedSeconds = 0;
        UserUtils.setPlayVideoTime(playedSeconds);
        mRedPackage.setVisibility(View.GONE);
        mTimerDigital.setVisibility(View.VISIBLE);
        mTasksTimerView.setText(maxPlayTime + "s");

        }else{
            rewardDialog.findViewById(R.id.play_vodeo_reward_yes).setVisibility(View.GONE);
            rewardDialog.findViewById(R.id.play_vodeo_reward_no).setVisibility(View.VISIBLE);
            rewardDialog.findViewById(R.id.lin_reward_no).setVisibility(View.GONE);
            rewardDialog.findViewById(R.id.lin_value).setVisibility(View.GONE);
            rewardDialog.findViewById(R.id.confirm_button).setVisibility(View.VISIBLE);
            rewardDialog.findViewById(R.id.confirm_button).setEnabled(true);
            rewardDialog.findViewById(R.id.lottery_start).setVisibility(View.VISIBLE);
            ((TextView)rewardDialog.findViewById(R.id.lottery_start)).setText(getString(R.string
                    .open));
            rewardDialog.findViewById(R.id.user_progress).setVisibility(View.GONE);
        }
    }
    /**
     * With network, an in-flight call to the same url is cancelled first, so only the newest reply
     * for each url is handled; without network the base method is called as is.
     */
    @Override
    public void doRequest(String url, Map<String, String> param, int requestId, boolean
            isApplicationToken, boolean needLogin) {
        if (hasNetWork()) {
            Call oldRequest = requestCalls.remove(url);
            if (oldRequest != null) {
                oldRequest.cancel();
                KLog.e("tester", "cancel request:" + url);
            }
        }
        super.doRequest(url, param, requestId, isApplicationToken, needLogin);
    }
}
