/*
 * Runs the home screen: a tabbed pager of feed fragments built from stored channels, wrapped in a
 * two-sided sliding menu, with record, search, wallet sign-in and notification controls. Setting
 * the layout leads to onViewChanged and initView, which build the menus, record button and
 * pending-send state. onCreate then requests launch data (code 79) and remote config (code 80),
 * builds the tabs, registers for EventBus and handles deep links and push extras. Network replies
 * come back through doItInUIThread keyed by request code, while bus events are passed to every
 * fragment or to the side views. userCache holds user models shared with the fragments and is
 * cleared on logout and on destroy.
 */
package com.telvibex.tmt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.DeepLinkBuilder;
import com.telvibex.tmt.LoginChecker;
import com.telvibex.tmt.album.AlbumFragment;
import com.telvibex.tmt.activity.other.SwingAnimation;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.ExploreResponse;
import com.telvibex.tmt.bean.NotifyListBean;
import com.telvibex.tmt.bean.NotifyModel;
import com.telvibex.tmt.bean.categorymodel.CategoryModel;
import com.telvibex.tmt.bean.exit.WorksSummary;
import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.bean.update.VersionModel;
import com.telvibex.tmt.bean.update.VersionResponse;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.SignOutEvent;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.NickNameEvent;
import com.telvibex.tmt.eventbus.MessageChangedEvent;
import com.telvibex.tmt.eventbus.SelectedWorkEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.UserUpdateEvent;
import com.telvibex.tmt.eventbus.WorkEvent;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.WorkListEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.firebase.MyFirebaseMessagingService;
import com.telvibex.tmt.fragment.BaseFragment;
import com.telvibex.tmt.fragment.ExploreFragment;
import com.telvibex.tmt.fragment.FollowFragment;
import com.telvibex.tmt.fragment.NearbyFragment;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.SlidingMenuManager;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.sweetAlert.MySweetAlertDialog;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.AppUtils;
import com.telvibex.tmt.utils.CacheCleaner;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.LeftView;
import com.telvibex.tmt.view.RightView;
import com.telvibex.tmt.view.SendingView;
import com.telvibex.tmt.wedget.slidingmenu.SlidingMenu;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页列表Act
 */
public class MainActivity extends BaseActivity implements BaseFragment.Callbacks, LeftView.UserLogoutListener,
        RightView.NotificationClickListener, SendingView.SendingListener {

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;
    @Bind(R.id.slide_tab)
    SlidingTabLayout mSlidingTab;
    @Bind(R.id.sliding_view_pager)
    protected SlidingViewPager mViewPager;
    @Bind(R.id.left_menu)
    protected ImageView left_menu;
    @Bind(R.id.video_record_container)
    protected View video_record_container;
    @Bind(R.id.record_indicator)
    protected TextView mRecordIndicator;
    @Bind(R.id.nav_btn_top)
    protected View nav_btn_top;

    @Bind(R.id.update_newversion)
    protected View update_newversion;

    @Bind(R.id.notification)
    protected View notification;

    @Bind(R.id.sending_view)
    protected SendingView mSendingView;

    @Bind(R.id.sending_again)
    protected View sending_again;

    @Bind(R.id.wallet)
    protected View wallet;

    @Bind(R.id.wallet_view)
    protected View walletView;


    /**
     * Index-aligned with fragmentNames and userChannels. setupTabs allocates the array only while
     * it is null, so later rebuilds after login or logout reuse the same fragment objects.
     */
    private BaseFragment[] fragments;


    protected SlidingMenu slidingMenu;

    protected LeftView leftView;
    protected RightView rightView;

    /**
     * Read from the database only the first time loadChannelsAndFragments runs; later calls reuse
     * this list, so the channel set is fixed for the life of the activity.
     */
    private ArrayList<CategoryModel> userChannels;
    private String[] fragmentNames;
    /**
     * Keyed by user id. The same map is handed to LeftView and read by fragments through
     * getUserModel, so every change here is visible to them.
     */
    private HashMap<String, UserModel> userCache = new HashMap<>();
    public static final int DEFAULT_STATUS = 1;
    /**
     * Both codes are passed to onStatusChange after a logout reply: 1001 for a plain logout
     * (request 31), 1002 for logout followed by the login screen (request 42).
     */
    private static final int LOGOUT_STATUS = 1001;
    private static final int LOGOUT_LOGIN_STATUS = 1002;
    public static boolean isMainVisible = false;
    private Animation recordEnterAnim;
    private Animation recordExitAnim;
    /**
     * Pixel distance read from a dimension resource. onScrolled acts only when a scroll step is
     * larger than this in either direction.
     */
    private int recordScrollThreshold;
    /**
     * Makes the version check in onWindowFocusChanged run once per activity instance, on the first
     * time the window gains focus.
     */
    private boolean hasFocusedOnce;

    /**
     * The daily-clear name is passed to addTask and matched again in doTaskCallBackInUI to route
     * the background result.
     */
    private static final String TASK_CHECK_ONCE_DAY_CLEAR = "task_name_checkOnceDay_clear";
    private static final String TASK_LOAD_CONTACTS = "task_name_load_contacts";

    private Dialog walletDialog;

    private Dialog exitDialog;
    /**
     * Filled from the launch-sync reply (request 79). While it is null or empty, the exit dialog
     * hides its video grid and shows only the buttons.
     */
    private WorksSummary exitVideos;

    /**
     * Comma-separated key lists sent with the config request (code 80). The low variant also asks
     * for bbclip.app.special, whose reply sets the low-device flag read by fetchSysConfig.
     */
    private static final String CAPTCHA_CONFIG_KEYS = "request_code_slider_captcha,red_packet,red_packet_view,bbclip.sign,activity_reward_share_info,vip_ermission_description,feedback_interval";
    private static final String CAPTCHA_CONFIG_KEYS_LOW = "request_code_slider_captcha,red_packet,red_packet_view,bbclip.sign,activity_reward_share_info,vip_ermission_description,bbclip.app.special,feedback_interval";

    /**
     * Shared by the reward and lottery dialogs; an OK result with this code makes onActivityResult
     * share the default app link.
     */
    private static final int REWARD_REQUEST_CODE = 28;

    /**
     * Builds both side panels and the menu that holds them. leftView receives the shared
     * userCache, and the logout listener is attached after build.
     */
    protected void initSlidingMenu() {
        leftView = LeftView.build(this, userCache);
        rightView = RightView.build(this, this);
        slidingMenu = SlidingMenuManager.instance().initSlidingMenuView(this, leftView, rightView);
        leftView.setOnUserLogoutListener(this);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                // Clears the bell indicator only when the right-hand (secondary) menu is the one
                // that opened and none of the three new-message kinds is pending. Opening the left
                // menu leaves it as it is.
                if (slidingMenu.isSecondaryMenuShowing()) {
                    if (!UserUtils.hasNewAttentionMessage() && !UserUtils.hasNewLikeMessage()
                            && !UserUtils.hasNewCommentMessage()) {
                        notification.setSelected(false);
                        notification.clearAnimation();
                    }
                }
            }
        });
    }

    /**
     * Returns false when any step throws, and the steps after the failing one are skipped. It is
     * called from onViewChanged, so it runs again each time setContentView is called.
     */
    @Override
    public boolean initView() {
        super.initView();
        boolean reStatus = true;
        try {
            initGuide();
            initUserCache();
            initSlidingMenu();
            initRecordViews();
            initSending();
        } catch (Exception e) {
            reStatus = false;
            e.printStackTrace();
        }

        return reStatus;
    }

    /**
     * The first-run flag defaults to true. While it stays true, the record hint stays visible
     * until it is tapped here or the record button is pressed in onVideoRecord; both clear the
     * flag.
     */
    private void initGuide() {
        boolean isFirst = PreferenceHelper.getInstance().getBoolean("key_first_run_4main_guide", true);
        if (isFirst) {
            // Only the first-run branch guards against a null view; the else branch uses
            // mRecordIndicator directly.
            if (mRecordIndicator != null) {
                mRecordIndicator.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRecordIndicator.setVisibility(View.GONE);
                        PreferenceHelper.getInstance().putBoolean("key_first_run_4main_guide", false);
                    }
                });
            }
        } else {
            mRecordIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Repairs the pending-send records before the sending view attaches its listeners, so the view
     * starts from albums whose files still exist.
     */
    private void initSending() {
        syncSendingAlbums();
        mSendingView.setSendingListner(this);
        mSendingView.setPublishListener();
    }

    /**
     * Marks every pending album with status -1, then sorts them by file state. Example: A has no
     * video file, B has a video but no cover, C has both. deletes becomes [A, B] and toDrafts
     * becomes [B]: B is saved back as a draft, A is dropped, and only C is rewritten in the send
     * table.
     */
    private void syncSendingAlbums() {
        List<LocalAlbum> deletes = new ArrayList<LocalAlbum>();
        List<LocalAlbum> toDrafts = new ArrayList<LocalAlbum>();
        List<LocalAlbum> sendsAlbums = DBUtils.getManage().getSendsAlbums();
        for (LocalAlbum localAlbum : sendsAlbums) {
            localAlbum.setStatus(-1);
            if (TextUtils.isEmpty(localAlbum.getVideoPath()) || !new File(localAlbum.getVideoPath()).exists()) {
                deletes.add(localAlbum);
            } else {
                if (TextUtils.isEmpty(localAlbum.getCover()) || !new File(localAlbum.getCover()).exists()) {
                    deletes.add(localAlbum);
                    toDrafts.add(localAlbum);
                } else {
                    continue;
                }
            }
        }
        KLog.d("deletes:" + deletes.size());
        for (LocalAlbum localAlbum : toDrafts) {
            KLog.d("toDrafts:" + localAlbum.getRecordTime());
            AlbumFragment.saveDrafts(this, localAlbum.getRecordTime(), localAlbum.getVideoPath(), localAlbum.getCover(),
                    true);
        }
        // Removing the deleted entries first keeps updateSendsAlbums from writing back rows that
        // deleteSendsAlbums has just removed.
        sendsAlbums.removeAll(deletes);
        DBUtils.getManage().deleteSendsAlbums(deletes);
        DBUtils.getManage().updateSendsAlbums(sendsAlbums);
    }

    /**
     * Lifts both the record container and the scroll-to-top button by the navigation bar height
     * through their bottom margins; the casts require both views to sit in a RelativeLayout. The
     * two animations are loaded once and reused by onScrolled and showRecordContainer.
     */
    private void initRecordViews() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_record_container.getLayoutParams();
        RelativeLayout.LayoutParams top_params = (RelativeLayout.LayoutParams) nav_btn_top.getLayoutParams();
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
        top_params.bottomMargin = params.bottomMargin = navigationBarHeight;

        recordScrollThreshold = getResources().getDimensionPixelSize(R.dimen.record_view_dy);
        recordEnterAnim = AnimationUtils.loadAnimation(this, R.anim.record_view_enter);
        recordExitAnim = AnimationUtils.loadAnimation(this, R.anim.record_view_exit);
    }

    /**
     * Matches by object identity, then asks the tab layout with the fragment's channel name. A
     * fragment that is not in the array gives false.
     */
    @Override
    public boolean isShowFragment(Fragment fragment) {
        boolean isShow = false;
        for (int i = 0; i < fragments.length; i++) {
            final Fragment f = fragments[i];
            if (f == fragment) {
                isShow = mSlidingTab.isShowTab(fragment, fragmentNames[i]);
                break;
            }
        }
        return isShow;
    }

    // 登录状态下先缓存当前用户
    private void initUserCache() {
        // Only a logged-in user is preloaded from the database; guests start with an empty cache
        // that fills from UserEvent and setUserModel.
        if (UserUtils.isLogin()) {
            String authUserId = UserUtils.getAuthUserId();
            UserModel userModel = DBUtils.getManage().getUsersById(authUserId);
            if (userModel != null) {
                userCache.put(authUserId, userModel);
            }
        }
    }

    /**
     * Passes the event to every fragment in tab order; the same fan-out is used for deletions,
     * cache cleaning and follow-status events below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkChanged(WorkEvent event) {
        for (BaseFragment fragement : fragments) {
            fragement.onEventWorkChanged(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkDeleted(AuthUserWorkEvent event) {
        for (BaseFragment fragement : fragments) {
            fragement.onEventWorkDeleted(event);
        }
    }

    /**
     * The progress dialog shown here is dismissed in onStatusChange when a logout reply (request
     * 31 or 42) arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpired(DismissEvent event) {
        showProgressDialog();
        leftView.onEventLoginExpired(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeadChanged(WebLinkEvent event) {
        leftView.onEventHeadChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNickNameChanged(NickNameEvent event) {
        leftView.onEventNickNameChanged(event);
    }

    /**
     * The left panel is always updated. Only key 1 also runs handleLogin, which rebuilds the tabs
     * and moves to tab 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserLoginEvent(UserUpdateEvent event) {
        KLog.v("tmt_debug", "onEventUserLoginEvent");
        leftView.onEventUserLoginEvent(event);
        if (event.key == 1) {
            handleLogin();
        }
    }

    /**
     * The incoming model always ends up in the cache (the put after each branch), replacing any
     * older entry. When an entry existed, the old model is first synced from the new one. For the
     * logged-in user the old model is also written to the database if sync reports a change. In
     * guest mode, attention status is forced to -1 before caching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserDataChanged(UserEvent event) {
        UserModel userModel = event.user;
        if (UserUtils.isLogin()) {
            KLog.v("tmt_debug", "\u767b\u5f55\u72b6\u6001\u7528\u6237\u4fe1\u606f\u53d1\u751f\u53d8\u5316");
            userModel.setLogin(true);
            String authUserId = UserUtils.getAuthUserId();
            // The logged-in user is matched by id here, so only their own record is persisted;
            // other users' changes stay in memory.
            if (authUserId.equals(userModel.getId())) {
                if (userCache.containsKey(authUserId)) {
                    UserModel model = userCache.get(authUserId);
                    if (model.sync(userModel, true)) {
                        DBUtils.getManage().updateUser(model);
                    }
                } else {
                    KLog.v("tmt_debug", "\u767b\u5f55\u6210\u529f\uff0c\u7f13\u5b58\u7528\u6237\u6210\u529f");
                }
            } else if (userCache.containsKey(userModel.getId())) {
                UserModel model = userCache.get(userModel.getId());
                model.sync(userModel, true);
            } else {
                KLog.v("tmt_debug", "\u65b0\u7528\u6237\u7f13\u5b58\u6210\u529f");
            }
            userCache.put(userModel.getId(), userModel);
        } else {
            KLog.v("tmt_debug", "\u6e38\u5ba2\u72b6\u6001\u7528\u6237\u4fe1\u606f\u53d1\u751f\u53d8\u5316");
            userModel.setLogin(false);
            userModel.setAttentionStatus(-1);
            if (userCache.containsKey(userModel.getId())) {
                UserModel model = userCache.get(userModel.getId());
                model.sync(userModel, true);
            } else {
                KLog.v("tmt_debug", "\u65b0\u7528\u6237\u7f13\u5b58\u6210\u529f");
            }
            userCache.put(userModel.getId(), userModel);
        }
    }

    /**
     * method 1 adds one and any other value subtracts one. When the current user is the follower,
     * only their follow count changes and is stored. Otherwise, the followed user's fan count
     * changes only if that user is cached. In both cases the updated model is written to the
     * database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowChange(AttentionEvent event) {
        String myUserID = UserUtils.getAuthUserId();
        // 自己关注了别人：更新自己的关注数
        if (event.attentionUserId.equals(myUserID)) {
            if (userCache.containsKey(myUserID)) {
                UserModel model = userCache.get(myUserID);
                if (event.method == 1) {
                    model.setFollows(model.getFollows() + 1L);
                    KLog.v("tmt_debug", model.getNickName() + "\u7684\u5173\u6ce8+1db");
                    userCache.put(model.getId(), model);
                } else {
                    KLog.v("tmt_debug", model.getNickName() + "\u7684\u5173\u6ce8-1db");
                    model.setFollows(model.getFollows() - 1L);
                    userCache.put(model.getId(), model);
                }
                DBUtils.getManage().updateUser(model);
            } else {
                KLog.v("tmt_debug", event.attentionUserId + " cache not exist");
            }
        } else if (userCache.containsKey(event.attentionedUserId)) {
            // 被关注的用户：更新粉丝数
            UserModel model = userCache.get(event.attentionedUserId);
            if (event.method == 1) {
                model.setFans(model.getFans() + 1L);
                KLog.v("tmt_debug", model.getNickName() + "\u7684\u7c89\u4e1d+1nodb");
                userCache.put(model.getId(), model);
            } else {
                KLog.v("tmt_debug", model.getNickName() + "\u7684\u7c89\u4e1d-1nodb");
                model.setFans(model.getFans() - 1L);
                userCache.put(model.getId(), model);
            }
            DBUtils.getManage().updateUser(model);
        } else {
            KLog.v("tmt_debug", event.attentionedUserId + " cache not exist");
        }
    }

    /**
     * A new message sets the bell and starts its swing. A read event clears it only when no
     * attention, like or comment message remains. An event with neither flag set changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotificationChangeEvent(MessageChangedEvent event) {
        if (event.newMessageChanged) {
            if (rightView != null) {
                rightView.onEventNotificationChangeEvent(event);
            }
            notification.setSelected(true);
            startNotificationAnim();
        } else if (event.readMessageChanged) {
            if (rightView != null) {
                rightView.onEventNotificationChangeEvent(event);
            }
            if (!UserUtils.hasNewAttentionMessage() && !UserUtils.hasNewLikeMessage()
                    && !UserUtils.hasNewCommentMessage()) {
                notification.setSelected(false);
                notification.clearAnimation();
            }
        }
    }

    /**
     * Forwarded to every fragment so each can drop its own cached data on sign-out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCleanCache(SignOutEvent event) {
        for (BaseFragment fragement : fragments) {
            fragement.onEventCleanCache(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowed(AttentionStatusEvent event) {
        for (BaseFragment fragement : fragments) {
            fragement.onEventUserFollowed(event);
        }
    }

    /**
     * Order matters here. The channel table is initialised before loadChannelsAndFragments reads
     * it. Fragments are cleared on restore before the layout is set. setContentView must run
     * before the fetches and tab setup because it triggers view binding and initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DBUtils.getManage().initChannel();
        // onSaveInstanceState always writes true under this key, so any restored launch clears the
        // retained fragments before new ones are looked up by tag.
        if (savedInstanceState != null) {
            boolean destroy = savedInstanceState.getBoolean("isActivityDestroy", false);
            if (destroy) {
                UserUtils.removeFragments(this);
            }
        }

        this.setContentView(R.layout.main);

        fetchLaunchConfig();
        fetchSysConfig();
        loadChannelsAndFragments(savedInstanceState);


        EventBus.getDefault().register(this);
        MobclickAgent.openActivityDurationTrack(false);
        // Starts on tab 1 when no last tab has been stored.
        mSlidingTab.setCurrentTab(PreferenceHelper.getInstance().getInt("key_last_tab", 1));

        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_topic));

        // The attribution SDK gets a customer id only when a logged-in user id is present.
        if (!StringUtils.isBlank(UserUtils.getAuthUserId())) {
            AppsFlyerLib.getInstance().setCustomerUserId(UserUtils.getAuthUserId());
        }

        checkDailyCacheClear();
        checkBindPhoneReminder();
        handleFirstRunLink();
        updateNotificationIndicator();
        handleDeepLinkUri();
        // Handles push extras on the launching intent; later intents that reach the running
        // activity go through onNewIntent.
        handlePushIntent(getIntent());

        setResult(Activity.RESULT_OK);
    }

    /**
     * Only push extras are handled for a new intent. handleDeepLinkUri reads getIntent(), which is
     * not replaced here, so a data URI on a later intent is not opened.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);
        setResult(Activity.RESULT_OK);
    }

    /**
     * The first-run timestamp is written once, when the stored value is still 0. On any later
     * launch that DateUtils treats as the second day, a retention event is sent.
     */
    private void handleFirstRunLink() {
        long firstLogin = PreferenceHelper.getInstance().getLong("key_first_run_for_dynamiclink", 0);
        if (firstLogin == 0) {
            firstLogin = System.currentTimeMillis();
            PreferenceHelper.getInstance().putLong("key_first_run_for_dynamiclink", firstLogin);
        }
        if (DateUtils.isSecondDay(firstLogin)) {
            DeepLinkBuilder.statisticRecommendRetention(getApplicationContext());
        }
    }

    /**
     * With a blank app token no request is made: doItInUIThread is called directly with code 79
     * and response "20001", and that response resets the app token. Otherwise the launch-sync
     * reply comes back under code 79.
     */
    private void fetchLaunchConfig() {
        String appToken = UserUtils.getAppToken();
        if (StringUtils.isBlank(appToken)) {
            doItInUIThread(null, 79, "20001");
        } else {
            doRequest(ApiParams.syncUrl, ApiParams.getSyncLaunchParam(appToken), 79, false);
        }
    }

    /**
     * 获取登陆验证的开关情况
     */
    private void fetchSysConfig() {
        // When isLowDevice() returns 0 the longer key list is sent. Its reply (case 80) sets the
        // flag to 1 or -1, so later launches send the shorter list.
        String appToken = UserUtils.getAppToken();
        if (UserUtils.isLowDevice() == 0) {
            doRequest(ApiParams.sysConfigUrl, ApiParams.getSysConfigInfo(appToken, CAPTCHA_CONFIG_KEYS_LOW),
                    80, true);
        } else {
            doRequest(ApiParams.sysConfigUrl, ApiParams.getSysConfigInfo(appToken, CAPTCHA_CONFIG_KEYS),
                    80, true);
        }
    }

    /**
     * Restores the bell state at start-up from the stored new-message flags; nothing is cleared
     * here when none are set.
     */
    private void updateNotificationIndicator() {
        if (UserUtils.hasNewAttentionMessage() || UserUtils.hasNewLikeMessage() || UserUtils.hasNewCommentMessage()) {
            notification.setSelected(true);
            startNotificationAnim();
        }
    }

    /**
     * Handles only the app's own scheme and host. custom=3 opens a user page built from the query
     * fields. custom=6 opens a work's details, with numbers made safe first: a scale of 0 or below
     * becomes 1.0, and a negative count becomes 0, so views=-5 is stored as 0.
     */
    private void handleDeepLinkUri() {
        if (null != getIntent() && null != getIntent().getData()) {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            // 判断是否为自定义协议打开本应用的方式
            if ("bbclip".equals(scheme)) {
                String host = uri.getHost();
                if ("com.technow.tmt".equals(host)) {
                    String custom = uri.getQueryParameter("custom");
                    if ("3".equals(custom)) {
                        String userId = uri.getQueryParameter("id");
                        String nickName = uri.getQueryParameter("nickName");
                        String coverUrl = uri.getQueryParameter("coverUrl");
                        String headUrl = uri.getQueryParameter("headUrl");
                        UserModel userModel = new UserModel();
                        userModel.setId(userId);
                        userModel.setNickName(nickName);
                        userModel.setHeadUrl(headUrl);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userModel", userModel);
                        bundle.putString("bfrom", "browser");
                        openActivity(UserActivity.class, bundle, 0);

                    } else if ("6".equals(custom)) {

                        String id = uri.getQueryParameter("id");
                        String description = uri.getQueryParameter("description");
                        String cover = uri.getQueryParameter("cover");
                        String videoPath = uri.getQueryParameter("videoPath");
                        String authId = uri.getQueryParameter("authId");
                        String authNickName = uri.getQueryParameter("authNickName");
                        String authHeadUrl = uri.getQueryParameter("authHeadUrl");
                        String musicId = uri.getQueryParameter("musicId");
                        String music = uri.getQueryParameter("music");
                        String scaleStr = uri.getQueryParameter("scale");
                        float scale = UserUtils.parseStr2Float(scaleStr);
                        if (scale <= 0) {
                            scale = 1.0f;
                        }
                        String strViews = uri.getQueryParameter("views");
                        long views = UserUtils.parseStr2Long(strViews);
                        if (views < 0) {
                            views = 0;
                        }
                        String strLikes = uri.getQueryParameter("likes");
                        long likes = UserUtils.parseStr2Long(strLikes);
                        if (likes < 0) {
                            likes = 0;
                        }
                        String strComments = uri.getQueryParameter("comments");
                        long comments = UserUtils.parseStr2Long(strComments);
                        if (comments < 0) {
                            comments = 0;
                        }
                        String strShares = uri.getQueryParameter("shares");
                        long shares = UserUtils.parseStr2Long(strShares);
                        if (shares < 0) {
                            shares = 0;
                        }

                        WorkModel workModel = new WorkModel();
                        workModel.setId(id);
                        workModel.setDescription(description);
                        workModel.setCover(cover);
                        workModel.setVideoPath(videoPath);
                        workModel.setAuthId(authId);
                        workModel.setAuthNickName(authNickName);
                        workModel.setAuthHeadUrl(authHeadUrl);
                        workModel.setMusicId(musicId);
                        workModel.setScale(scale);
                        workModel.setViews(views);
                        workModel.setLikes(likes);
                        workModel.setComments(comments);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("workModle", workModel);
                        bundle.putString("bfrom", "browser");
                        openActivity(BBclipDetailsActivity.class, bundle, 0);

                    }
                }
            }
        }
    }

    /**
     * Ignores intents whose extras have neither bfrom nor custom. Extras without bfrom are
     * reshaped by parseBundle, and a null result does nothing. The custom value then picks the
     * target: 8 a built intent, 7 the notification menu, 6 work details, 5 music, 3 a user, 4 a
     * topic or activity page, 9 the reward dialog.
     */
    private void handlePushIntent(Intent intent) {
        KLog.e("FCM", "doFCM");
        // 判断是否为推送过来的跳转
        if (null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            // An intent with no extras, or extras without either key, is treated as a normal
            // launch and returns here.
            if (!(bundle.containsKey("bfrom") || bundle.containsKey("custom"))) {
                return;
            }
            if (!bundle.containsKey("bfrom")) {
                bundle = MyFirebaseMessagingService.parseBundle(getApplicationContext(), bundle);
            }

            if (null != bundle) {
                String custom = bundle.getString("custom");
                String jumpAction = bundle.getString("action");
                KLog.e("FCM", "jumpAction=" + jumpAction);
                // Builds an intent from the push fields. Category defaults to CATEGORY_DEFAULT.
                // Package and class together make it explicit; package alone only restricts
                // resolution. All push extras are copied onto it.
                if ("8".equals(custom)) {
                    Intent it = new Intent();
                    String data = bundle.getString("data");
                    String packageName = bundle.getString("pkg");
                    String className = bundle.getString("cls");
                    String category = bundle.getString("category");

                    // 拼接intent
                    if (!StringUtils.isBlank(jumpAction)) {
                        it.setAction(jumpAction);
                    }
                    if (!StringUtils.isBlank(data)) {
                        it.setData(Uri.parse(data));
                    }
                    if (!StringUtils.isBlank(category)) {
                        it.addCategory(category);
                    } else {
                        it.addCategory(Intent.CATEGORY_DEFAULT);
                    }
                    if (!StringUtils.isBlank(packageName) && !StringUtils.isBlank(className)) {
                        it.setClassName(packageName, className);
                    } else if (!StringUtils.isBlank(packageName)) {
                        it.setPackage(packageName);
                    }

                    it.putExtras(bundle);
                    // The intent starts only when isExportedTarget allows it; when no activity
                    // resolves, startActivity's ActivityNotFoundException is caught and printed.
                    if (isExportedTarget(it)) {
                        try {
                            startActivity(it);
                        } catch (ActivityNotFoundException exp) {
                            exp.printStackTrace();
                        }
                    }

                } else if ("7".equals(custom)) {
                    if ("JUMP_FORM".equals(jumpAction)) {
                        slidingMenu.showSecondaryMenu();
                        if (!UserUtils.hasNewAttentionMessage() && !UserUtils.hasNewLikeMessage()
                                && !UserUtils.hasNewCommentMessage()) {
                            notification.setSelected(false);
                            notification.clearAnimation();
                        }
                    }

                } else if ("6".equals(custom)) {
                    openActivity(BBclipDetailsActivity.class, bundle, 0);
                } else if ("5".equals(custom)) {
                    openActivity(MusicRecommandActivity.class, bundle, 0);
                } else if ("3".equals(custom)) {
                    openActivity(UserActivity.class, bundle, 0);
                } else if ("4".equals(custom)) { // 活动标签入口
                    if ("JUMP_FORM".equals(jumpAction)) {
                        if (bundle.containsKey("TagModel")) // 标签
                            openActivity(TopicActivity.class, bundle, 0);
                        else
                            // H5 活动页面
                            openActivity(ActivitiesActivity.class, bundle, 0);
                    }
                } else if ("9".equals(custom)) {
                    if ("POP".equals(jumpAction)) {
                        UmengEvents.umeng(this, "bbclip_click_banner_ACTIVITY", getClass().getSimpleName(), null, null);
                        FirebaseLogger.firebaseActivity(this, "bbclip_click_banner_ACTIVITY", this.getClass().getSimpleName(), null, null);
                        openActivity(RewardDialogActivity.class, bundle, REWARD_REQUEST_CODE, true);
                    }
                }
            }
        }

    }

    /**
     * Returns true when nothing resolves, when the resolved activity is exported, or when it
     * belongs to another package. Example: pkg set to this app's package and cls to a non-exported
     * activity of this app gives false, and handlePushIntent does not start it.
     */
    private boolean isExportedTarget(Intent intent) {
        ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null || info.activityInfo.exported
                || !getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * Channels are loaded only on the first call. Login and logout pass a null bundle, so they
     * rebuild the tab titles from the same list and fragments.
     */
    private void loadChannelsAndFragments(Bundle savedInstanceState) {
        if (userChannels == null) {
            userChannels = (ArrayList<CategoryModel>) DBUtils.getManage().getUserChannel();
        }
        setupTabs(savedInstanceState);
    }

    /**
     * Each fragment is taken from the existing array, then from the fragment manager by the tag
     * saved under its channel name, and only then created. A logged-in user gets every tab plus a
     * listener. A guest gets only the name at index 1, so at least two channels must exist.
     */
    private void setupTabs(Bundle data) {
        final int size = userChannels.size();

        if (fragmentNames == null) {
            fragmentNames = new String[size];
        }
        if (fragments == null) {
            fragments = new BaseFragment[size];
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        String[] tag = new String[size];
        for (int i = 0; i < size; i++) {
            fragmentNames[i] = userChannels.get(i).getName();
            long id = userChannels.get(i).getId();
            if (fragments[i] == null) {
                // data is non-null only on a restore from onCreate, and the tag was written by
                // onSaveInstanceState under the same channel name.
                if (data != null) {
                    tag[i] = data.getString(fragmentNames[i]);
                }
                if (tag[i] != null) {
                    fragments[i] = (BaseFragment) fragmentManager.findFragmentByTag(tag[i]);
                }
            }
            if (fragments[i] == null) {
                fragments[i] = createFragment(id);
            }
        }

        List<String> allFragmentNames = Arrays.asList(fragmentNames);
        mSlidingTab.setViewPager(mViewPager, allFragmentNames, this, fragments);
        // 登录处理方式
        if (UserUtils.isLogin()) {
            mSlidingTab.setData(allFragmentNames);
            mSlidingTab.setOnTabSelectListener(new OnTabSelectListener() {

                @Override
                public void onTabSelect(int position) {
                    // 切换到关注tab
                    if (position == 0) {

                        // 如果需要请求
                        if (UserUtils.getRecUserFollowClicked()) {

                            // Refreshes only the first follow fragment found, and only when
                            // getRecUserFollowClicked reports that a recommended user was
                            // followed.
                            for (BaseFragment fragement : fragments) {
                                if (fragement instanceof FollowFragment) {
                                    fragement.refresh();
                                    break;
                                }
                            }

                        }

                    }
                }

                @Override
                public void onTabReselect(int position) {

                }
            });
        }
        // 游客状态Tab
        else {
            // Guest mode shows just the second channel's title; the follow tab at index 0 and any
            // later tabs are not listed.
            List<String> exploreNames = new ArrayList<String>(1);
            exploreNames.add(fragmentNames[1]);
            mSlidingTab.setData(exploreNames);

        }
    }

    /**
     * Maps the three known channel ids to their fragment classes; any other id returns null and
     * leaves that slot empty.
     */
    private BaseFragment createFragment(long id) {
        BaseFragment fragement = null;
        if (id == ApiParams.followId) {
            fragement = new FollowFragment();
        } else if (id == ApiParams.exploreId) {
            fragement = new ExploreFragment();
        } else if (id == ApiParams.nearbyId) {
            fragement = new NearbyFragment();
        }
        return fragement;
    }

    /**
     * Back first closes an open side menu, then dismisses a showing progress dialog. Only when
     * neither applies does it show the exit dialog, and the activity finishes from that dialog's
     * button, not from here.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        } else {
            KLog.i(isShow());
            if (isShow()) {
                dismissProgressDialog();
                return;
            }
            showExitDialog();
        }
    }

    /**
     * On the first launch of each day the timestamp is stored, and a background task reports
     * whether the disk cache is too large; doTaskCallBackInUI then cleans it. The stamp is written
     * before the task runs, so later launches that day skip the check.
     */
    private void checkDailyCacheClear() {

        final long lastTime = PreferenceHelper.getInstance().getLong("key_last_login_time", 0);
        if (lastTime == 0 || !DateUtils.isSameDay(lastTime)) {
            PreferenceHelper.getInstance().putLong("key_last_login_time", System.currentTimeMillis());

            addTask(TASK_CHECK_ONCE_DAY_CLEAR, new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    long imgCacheSize = StorageUtils.getDiskCacheSize(MainActivity.this);
                    // 超过200MB
                    if (imgCacheSize > 209715200L) {
                        // 209715200 is 200 × 1024 × 1024 bytes; a cache of exactly that size is
                        // not cleared.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Applies only to logged-in users without a bound phone. The first call only stores a
     * timestamp. Once DateUtils says more than a week has passed, a toast and a dialog are shown
     * and the timestamp is reset. handleLogin calls this again after each login.
     */
    private void checkBindPhoneReminder() {

        if (UserUtils.isLogin() && !UserUtils.isBind()) {
            final long lastTime = PreferenceHelper.getInstance().getLong("key_last_login_time_for_week", 0);
            // 首次
            if (lastTime == 0) {
                PreferenceHelper.getInstance().putLong("key_last_login_time_for_week", System.currentTimeMillis());
            } else {
                if (DateUtils.isThanWeek(lastTime)) {
                    ToastUtils.showMessage(this, getString(R.string.bind_phone));
                    PreferenceHelper.getInstance().putLong("key_last_login_time_for_week", System.currentTimeMillis());
                    MySweetAlertDialog dialog = DialogUtils.showBindPhoneDialog(this,
                            getString(R.string.dialog_bind_phone_title, UserUtils.getNickName()),
                            getString(R.string.dialog_bind_phone_message), R.mipmap.dialog_bind_bg,
                            new MySweetAlertDialog.MyOnSweetClickListener() {
                                @Override
                                public void onClick(MySweetAlertDialog sweetAlertDialog) {
                                    openActivity(BindPhoneActivity.class);
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            }

        }
    }

    /**
     * The task result is parsed from its string form, so Boolean.TRUE becomes "true" and triggers
     * cleanCache. Other task names are ignored.
     */
    @Override
    public void doTaskCallBackInUI(String taskName, Object obj) {
        if (TASK_CHECK_ONCE_DAY_CLEAR.equals(taskName)) {
            final boolean isTooMuch = Boolean.parseBoolean(obj.toString());
            if (isTooMuch) {
                cleanCache();
            }
        }
    }

    /**
     * Removing handler2's callbacks cancels the pending reward-text and wallet-close runnables, so
     * they never touch views after destroy. Open dialogs are dismissed so their windows are not
     * left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler2.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        userCache.clear();
        mSendingView.removePublishListener();
        if (walletDialog != null && walletDialog.isShowing()) {
            walletDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    /**
     * Every layout set here triggers onViewChanged, which in turn re-runs initView.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    /**
     * The version check (request 30) runs on the first focus gain, not in onCreate; the flag is
     * set afterwards so later focus changes skip it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocusedOnce && hasFocus) {
            checkVersion();
            hasFocusedOnce = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles every network reply for this screen by request code and always returns true.
     */
    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        // Response "20001" resets the app token for whichever request produced it, before the
        // per-request handling below.
        if ("20001".equals(responseCode)) {
            AppTokenManager.resetApptoken(getApplicationContext());
        }
        switch (requestCode) {
            // For an available update, the left panel and the badge are marked, and the dialog
            // opens only when the server asks for a pop-up. Splash settings are cached for both
            // outcomes.
            case 30:// version Update
                if ("200".equals(responseCode)) {
                    VersionResponse versionResult = ResponseJsonParser.instance().readVersionData(content);
                    if (versionResult != null) {
                        VersionModel versionModel = versionResult.getData();
                        if (versionModel != null) {
                            if (versionModel.isUpdate()) {
                                leftView.setNewVer(true);
                                update_newversion.setVisibility(View.VISIBLE);
                                if (versionModel.isIsPop()) {
                                    showUpdateDialog(versionModel.getDescription(), versionModel.isForceUpdate());
                                }
                            } else {
                                leftView.setNewVer(false);
                                update_newversion.setVisibility(View.GONE);
                            }
                            cacheSplashConfig(versionModel);
                        }

                    }
                }
                break;
            // Both logout replies are handled without checking the response code; code 42 also
            // opens the login screen through onStatusChange.
            case 31: // Logout
                onStatusChange(LOGOUT_STATUS);
                break;
            case 42: { // 登出

                onStatusChange(LOGOUT_LOGIN_STATUS);
                break;
            }

            case 64: { // 通知列表
                // An MD5 of the raw data string is passed along so saveNotifications2 can skip
                // rewriting the database when the list has not changed since the last reply.
                if ("200".equals(responseCode)) {
                    String result = ResponseJsonParser.instance().getString("data", content);
                    if (!TextUtils.isEmpty(result)) {
                        String md5Notify = UserUtils.stringToMD5(result);
                        List<NotifyModel> notifications = ResponseJsonParser.instance().readJsonNotifications(result);
                        saveNotifications2(notifications, md5Notify);
                    }


                } else if ("1".equals(responseCode)) { // 手机无网络
                    ToastUtils.showMessage(this, R.string.toast_network_error);
                }

                rightView.onListResponseComplete();
                break;
            }

            // The progress dialog shown in onClickWallet is dismissed for every outcome. A 200
            // reply with data plays the reward animation, and one without data shows a no-reward
            // toast. 60026 means already signed in today and opens the wallet. Codes 1–4 get their
            // own toasts, and anything else shows a generic failure.
            case 76: {

                // 关闭有数据临时的进度条
                dismissProgressDialog();
                if ("200".equals(responseCode)) { // 签到成功
                    UmengEvents.umengSign(this, "bbclip_sign_in_success", null);
                    FirebaseLogger.firebaseSignIn(this, "bbclip_sign_in_success", null);
                    String result = ResponseJsonParser.instance().getString("data", content);
                    if (!StringUtils.isBlank(result)) {
                        showWalletReward(result);
                    } else { // 成功但是无收益
                        ToastUtils.showMessage(getApplicationContext(), R.string.success_sign_in_no);
                    }
                } else if ("60026".equals(responseCode)) {
                    // 今天已经签到过了
                    ToastUtils.showMessage(getApplicationContext(), R.string.already_sign_in);
                    openActivity(WalletActivity.class);
                } else if ("1".equals(responseCode)) { // 手机无网络
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_network_error);
                } else if ("2".equals(responseCode)) { // 获取url失败
                    ToastUtils.showMessage(getApplicationContext(), R.string.upload_get_awstoken_fail);
                } else if ("3".equals(responseCode)) { // 网络不佳
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_not_network);
                } else if ("4".equals(responseCode)) {
                    ToastUtils.showMessage(getApplicationContext(), R.string.toast_login_expired);
                } else {
                    // 签到失败
                    ToastUtils.showMessage(getApplicationContext(), R.string.sign_in_fail);
                }

                break;
            }

            // 加载闪屏接口
            case 79: {
                // A parsed 200 reply updates banners, notifications when a notify field exists,
                // and exit videos. A reply that cannot be parsed, or another success code, clears
                // the banners; exitVideos stays as it was in those cases.
                if ("200".equals(responseCode)) {
                    final ExploreResponse syncModel = ResponseJsonParser.instance().readSyncLaunchModel(content);
                    if (syncModel != null) {
                        applyBanners(syncModel.getBannerInfo());

                        // 消息盒子
                        String notify = content.getString("notify");
                        if (!TextUtils.isEmpty(notify)) {
                            String md5 = UserUtils.stringToMD5(notify);

                            NotifyListBean notifyPage = syncModel.getNotify();
                            List<NotifyModel> notifyModels = null;
                            if (notifyPage != null) {
                                notifyModels = notifyPage.getContent();
                            }
                            saveNotifications2(notifyModels, md5);
                        }
                        setExitVideos(syncModel.getExitVideo());

                    } else {
                        applyBanners((List) null);
                    }

                } else if (ApiParams.isSuccessResponse(responseCode)) {

                    applyBanners((List) null);
                }
                break;
            }
            // Each config key is optional and applied on its own, so a reply missing a key leaves
            // that setting as it was.
            case 80: {
                if ("200".equals(responseCode)) {
                    JSONObject data = ResponseJsonParser.instance().readJsonData(content);
                    if (data != null) {
                        // "1" turns the register slider captcha on and any other non-blank value
                        // turns it off; a blank value changes nothing.
                        if (data.containsKey("request_code_slider_captcha")) {
                            JSONObject captchaJSON = data.getJSONObject("request_code_slider_captcha");
                            if (captchaJSON.containsKey("register_slider")) {
                                String registerSliderValue = captchaJSON.getString("register_slider");
                                if (!StringUtils.isBlank(registerSliderValue)) {
                                    if("1".equals(registerSliderValue)) {
                                        UserUtils.setSliderCaptchaSwitchStatus(true);
                                    } else {
                                        UserUtils.setSliderCaptchaSwitchStatus(false);
                                    }
                                }
                            }
                        }
                        // Only "0" hides the wallet entry; any other enabled value shows it.
                        if (data.containsKey("bbclip.sign")) {
                            JSONObject signJSON = data.getJSONObject("bbclip.sign");
                            if (signJSON.containsKey("enabled")) {
                                String enabled = signJSON.getString("enabled");
                                if ("0".equals(enabled)) {
                                    walletView.setVisibility(View.GONE);
                                } else {
                                    walletView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Turning this off also resets the stored play time to 0. viewTotal is
                        // applied even when enabled is absent.
                        if (data.containsKey("red_packet_view")) {
                            JSONObject playVideoJSON = data.getJSONObject("red_packet_view");
                            if (playVideoJSON.containsKey("enabled")) {
                                String enabled = playVideoJSON.getString("enabled");
                                if ("1".equals(enabled)) {
                                    UserUtils.setPlayVideoActivityStatus(true);
                                } else {
                                    UserUtils.setPlayVideoActivityStatus(false);
                                    UserUtils.setPlayVideoTime(0);
                                }
                            }

                            if (playVideoJSON.containsKey("viewTotal")) {
                                int viewTotal = playVideoJSON.getIntValue("viewTotal");
                                UserUtils.setPlayVideoTotalTime(viewTotal);
                            }
                        }
                        // Controls whether onEventLottery opens the lottery dialog after a work is
                        // selected.
                        if (data.containsKey("red_packet")) {
                            JSONObject playVideoJSON = data.getJSONObject("red_packet");
                            if (playVideoJSON.containsKey("enabled")) {
                                String enabled = playVideoJSON.getString("enabled");
                                if ("1".equals(enabled)) {
                                    UserUtils.setPublishWorkActivityStatus(true);
                                } else {
                                    UserUtils.setPublishWorkActivityStatus(false);
                                }
                            }
                        }
                        // A blank description keeps the previous share text, while the banner URL
                        // is stored as returned. Both are read by getActiviyRewardShareInfo.
                        if (data.containsKey("activity_reward_share_info")) {
                            JSONObject shareRewardJSON = data.getJSONObject("activity_reward_share_info");
                            if (shareRewardJSON != null) {
                                if (shareRewardJSON.containsKey("desc")) {
                                    String desc = shareRewardJSON.getString("desc");
                                    if (!StringUtils.isBlank(desc)) {
                                        shareDesc = desc;
                                    }
                                }
                            }
                            if (shareRewardJSON != null) {
                                if (shareRewardJSON.containsKey("banner")) {
                                    shareBannerUrl = shareRewardJSON.getString("banner");
                                }
                            }
                        }

                        // The interval is stored as the raw string value; only a missing or null
                        // value is skipped.
                        if (data.containsKey("feedback_interval")) {
                            JSONObject feedback_interval = data.getJSONObject("feedback_interval");
                            if (feedback_interval != null) {
                                if (feedback_interval.containsKey("feedback_interval_times")) {
                                    String feedback_interval_times = feedback_interval.getString("feedback_interval_times");
                                    if (feedback_interval_times != null) {
                                        UserUtils.setFeedbackIntervalTimes(feedback_interval_times);
                                    }
                                }
                            }
                        }
                        if (data.containsKey("vip_ermission_description")) {
                            JSONObject vip_ermission_description = data.getJSONObject("vip_ermission_description");
                            if (vip_ermission_description != null) {
                                UserUtils.setVipInfo(vip_ermission_description.toString());
                            }
                        }
                        // Uses a substring test, so a device whose model name appears anywhere in
                        // the server's string is marked low (1), and every other device is set to
                        // -1.
                        if(data.containsKey("bbclip.app.special")) {
                            JSONObject specialJSON = data.getJSONObject("bbclip.app.special");
                            if(specialJSON != null) {
                                if(specialJSON.containsKey("bbclip.app.low.phone.type")) {
                                    String model = specialJSON.getString("bbclip.app.low.phone.type");
                                    KLog.e("tmt_debug", "model=" + Build.MODEL);
                                    if(model.contains(Build.MODEL)) {
                                        UserUtils.setLowDevice(1);
                                    } else {
                                        UserUtils.setLowDevice(-1);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void setExitVideos(WorksSummary exitVideos) {
        this.exitVideos = exitVideos;
    }

    /**
     * A null list only ends the right panel's loading. Otherwise the database is rewritten only
     * when the hash differs from the stored one. Then the bell is set if the right menu is closed
     * and the list is non-empty. The right panel always receives the list.
     */
    private void saveNotifications2(List<NotifyModel> notifications, String md5Notify) {
        if (notifications != null) {
            String lastMd5Notify = PreferenceHelper.getInstance().getString("key_md5_notification", "");
            if (!lastMd5Notify.equals(md5Notify)) {
                KLog.i(notifications.size());
                PreferenceHelper.getInstance().putString("key_md5_notification", md5Notify);
                DBUtils.getManage().deleteNotifications();
                DBUtils.getManage().saveNotifications(notifications);
                // 右边侧边栏没显示的话 加红点
                if (!slidingMenu.isSecondaryMenuShowing() && notifications.size() > 0) {
                    notification.setSelected(true);
                    startNotificationAnim();
                }
            }
            rightView.doNotificationsResult(notifications);
        }
        rightView.onListResponseComplete();
    }

    /**
     * Stored banners are deleted in both branches, and the sync time is stamped in both. A
     * non-empty list replaces them and goes to every fragment, while null or empty passes null so
     * fragments clear their sliders.
     */
    private void applyBanners(List<ExploreBannerInfo> banners) {
        if (banners != null && banners.size() > 0) {
            DBUtils.getManage().deleteExploreBannerModel();
            DBUtils.getManage().saveExploreBannerModel(banners);
            for (BaseFragment fragement : fragments) {
                fragement.initSlider(banners);
            }
            UserUtils.setActivitesSyncTime();

        } else {
            DBUtils.getManage().deleteExploreBannerModel();
            for (BaseFragment fragement : fragments) {
                fragement.initSlider(null);
            }
            UserUtils.setActivitesSyncTime();
        }
    }

    /**
     * Shows at most once per calendar day unless forced; the timestamp is written before the
     * dialog appears. A forced dialog has no cancel button, and dismissing it finishes the screen.
     */
    private void showUpdateDialog(String desc, final boolean isForceUpdate) {

        final long lastTime = PreferenceHelper.getInstance().getLong("key_last_login_time_for_update", 0);
        if (isForceUpdate || lastTime == 0 || !DateUtils.isSameDay(lastTime)) {
            PreferenceHelper.getInstance().putLong("key_last_login_time_for_update", System.currentTimeMillis());
            MySweetAlertDialog dialog = DialogUtils.showUpdateDialog(this,
                    getString(R.string.update_check_latest_title), null, R.mipmap.setting_upate,
                    new MySweetAlertDialog.MyOnSweetClickListener() {
                        @Override
                        public void onClick(MySweetAlertDialog sweetAlertDialog) {
                            UserUtils.goMarket(MainActivity.this);
                            sweetAlertDialog.dismiss();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (isForceUpdate) {
                                // Calling the superclass method skips this class's back handling,
                                // so menus and the exit dialog are bypassed and the activity
                                // finishes.
                                MainActivity.super.onBackPressed();
                            }
                        }
                    });
            if (TextUtils.isEmpty(desc)) {
                dialog.setTitleText(getString(R.string.update_check_latest_title));
            } else {
                dialog.setTitleText(desc);
            }
            dialog.showCancelButton(!isForceUpdate).setDialogIconId(R.mipmap.setting_upate);
        }
    }

    /**
     * Adds a plain click listener on the menu button, then runs initView; this happens on every
     * setContentView call.
     */
    @Override
    public void onViewChanged() {
        super.onViewChanged();
        if (left_menu != null) {
            left_menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onMenu(view);
                }
            });
        }
        initView();
    }

    private void cleanCache() {
        CacheCleaner.cleanCache(getApplicationContext());
    }

    /**
     * Sends the installed version code; the reply is handled as request 30 in doItInUIThread.
     */
    private void checkVersion() {
        int ver = AppUtils.getVersionCode(this);
        doRequest(ApiParams.appUpdateUrl, ApiParams.getUpdateParam(ver), 30, false);
    }

    /**
     * 版本升级后，要缓存新的闪屏配置数据
     *
     * @param versionModel
     */
    protected void cacheSplashConfig(VersionModel versionModel) {
        // Stores seven splash fields in a separate preference group, each with an empty default,
        // so the next launch's splash uses the new values. A non-blank image is preloaded at
        // original size into Glide's cache.
        KLog.d(versionModel);
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_imageurl", "",
                versionModel.getImageUrl());
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_action", "",
                versionModel.getAction());
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_action_appconfig", "",
                versionModel.getAppConfig());
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_pkg",
                "", versionModel.getPkg());
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_cls",
                "", versionModel.getCls());
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_category",
                "", versionModel.getCategory());
        PreferenceHelper.getInstance().putString("TechNow_splash", "key_splash_data",
                "", versionModel.getData());


        if (!StringUtils.isBlank(versionModel.getImageUrl())) {
            // 图像预加载
            Glide.with(this).load(versionModel.getImageUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }

    }

    /**
     * These two views are the areas painted behind the status bar and the navigation bar.
     */
    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    @Override
    protected float getBackgroundAlpha() {
        return 0;
    }

    @Override
    public int getSupportSlideEdge() {
        return 0;
    }

    /**
     * The destroy flag is always written, so onCreate removes retained fragments after any
     * restore. Each fragment's tag is saved under its channel name for setupTabs to find again;
     * two channels with the same name would share one key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isActivityDestroy", true);
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                outState.putString(fragmentNames[i], fragments[i].getTag());
            }
        }
    }

    /**
     * Both logout paths send the same parameters; only the request code (31 or 42) decides whether
     * the login screen follows.
     */
    @Override
    public void onUserLogOut() {
        String appToken = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String authUserId = UserUtils.getAuthUserId();
        doRequest(ApiParams.logoutUrl, ApiParams.logoutParam(appToken, authUserId, authToken), 31, true);
    }

    // 会话过期重新登陆
    @Override
    public void onUserLogOutLogIn() {

        // Same request as onUserLogOut but tagged 42, so the reply also opens the login screen.
        String appToken = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String authUserId = UserUtils.getAuthUserId();
        doRequest(ApiParams.logoutUrl, ApiParams.logoutParam(appToken, authUserId, authToken), 42, true);

    }

    /**
     * The userObject argument is not used; unknown status codes are ignored.
     */
    @Override
    public void onStatusChange(int status, Object userObject) {
        switch (status) {
            case LOGOUT_STATUS:
                dismissProgressDialog();
                handleLogout();
                break;
            case LOGOUT_LOGIN_STATUS:
                dismissProgressDialog();
                handleLogout();
                openActivity(LoginActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Clears cached users, resets the left panel and rebuilds the tabs in guest form, which shows
     * one title, before telling every fragment.
     */
    private void handleLogout() {
        userCache.clear();
        leftView.logOut();
        loadChannelsAndFragments((Bundle) null);
        for (BaseFragment fragement : fragments) {
            fragement.onLogout();
        }
    }

    /**
     * Rebuilds the tabs with every title and moves to tab 1 before the fragments are told, then
     * rechecks the phone-binding reminder.
     */
    private void handleLogin() {
        leftView.logIn();
        loadChannelsAndFragments((Bundle) null);
        mSlidingTab.setCurrentTab(1);
        for (BaseFragment fragement : fragments) {
            fragement.onLogin();
        }
        checkBindPhoneReminder();
    }

    /**
     * Callbacks entry used by fragments to share user models; getUserModel returns null for ids
     * not in the cache.
     */
    @Override
    public void setUserModel(String authUserId, UserModel userModel) {
        userCache.put(authUserId, userModel);
    }

    @Override
    public UserModel getUserModel(String authUserId) {
        return userCache.get(authUserId);
    }

    /**
     * Only TAGS and ACTIVITY types open a screen, while any other type is only logged. ACTIVITY
     * uses the reward request code, so an OK result triggers the app-link share.
     */
    @Override
    public void openRecommendActivity(ExploreBannerInfo recommend) {
        if (recommend != null) {

            UmengEvents.umeng(this, "banner", recommend);
            FirebaseLogger.firebase(this, "banner", recommend);

            Bundle bundle = new Bundle();
            bundle.putSerializable("ExploreBannerData", recommend.getData());
            if (recommend.getType().equals("TAGS")) {
                openActivity(ActivitiesActivity.class, bundle, 0);
            } else if (recommend.getType().equals("ACTIVITY")) {
                openActivity(RewardDialogActivity.class, bundle, REWARD_REQUEST_CODE, true);
            }
        }
    }

    @Override
    public void actityAnim() {
        overridePendingTransition(0, 0);
    }

    /**
     * A step above the threshold hides the record button with its exit animation. It also shows
     * the top button once the offset passes 2.5 screens. A step below the negative threshold does
     * the reverse. Example: with a 2000 px screen, offset 6000 shows the top button, and an upward
     * step at 4000 hides it.
     */
    @Override
    public void onScrolled(int dy, int verticalOffset) {
        // Scroll Up
        if (dy > recordScrollThreshold) {
            if (video_record_container.getVisibility() == View.VISIBLE) {
                video_record_container.startAnimation(recordExitAnim);
                video_record_container.setVisibility(View.INVISIBLE);
            }
            if (verticalOffset > ScreenUtils.getScreenHeight(this) * 2.5f && nav_btn_top.getVisibility() == View.INVISIBLE) {
                nav_btn_top.setVisibility(View.VISIBLE);
            }
        } else if (dy < -recordScrollThreshold) {
            showRecordContainer();
            if(verticalOffset < ScreenUtils.getScreenHeight(this) * 2.5f) {
                hideNavTop();
            }
        }
    }

    /**
     * Acts only from INVISIBLE, the state onScrolled leaves it in, so the enter animation does not
     * replay while it is already visible.
     */
    private void showRecordContainer() {
        if (video_record_container.getVisibility() == View.INVISIBLE) {
            video_record_container.startAnimation(recordEnterAnim);
            video_record_container.setVisibility(View.VISIBLE);
        }
    }

    private void hideNavTop() {
        if (nav_btn_top.getVisibility() == View.VISIBLE) {
            nav_btn_top.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runnables go through handler2 so onDestroy can cancel them all in one call.
     */
    @Override
    public void postDelayed(Runnable runnable, long delay) {
        handler2.postDelayed(runnable, delay);
    }

    /**
     * LoginChecker decides whether a guest may continue; search opens only when it returns true.
     */
    @OnClick(R.id.search)
    public void searchClick(View v) {
        if (LoginChecker.checkLogin(this)) {
            openActivity(SearchActivity.class);
        }
    }

    /**
     * Toggles only the left menu; when the right menu is open, this opens the left one.
     */
    @OnClick(R.id.left_menu)
    public void onMenu(View view) {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showMenu();
        }
    }

    /**
     * Toggles the right menu. The bell is cleared only when no message kind is still unread, so
     * opening the panel alone does not clear pending ones.
     */
    @OnClick(R.id.notification)
    public void notificationClick(View view) {
        if (slidingMenu.isSecondaryMenuShowing()) {
            slidingMenu.showContent();
        } else {
            slidingMenu.showSecondaryMenu();
        }

        if (!UserUtils.hasNewAttentionMessage() && !UserUtils.hasNewLikeMessage() && !UserUtils.hasNewCommentMessage()) {
            notification.setSelected(false);
            notification.clearAnimation();
        }
    }

    // 签到
    @OnClick(R.id.wallet)
    public void onClickWallet(View view) {
        // Ignored while a progress dialog is showing, which keeps a second tap from sending
        // another sign-in. Guests go to login. A user whose cached model has the back-list flag
        // gets a toast. Otherwise request 76 is sent and the dialog stays until the reply.
        if (!isShow()) {
            if (UserUtils.isLogin()) {
                UserModel userModel = userCache.get(UserUtils.getAuthUserId());
                if (userModel != null && userModel.getBackList()) {
                    ToastUtils.showMessage(this, R.string.withdraw_invalid);
                } else {
                    showProgressDialog();
                    String appToken = UserUtils.getAppToken();
                    String authToken = UserUtils.getAuthToken();
                    String authUserId = UserUtils.getAuthUserId();
                    UmengEvents.umengSign(this, null, "onClickSignIn");
                    FirebaseLogger.firebaseSignIn(this, null, "onClickSignIn");
                    doRequest(ApiParams.uploadSignInfoUrl, ApiParams.uploadSignInfo(appToken, authUserId, authToken), 76,
                            true, true);
                }
            } else {
                openActivity(LoginActivity.class);
            }
        }
    }

    /**
     * Clears the first-run hint the same way tapping it does, so the guide disappears once
     * recording has been opened.
     */
    @OnClick(R.id.video_record)
    protected void onVideoRecord() {
        if (PreferenceHelper.getInstance().getBoolean("key_first_run_4main_guide", true)) {
            mRecordIndicator.setVisibility(View.GONE);
            PreferenceHelper.getInstance().putBoolean("key_first_run_4main_guide", false);
        }
        openActivity(TXCameraActivity.class);
    }

    /**
     * Casts the current page to BaseFragment, scrolls it to the top, then restores the record
     * button and hides this button as an upward scroll would.
     */
    @OnClick(R.id.nav_btn_top)
    protected void nav_btn_top() {
        ((BaseFragment) mSlidingTab.getCurrentFragment()).scrollTop();
        showRecordContainer();
        hideNavTop();
    }

    @OnClick(R.id.sending_close)
    void sending_close() {
        mSendingView.hideSendingView();
    }

    /**
     * Opens the local album screen at its first tab.
     */
    @Override
    public void onCoverClick() {
        Bundle data = new Bundle();
        data.putInt("currentTab", 0);
        openActivity(LocalAlbumActivity.class, data, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs the tab update for each follow fragment found, and only while the selected page is not
     * a follow fragment.
     */
    public void setFollowRed() {
        // 关注页面未选中
        for (BaseFragment fragement : fragments) {
            if (fragement instanceof FollowFragment) {
                if (!(mSlidingTab.getCurrentFragment() instanceof FollowFragment)) {
                    mSlidingTab.notifyDataSetChanged(true);
                }
            }

        }
    }

    /**
     * 发送成功后 跳到第一个tab 并且刷新
     */
    @Override
    public void onVideoSendCompleted() {
        // Jumps to tab 0 and refreshes the fragment in slot 0, the first channel's page, after a
        // send completes.
        mSlidingTab.setCurrentTab(0);
        fragments[0].autoRefresh();
    }

    /**
     * A reward or lottery OK result shares the default app link. The callback listener is cleared
     * first so one left by getActiviyRewardShareInfo does not log this share. Every other result
     * goes to ShareHelper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REWARD_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            String shareTips = getString(R.string.share_app_link_txt);
            String shareLink = getString(R.string.share_app_link_default);


            ShareHelper.setShareCallbackListener(null);
            ShareHelper.shareTo(this, shareLink, shareTips);
        } else {
            ShareHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }


    /**
     * 动画添加
     */
    private void startNotificationAnim() {
        // One swing lasts 500 ms and repeats without end until clearAnimation stops it.
        SwingAnimation rotateAnim = SwingAnimation.getCustomRotateAnim();
        rotateAnim.setDuration(500);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        // 让动画不停顿
        rotateAnim.setInterpolator(new LinearInterpolator());
        notification.startAnimation(rotateAnim);
    }

    @Override
    public void onNotificationClicked() {
        slidingMenu.showContent();
    }

    /**
     * Each pair of request codes goes to the first fragment of one type: 43/44 explore, 45/46
     * follow, 47/48 nearby. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDetailRefreshed(WorkListEvent event) {

        if (event.requestCode == 43 || event.requestCode == 44) { //发现
            for (BaseFragment fragement : fragments) {
                if (fragement instanceof ExploreFragment) {
                    fragement.onEventDetailRefreshed(event);
                    break;
                }
            }
        } else if (event.requestCode == 45 || event.requestCode == 46) {    // 关注
            for (BaseFragment fragement : fragments) {
                if (fragement instanceof FollowFragment) {
                    fragement.onEventDetailRefreshed(event);
                    break;
                }
            }
        } else if (event.requestCode == 47 || event.requestCode == 48) { // 附近
            for (BaseFragment fragement : fragments) {
                if (fragement instanceof NearbyFragment) {
                    fragement.onEventDetailRefreshed(event);
                    break;
                }
            }
        }

    }

    /**
     * The recommended user is passed under the same userModel key that the deep-link path uses for
     * UserActivity.
     */
    @Override
    public void openRecUser(RecUserModel recUser) {
        KLog.i(recUser.toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("userModel", recUser);

        UmengEvents.umeng(this, "Rec User", recUser);
        FirebaseLogger.firebase(this, "Rec User", recUser);
        openActivity(UserActivity.class, bundle, 0);
    }


    /**
     * Both start empty and are filled from the config reply (request 80); empty values make the
     * share fall back to defaults.
     */
    private String shareBannerUrl = "";
    private String shareDesc = "";

    /**
     * The configured description replaces the default text when non-blank, and the banner variant
     * is used only when a banner URL is set. The download callback builds its text as the tip, a
     * blank line, then the link.
     */
    @Override
    public void getActiviyRewardShareInfo(final String deepLink) {

        String shareTips = getString(R.string.share_app_link_txt);
        if (!StringUtils.isBlank(shareDesc)) {
            shareTips = shareDesc;
        }

        if (!StringUtils.isBlank(shareBannerUrl)) {
            ShareHelper.shareTo(this, deepLink, shareTips, shareBannerUrl);
        } else {
            ShareHelper.shareTo(this, deepLink, shareTips);
        }
        final String shareTip = shareTips;

        ShareHelper.setShareCallbackListener(new ShareHelper.ShareCallbackListener() {

            @Override
            public void onShareCallback(String sharedTo) {
                UmengEvents.umeng(MainActivity.this, MainActivity.this.getClass().getSimpleName(), sharedTo, deepLink);
                FirebaseLogger.firebaseActivity(MainActivity.this, "Main Share", MainActivity.this.getClass().getSimpleName(), sharedTo, deepLink);
                DeepLinkBuilder.statisticRecommendShare(getApplicationContext(), sharedTo, deepLink);
            }

            @Override
            public void onShareDownload() {
                String urlShare = shareTip + "\n\n" + deepLink;
                UserUtils.download4Share(MainActivity.this, urlShare, shareBannerUrl);
            }
        });

    }

    /**
     * Created when the activity is constructed, so it posts to the main thread and can touch views
     * from its runnables.
     */
    private Handler handler2 = new Handler();

    /**
     * Back-listed users get a toast. Otherwise the window dims to 0.6 and a non-cancelable dialog
     * plays the frame animation. The reward text appears after the total frame time plus 200 ms.
     * At 3000 ms the wallet opens, the dialog closes and the alpha returns to 1.0.
     */
    private void showWalletReward(final String result) {

        final UserModel userModel = userCache.get(UserUtils.getAuthUserId());
        if (userModel != null && userModel.getBackList()) {
            ToastUtils.showMessage(this, R.string.withdraw_invalid);
        } else {

            setWindowAlpha(0.6f);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.walletdialog);
            // view 转换
            View v = LayoutInflater.from(this).inflate(R.layout.wallet_gif_dialog, null);

            // dialog的设置
            walletDialog = builder.create();
            walletDialog.setCanceledOnTouchOutside(false);
            walletDialog.setCancelable(false);

            // dialog的显示
            walletDialog.show();
            // The custom view is set after show, which builds the dialog's own content; setting it
            // earlier would be replaced.
            walletDialog.getWindow().setContentView(v);

            walletDialog.getWindow().setGravity(Gravity.CENTER);


            final TextView textView = (TextView) v.findViewById(R.id.reward_info);
            final TextView textViewRs = (TextView) v.findViewById(R.id.reward_rs);
            final TextView textViewRsTips = (TextView) v.findViewById(R.id.reward_rs_tips);
            ImageView imageView = (ImageView) v.findViewById(R.id.wallet_gif);


            // The layout's image background must be an animation list for this cast to work.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.start();

            // Sums each frame's duration; for example 10 frames of 100 ms give 1000, so the reward
            // text appears at 1200 ms.
            int duration = 0;
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                duration += animationDrawable.getDuration(i);
            }

            // 签到获得流光
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setText(getString(R.string.wallet_plus, result));
                    textViewRs.setVisibility(View.VISIBLE);
                    textViewRsTips.setVisibility(View.VISIBLE);
                }
            }, duration + 200);


            handler2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    openActivity(WalletActivity.class);
                    walletDialog.dismiss();
                    MainActivity.this.setWindowAlpha(1.0f);
                }
            }, 3000);
        }

    }

    // 背景变透明
    private void setWindowAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not just its background, until it is set
        // back to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    /**
     * Opens the lottery only while the publish-work event is enabled. Users with no cached model,
     * including guests, pass the back-list test.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLottery(SelectedWorkEvent event) {

        if (UserUtils.getPublishWorkActivityStatus()) { // 领红包活动开启


            final UserModel userModel = userCache.get(UserUtils.getAuthUserId());
            if (userModel == null || !userModel.getBackList()) {

                Bundle bundle = new Bundle();
                bundle.putBoolean("LOTTERY_PERMISSION", event.workModel.isCanGetRedPacket());
                bundle.putSerializable("WORKMODEL", event.workModel);
                openActivity(LotteryDialogActivity.class, bundle, REWARD_REQUEST_CODE, true);
            }
        }
    }

    /**
     * Builds the dialog only when none is showing. One, two or three videos use a layout sized for
     * that count. Four or more show four distinct random picks in two columns. The loop ends
     * because that branch has at least four videos.
     */
    private void showExitDialog() {
        if (this.exitDialog == null || !this.exitDialog.isShowing()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.exit_dialog, null);
            Button positive = (Button) v.findViewById(R.id.exit_dialog_positive);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissExitDialog();
                }
            });
            Button negative = (Button) v.findViewById(R.id.exit_dialog_negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissExitDialog();
                    MainActivity.this.finish();
                }
            });
            GridView content = (GridView) v.findViewById(R.id.exit_dialog_content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            TextView title = (TextView) v.findViewById(R.id.exit_dialog_title);

            if (this.exitVideos != null && this.exitVideos.getWorksList() != null && this.exitVideos.getWorksList().size() > 0) {
                title.setText(exitVideos.getTitle());
                int itemLayoutId = 0;
                int coverSize = 0;
                final List<WorkModel> showWorks = new ArrayList<>();
                int size = this.exitVideos.getWorksList().size();
                List<Integer> showIndexs = new ArrayList<>();
                if (size == 1) {
                    itemLayoutId = R.layout.exit_dialog_item_1;
                    params.height = getResources().getDimensionPixelSize(R.dimen.exit_dialog_1_height);
                    coverSize = getResources().getDimensionPixelSize(R.dimen.exit_dialog_1_size);
                    content.setNumColumns(1);
                    showWorks.addAll(this.exitVideos.getWorksList());
                } else if (size == 2) {
                    itemLayoutId = R.layout.exit_dialog_item;
                    params.height = getResources().getDimensionPixelSize(R.dimen.exit_dialog_2_height);
                    coverSize = getResources().getDimensionPixelSize(R.dimen.exit_dialog_2_size);
                    content.setNumColumns(2);
                    showWorks.addAll(this.exitVideos.getWorksList());
                } else if (size == 3) {
                    itemLayoutId = R.layout.exit_dialog_item_3;
                    params.height = getResources().getDimensionPixelSize(R.dimen.exit_dialog_3_height);
                    coverSize = getResources().getDimensionPixelSize(R.dimen.exit_dialog_3_size);
                    content.setNumColumns(3);
                    showWorks.addAll(this.exitVideos.getWorksList());
                } else {
                    itemLayoutId = R.layout.exit_dialog_item;
                    params.height = getResources().getDimensionPixelSize(R.dimen.exit_dialog_4_height);
                    coverSize = getResources().getDimensionPixelSize(R.dimen.exit_dialog_2_size);
                    content.setNumColumns(2);
                    // 随机挑选4个不重复的作品
                    Random random = new Random();
                    while (true) {
                        int index = random.nextInt(size);
                        if (!showIndexs.contains(index)) {
                            showIndexs.add(index);
                            showWorks.add(this.exitVideos.getWorksList().get(index));
                        }
                        if (showIndexs.size() == 4) {
                            break;
                        }
                    }
                }

                final int finalCoverSize = coverSize;

                // Each item's cover URL carries a size suffix computed from the shared cover size
                // and the work's scale.
                CommonAdapter<WorkModel> adapter = new CommonAdapter<WorkModel>(this, itemLayoutId) {
                    @Override
                    protected void convert(ViewHolder helper, WorkModel item) {
                        ImageView cover = (ImageView) helper.getView(R.id.exit_dialog_cover);
                        String url;
                        // Scale below 1 fixes the width: size 300 and scale 0.75 give 300x400, so
                        // ".jpg" becomes "_300x400.jpg" with a matrix scale type. Other extensions
                        // load unchanged with center crop. Scale 1 or more fixes the height: 300
                        // and 1.5 give 450x300.
                        if (item.getScale() < 1) {
                            int w = finalCoverSize;
                            int h = (int) (w / item.getScale());
                            if (item.getCover().endsWith(".jpg")) {
                                cover.setScaleType(ImageView.ScaleType.MATRIX);
                                url = item.getCover().replace(".jpg", "_" + w + "x" + h + ".jpg");
                            } else {
                                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                url = item.getCover();
                            }
                        } else {
                            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            int h = finalCoverSize;
                            int w = (int) (h * item.getScale());
                            url = item.getCover().replace(".jpg", "_" + w + "x" + h + ".jpg");
                        }
                        Glide.with(MainActivity.this)
                                .load(url)
                                .placeholder(R.drawable.work_item_bg)
                                .into(cover);
                    }
                };
                // Positions index showWorks, the same list and order given to the adapter, so a
                // tap opens the shown work.
                content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismissExitDialog();
                        WorkModel workModel = showWorks.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("workModle", workModel);
                        bundle.putString("bfrom", "exit");
                        openActivity(BBclipDetailsActivity.class, bundle, 0);
                    }
                });
                adapter.addAll(showWorks);
                content.setAdapter(adapter);
            } else {
                content.setVisibility(View.GONE);
            }
            // A plain AlertDialog hosts the inflated view; as with the wallet dialog, the view is
            // set after show.
            this.exitDialog = new AlertDialog.Builder(this).create();
            this.exitDialog.show();
            this.exitDialog.getWindow().setContentView(v);
            this.exitDialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * Safe to call when no dialog exists or it is already closed.
     */
    private void dismissExitDialog() {
        if (this.exitDialog != null && this.exitDialog.isShowing()) {
            this.exitDialog.dismiss();
        }
    }
}
