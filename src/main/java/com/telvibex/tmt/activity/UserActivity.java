/*
 * Shows a user's profile page: header details, a follow button, and a two-page pager of works and
 * liked works under a collapsing header with pull-to-refresh. onCreate runs init to read the
 * profile model and login state from the intent, and setContentView then triggers binding and
 * initView. After that the profile is fetched; replies reach doItInUIThread and are applied in
 * onStatusChange. userModel is the shared state behind every header view, kept in step by EventBus
 * events from other screens, while isSelf and isFollowInvalid decide which edit and follow actions
 * do anything. The fragments report their list sizes back through OnVideoLoadComplete.
 */
package com.telvibex.tmt.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.CityEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.NickNameEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.eventbus.UserProfileEvent;
import com.telvibex.tmt.eventbus.WebLinkEvent;
import com.telvibex.tmt.eventbus.WorkCommentCountEvent;
import com.telvibex.tmt.eventbus.WorkLikeEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.TXCameraActivity;
import com.telvibex.tmt.umeng.ShareHelper;
import com.telvibex.tmt.user.LikeFragment;
import com.telvibex.tmt.user.UserFragment;
import com.telvibex.tmt.user.WorksFragment;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.DeviceUtils;
import com.telvibex.tmt.utils.ImmersiveUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.SimpleGlideModule;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户个人主页
 */
public class UserActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        GestureDetector.OnGestureListener, View.OnClickListener, UserFragment.Callbacks, PtrHandler {

    public static final String TAG = "UserActivity";

    @Bind(R.id.pfl_root)
    protected PtrClassicFrameLayout pfl_root;

    @Bind(R.id.sl_root)
    protected ScrollableLayout sl_root;

    @Bind(R.id.tag_bar_name)
    protected TextView tag_bar_name;
    @Bind(R.id.tv_name)
    protected TextView tag_name;

    @Bind(R.id.user_head)
    protected ImageView user_head;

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

    @Bind(R.id.tv_fans)
    protected TextView tv_fans;
    @Bind(R.id.tv_follwing)
    protected TextView tv_follwing;

    @Bind(R.id.user_city)
    protected TextView user_city;

    @Bind(R.id.user_pwd)
    protected View user_pwd;

    @Bind(R.id.user_follow)
    protected View user_follow;

    @Bind(R.id.user_head_check)
    protected View user_head_check;

    @Bind(R.id.user_sex)
    protected TextView user_sex;

    @Bind(R.id.user_follow_txt)
    protected TextView user_follow_txt;

    @Bind(R.id.user_signature)
    protected TextView user_signature;

    @Bind(R.id.video_record)
    protected View video_record;

    @Bind(R.id.user_weight_img)
    protected View mUserWeightImg;

    /**
     * These header measurements are cached lazily by the scroll listener. They stay 0 until the
     * views have been laid out, and that zero value is what triggers computing them on a scroll
     * event.
     */
    private float tagBarOffset;
    private float tagNameTop;
    private float pinnedOffset;

    /**
     * isSelf is true only when a logged-in user views their own profile. It is set in initView and
     * gates the edit screens, the password row and the self-only event handlers.
     */
    private boolean isSelf = false;

    /**
     * This label is loaded on first use and shared by the nickname and city fallbacks in
     * refreshProfileViews.
     */
    private String unknownLabel = null;

    /**
     * init sets this flag to true when nobody is logged in or the profile is the viewer's own.
     * Follow clicks are then ignored, and the server's follow flag is replaced by status -1.
     */
    private boolean isFollowInvalid = false;

    /**
     * Index 0 holds the works page and index 1 the likes page. The adapter, onPageSelected,
     * onRefreshBegin and the event forwarding all rely on this order.
     */
    private UserFragment[] fragments = new UserFragment[2];

    public static final int STATUS_CODE_1005 = 1005;
    public static final int STATUS_CODE_1006 = 1006;

    /**
     * These codes drive onStatusChange. Request 22 produces STATUS_USER_DATA_LOADED; request 26
     * produces STATUS_ATTENTION_CHANGED on success or STATUS_ATTENTION_RETRY on failure.
     */
    private static final int STATUS_USER_DATA_LOADED = 1001;
    private static final int STATUS_ATTENTION_CHANGED = 1003;
    private static final int STATUS_ATTENTION_RETRY = 1004;

    /**
     * The login token and user id are read in init. hasAuth is false when either of them is empty.
     */
    private String authToken;
    private String authUserId;
    private boolean hasAuth;
    /**
     * The profile being shown. It is never null once init succeeds, because init fails without it
     * or without an id.
     */
    private UserModel userModel;

    private GestureDetector gestureDetector;
    private String fromSource;

    /**
     * These are the item counts last reported by each fragment through OnVideoLoadComplete. They
     * stay 0 until the first report arrives.
     */
    private int worksCount;
    private int likesCount;

    @Override
    public boolean initView() {
        super.initView();
        gestureDetector = new GestureDetector(this, this);
        // hasAuth is tested first, so equals is never called on an empty or missing authUserId.
        // The profile counts as one's own only when the logged-in id equals the profile id.
        if (hasAuth && authUserId.equals(userModel.getId())) {
            isSelf = true;
            // The password row appears only on one's own page and only when the login type equals
            // 19.
            if (UserUtils.getLoginType() == 19) {
                user_pwd.setVisibility(View.VISIBLE);
            } else {
                user_pwd.setVisibility(View.GONE);
            }
        } else {
            isSelf = false;
            user_pwd.setVisibility(View.GONE);
        }
        // Parks the pinned name bar far above the visible area until the first scroll event
        // computes its real position.
        tag_bar_name.setTranslationY(-1000);
        sl_root.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The offset is measured once the layout exists: the name bar's parent bottom
                // minus the bar's top. For example, a parent bottom of 200 and a bar top of 80
                // give 120.
                if (tagBarOffset == 0) {
                    tagBarOffset = ((View) tag_bar_name.getParent()).getBottom() - tag_bar_name.getTop();
                    pinnedOffset = tagNameTop + tagBarOffset;
                }
                // The header name's top is measured the same way. pinnedOffset is recomputed to
                // include the bar height: a top of 300, an offset of 120 and a height of 50 give
                // 470.
                if (tagNameTop == 0) {
                    tagNameTop = tag_name.getTop();
                    pinnedOffset = tagNameTop + tagBarOffset + tag_bar_name.getHeight();
                }

                tag_bar_name.setVisibility(View.VISIBLE);
                // The translation shrinks as the header scrolls and stops at 0, where the bar
                // stays pinned. With pinnedOffset 470, currentY 100 gives 370 and currentY 500
                // gives 0.
                tag_bar_name.setTranslationY(Math.max(0, pinnedOffset - currentY));
                // The top bar fades in with the scroll position: currentY 150 out of maxY 300
                // gives alpha 0.5.
                user_bar.setAlpha(currentY * 1.0f / maxY);

                // The bar takes clicks only when the header is fully collapsed, so a faded bar
                // does not swallow taps.
                if(currentY == maxY){
                    user_bar.setClickable(true);
                }else{
                    user_bar.setClickable(false);
                }
            }
        });

        CommonFragmentPagerAdapter commonFragementPagerAdapter = new CommonFragmentPagerAdapter(
                getSupportFragmentManager());
        // The fragments must exist before the adapter is attached, because getItem returns them
        // straight from the array.
        fragments[0] = new WorksFragment();
        fragments[1] = new LikeFragment();
        vp_scroll.setAdapter(commonFragementPagerAdapter);
        vp_scroll.addOnPageChangeListener(this);
        // The initial page does not fire onPageSelected, so page 0's list is set as the scroll
        // container by hand here.
        sl_root.getHelper().setCurrentScrollableContainer(fragments[0]);

        ly_page1.setOnClickListener(this);
        ly_page2.setOnClickListener(this);

        // Page 0 starts highlighted and page 1 dimmed. onPageSelected swaps these same color pairs
        // when the page changes.
        tv_videos.setTextColor(Color.parseColor("#FFFFA600"));
        tv_page11.setTextColor(Color.parseColor("#FFFFA600"));
        tv_likes.setTextColor(Color.parseColor("#FF333333"));
        tv_page22.setTextColor(Color.parseColor("#FF333333"));

        ly_page1.setSelected(true);
        ly_page2.setSelected(false);

        // This activity is the refresh handler: checkCanDoRefresh decides whether a pull may
        // begin, and onRefreshBegin reloads the data.
        pfl_root.setEnabledNextPtrAtOnce(true);
        pfl_root.setLastUpdateTimeRelateObject(this);
        pfl_root.setPtrHandler(this);
        pfl_root.setKeepHeaderWhenRefresh(true);
        // The avatar loads only when the model has a head URL; otherwise the image view is left as
        // it is.
        if (!TextUtils.isEmpty(userModel.getHeadUrl())) {
            loadHeadImage();
        }
        // Fills the header from the intent's model so the page is not blank before the server
        // replies.
        refreshProfileViews();
        return true;
    }

    private void loadHeadImage() {
        // Uses UserUtils.setHeadImage for one's own avatar and the Glide helper with the HEAD
        // image type for anyone else.
        if (isSelf) {
            UserUtils.setHeadImage(this, userModel.getHeadUrl(), user_head);
        } else {
            SimpleGlideModule.setImage(this, userModel.getHeadUrl(), user_head,
                    SimpleGlideModule.IMAGETYPE.HEAD, -1);
        }
    }

    /**
     * Rewrites every header view from userModel. It runs from initView and again after each
     * profile load, and ends by redrawing the sex, age, signature and follow views.
     */
    private void refreshProfileViews() {
        if (!TextUtils.isEmpty(userModel.getNickName())) {
            tag_name.setText(userModel.getNickName());
            tag_bar_name.setText(userModel.getNickName());
        } else {
            // A blank nickname is replaced in the model too, so later reads and the edit screen
            // see the fallback label.
            if (unknownLabel == null) {
                unknownLabel = getString(R.string.user_unknown);
            }
            userModel.setNickName(unknownLabel);
            tag_name.setText(unknownLabel);
            tag_bar_name.setText(unknownLabel);
        }
        // Concatenating with the empty string turns each count into text; calling setText with a
        // raw int would be read as a resource id instead.
        tv_fans.setText("" + userModel.getFans());
        tv_follwing.setText("" + userModel.getFollows());

        String city = userModel.getCity();
        // A blank city shows the fallback label but, unlike the nickname, is not written back to
        // the model.
        if (StringUtils.isBlank(city)) {
            if (unknownLabel == null) {
                unknownLabel = getString(R.string.user_unknown);
            }
            city = unknownLabel;
        }
        user_city.setText(city);

        tv_videos.setText("" + userModel.getWorkses());
        tv_likes.setText("" + userModel.getLikes());

        // The general badge is the default. "ZERO" and any unrecognized level keep it; "ONE",
        // "TWO" and "THREE" pick the bronze, silver and gold images.
        int user_weight_img = R.mipmap.rec_user_general;

        // 会员等级
        if ("ZERO".equals(userModel.getLevel())) {
        } else {
            if ("ONE".equals(userModel.getLevel())) {
                user_weight_img = R.mipmap.rec_user_bronze_v1;
            } else {
                if ("TWO".equals(userModel.getLevel())) {
                    user_weight_img = R.mipmap.rec_user_silver_v2;
                } else {
                    if ("THREE".equals(userModel.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_gold_v3;
                    }
                }
            }
        }

        mUserWeightImg.setBackgroundResource(user_weight_img);
        updateSexAgeSignature(userModel.isGender(), userModel.getBirthday(), userModel.getSignature());
        updateFollowButton();
    }

    @OnClick(R.id.back)
    void onback(View view) {
        doBack(view);
    }

    @OnClick(R.id.video_record)
    protected void onVideoRecord() {
        openActivity(TXCameraActivity.class);
    }

    @OnClick(R.id.user_follow)
    void user_follow(View view) {
        // The click is ignored when following is not allowed or the button is hidden (status -1).
        if (isFollowInvalid || userModel.getAttentionStatus() == -1) {
            return;
        }

        // The button flips at once, before the request, while the model keeps its old status until
        // the reply. For example, with status 0 the button reads "following" right away; a 200
        // reply sets the model to 1, while a failure redraws "follow" from the still-unchanged
        // model after 500 ms.
        if (userModel.getAttentionStatus() == 1) {
            user_follow.setSelected(false);
            user_follow_txt.setText(R.string.follow);
            user_head_check.setVisibility(View.INVISIBLE);
        } else if (userModel.getAttentionStatus() == 0) {
            user_follow.setSelected(true);
            user_follow_txt.setText(R.string.following);
            user_head_check.setVisibility(View.VISIBLE);
        }
        String token = UserUtils.getAppToken();
        // Request code 26 routes the reply to the 26 case in doItInUIThread.
        doRequest(ApiParams.attentionUserUrl,
                ApiParams.attentionUserParam(token, authToken, authUserId, userModel.getId()),
                26, true);
    }

    /**
     * Runs before super.onCreate and uses only the intent and UserUtils; returning false makes
     * onCreate finish the activity. The JSON extra takes precedence over the serialized one, and a
     * model with a blank id fails the same way as having no model.
     */
    @Override
    public boolean init() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return false;
        }
        Bundle data = getIntent().getExtras();
        if (data.containsKey("userModel_json")) {
            String userModel_json = data.getString("userModel_json");
            if (!StringUtils.isBlank(userModel_json)) {
                userModel = ResponseJsonParser.instance().readJsonUserModel(userModel_json);
            }
        } else if (data.containsKey("userModel")) {
            userModel = (UserModel) getIntent().getExtras().getSerializable("userModel");
        }

        if (userModel == null || StringUtils.isBlank(userModel.getId())) {
            return false;
        }

        // The "bfrom" extra defaults to an empty string, and the Firebase log is sent only when it
        // is non-blank.
        fromSource = getIntent().getExtras().getString("bfrom","");

        if(userModel != null && !StringUtils.isBlank(fromSource)){
            FirebaseLogger.firebase(this,fromSource,userModel);
        }

        authToken = UserUtils.getAuthToken();
        authUserId = UserUtils.getAuthUserId();

        hasAuth = true;

        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(authUserId)) {
            hasAuth = false;
        }

        // Following is invalid when logged out or on one's own profile, and valid only for a
        // logged-in user viewing someone else.
        if (!hasAuth) {
            isFollowInvalid = true;
        } else {
            if (authUserId.equals(userModel.getId())) {
                isFollowInvalid = true;
            } else {
                isFollowInvalid = false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init runs first, but super.onCreate is still called when it fails, because an activity
        // must complete onCreate even when it finishes immediately.
        boolean initSuccess = init();
        super.onCreate(savedInstanceState);
        if (!initSuccess) {
            finish();
        } else {
            // The flag is written by onSaveInstanceState. UserUtils.removeFragments therefore runs
            // only on a recreated activity, and always before the layout is inflated.
            if ((savedInstanceState != null && savedInstanceState.getBoolean("isActivityDestroy", false))) {
                UserUtils.removeFragments(this);
            }
            setContentView(R.layout.activity_user);
            // Registers for events only after views are bound, because the handlers write to those
            // views; onDestroy unregisters.
            EventBus.getDefault().register(this);
            requestPersonalPage();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every call to setContentView leads through onViewChanged to ButterKnife binding and
        // initView, so views are ready as soon as the layout is set.
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isActivityDestroy", true);
    }

    @Override
    public String getProfileUserId() {
        return userModel.getId();
    }

    @Override
    public String getTagId() {
        return null;
    }

    @Override
    public String getMusicId() {
        return null;
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void applyImmersiveMode() {
        // The immersive top view's layout height and the navigation bar height are passed on; when
        // immersion is unavailable or the header is unbound, immersion is disabled for the bottom
        // view.
        if (DeviceUtils.canImmersive() && getImmersiveTopView() != null) {
            ViewGroup.LayoutParams lps = getImmersiveTopView().getLayoutParams();
            ImmersiveUtils.immersive(getWindow(), getImmersiveTopView(), lps.height,
                    getImmersiveBottomView(), ScreenUtils.getNavigationBarHeight(this), true);
        } else {
            ImmersiveUtils.disable(null, getImmersiveBottomView());
        }
    }

    private void requestPersonalPage() {
        // When offline, request code 22 is fed with a null result and the string "3". The base
        // class still sees the call, and case 22 skips parsing because the string is not "200".
        if (!hasNetWork()) {
            doItInUIThread(null, 22, "3");
        } else {
            String appToken = UserUtils.getAppToken();
            doRequest(ApiParams.personalPageUrl,
                    ApiParams.getPersonalPageParam(appToken, userModel.getId(), -1, authUserId),
                    22, true);
        }
    }

    @Override
    public boolean doItInUIThread(JSONObject result, int what, String str) {
        // The base class handles the reply first; this switch then turns the two request codes
        // into status changes.
        super.doItInUIThread(result, what, str);
        switch (what) {
            case 22:
                if ("200".equals(str)) {
                    UserModel newUserModel = ResponseJsonParser.instance().readJsonUserModel(result);
                    onStatusChange(STATUS_USER_DATA_LOADED, newUserModel);
                }
                break;
            case 26:
                if ("200".equals(str)) {
                    // A successful follow reply is ignored if following has meanwhile become
                    // invalid.
                    if (!isFollowInvalid) {
                        onStatusChange(STATUS_ATTENTION_CHANGED);
                    }
                } else {
                    onStatusChange(STATUS_ATTENTION_RETRY);
                }
                break;
        }
        return true;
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

    @Override
    public void onPageSelected(int position) {
        // Switches the scroll container to the chosen page's list. When that list is empty, it
        // passes true to the intercept request and scrolls the header back to the top. For
        // example, selecting likes with likesCount 0 resets the header to y 0.
        UserFragment fragment = fragments[position];
        sl_root.getHelper().setCurrentScrollableContainer(fragment);
        if (position == 1) {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(likesCount == 0);
            if (likesCount == 0) {
                sl_root.scrollTo(0, 0);
            }
            tv_videos.setTextColor(Color.parseColor("#FF333333"));
            tv_page11.setTextColor(Color.parseColor("#FF333333"));
            tv_likes.setTextColor(Color.parseColor("#FFFFA600"));
            tv_page22.setTextColor(Color.parseColor("#FFFFA600"));
            ly_page2.setSelected(true);
            ly_page1.setSelected(false);
        } else {
            if (position == 0) {
                sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(worksCount == 0);
                if (worksCount == 0) {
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
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // The two tab layouts move the pager; onPageSelected then applies the colors and
        // selection.
        switch (v.getId()) {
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

    @Override
    public boolean onDown(MotionEvent ev) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent ev) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent ev, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {

    }

    @Override
    public boolean onFling(MotionEvent ev, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Because the listener never claims an event, touches reach super.dispatchTouchEvent. The
        // null check covers touches that arrive before initView creates the detector.
        return gestureDetector != null && gestureDetector.onTouchEvent(event) ? true : super.dispatchTouchEvent(event);
    }

    public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

        public CommonFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int postion) {
            // A position outside the two-page array yields null.
            return getCount() > postion ? fragments[postion] : null;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    @OnClick(R.id.user_head)
    void user_head() {
        // Only one's own profile opens EditUserActivity, carrying the model with request code 0.
        // Tapping the name, signature, sex or city does the same, and on other profiles all of
        // these taps do nothing.
        if (isSelf) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userModel", userModel);
            openActivity(EditUserActivity.class, bundle, 0);
        }
    }

    @OnClick(R.id.tv_name)
    void tv_name() {
        if (isSelf) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userModel", userModel);
            openActivity(EditUserActivity.class, bundle, 0);
        }
    }

    @OnClick(R.id.user_signature)
    void user_signature() {
        if (isSelf) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userModel", userModel);
            openActivity(EditUserActivity.class, bundle, 0);
        }
    }

    @OnClick(R.id.user_sex)
    void user_sex() {
        if (isSelf) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userModel", userModel);
            openActivity(EditUserActivity.class, bundle, 0);
        }
    }

    @OnClick(R.id.user_city)
    void user_city() {
        if (isSelf) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userModel", userModel);
            openActivity(EditUserActivity.class, bundle, 0);
        }
    }

    @OnClick(R.id.user_share)
    void share_to() {
        // The share callback is registered before shareTo, so the download option uses this page's
        // URL, prefixed by the share tip text, and the profile's head image.
        final String shareUrl = ApiParams.getShareUrl(userModel.getId(), "", "");
        ShareHelper.setShareCallbackListener(new ShareHelper.ShareCallbackListener() {
            @Override
            public void onShareDownload() {
                String urlShare = getString(R.string.homepage_share_url_tips) + shareUrl;
                UserUtils.download4Share(UserActivity.this, urlShare, userModel.getHeadUrl());
            }
        });
        ShareHelper.shareTo(this, shareUrl, "", userModel.getHeadUrl());
    }

    @OnClick(R.id.tv_fans_layout)
    void tv_fans_layout() {
        // One's own fans list opens without a query id. Another user's list opens only when the
        // settings exist and allow anyone to view fans; otherwise the tap does nothing.
        if (isSelf) {
            openActivity(FansActivity.class);
        } else {
            if (userModel.getSettings() != null && userModel.getSettings().isAnyoneCanViewFans()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("queryId", userModel.getId());
                openActivity(FansActivity.class, bundle, 0);
            }
        }
    }

    @OnClick(R.id.tv_follwing_layout)
    void tv_follwing_layout() {
        // Follows the same rule as the fans list, checked against isAnyoneCanViewFollow.
        if (isSelf) {
            openActivity(FollowsActivity.class);
        } else {
            if (userModel.getSettings() != null && userModel.getSettings().isAnyoneCanViewFollow()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("queryId", userModel.getId());
                openActivity(FollowsActivity.class, bundle, 0);
            }
        }
    }

    @OnClick(R.id.user_pwd)
    void user_pwd() {
        // The password screen is reachable only from one's own profile.
        if (isSelf) {
            openActivity(UpdatePwdActivity.class);
        }
    }

    @OnClick(R.id.user_weight_img)
    void user_weight_img() {
        // Opens the VIP help screen for any profile, passing the model along.
        Bundle bundle = new Bundle();
        bundle.putSerializable("userModel", userModel);
        openActivity(VIPHelpActivity.class, bundle, 0);
    }

    @Override
    public void OnVideoLoadComplete(boolean isWorks, int size) {
        if(isWorks){
            worksCount = size;
        }else{
            likesCount = size;
        }

        if(vp_scroll.getCurrentItem() == 0) {
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(worksCount == 0);
        }else{
            sl_root.requestScrollableLayoutDisallowInterceptTouchEvent(likesCount == 0);
        }

        // Only works reports touch the record button: it is visible when worksCount is 0 and
        // hidden otherwise.
        if (isWorks) {
            if (worksCount == 0) {
                video_record.setVisibility(View.VISIBLE);
            } else {
                video_record.setVisibility(View.GONE);
            }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowChange(AttentionEvent event) {
        // When the profile is the followed user, its fans count changes; when it is the follower,
        // its follows count changes. method 1 adds one and any other value subtracts one.
        if (event.attentionedUserId.equals(userModel.getId())) {
            if (event.method == 1) {
                KLog.v("devuser", userModel.getNickName() + "的粉丝+1");
                userModel.setFans(userModel.getFans() + 1);
            } else {
                KLog.v("devuser", userModel.getNickName() + "的粉丝-1");
                userModel.setFans(userModel.getFans() - 1);
            }
            tv_fans.setText("" + userModel.getFans());
        } else if (event.attentionUserId.equals(userModel.getId())) {
            if (event.method == 1) {
                KLog.v("devuser", userModel.getNickName() + "的关注+1");
                userModel.setFollows(userModel.getFollows() + 1);
            } else {
                KLog.v("devuser", userModel.getNickName() + "的关注-1");
                userModel.setFollows(userModel.getFollows() - 1);
            }
            tv_follwing.setText("" + userModel.getFollows());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowStatusChanged(AttentionStatusEvent event) {
        if (userModel.getId().equals(event.userId)) {
            // The button is redrawn only when the status actually differs, so a matching status
            // from this page's own post causes no change.
            if (userModel.getAttentionStatus() != event.attentionStatus) {
                userModel.setAttentionStatus(event.attentionStatus);
                updateFollowButton();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHeadChanged(WebLinkEvent event) {
        // Only one's own page reacts. A local URI takes precedence over the URL, and errors are
        // logged rather than thrown.
        if (isSelf) {
            try {
                if (event.uri != null) {
                    KLog.v("devuser", "我的本地头像更新:" + event.uri);
                    // Clearing the image first resets the view's stored URI, so setImageURI
                    // reloads even when the new URI equals the old one.
                    user_head.setImageBitmap(null);
                    user_head.setImageURI(event.uri);
                } else {
                    UserUtils.setHeadImage(this, event.url, user_head);
                }
            } catch (Exception e) {
                KLog.e(e);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNickNameChanged(NickNameEvent event) {
        // Only the displayed text changes, not the model; a blank name shows the "me" label.
        if (isSelf) {
            String nickName = event.nickName;
            if (StringUtils.isBlank(nickName)) {
                nickName = getString(R.string.user_me);
            }
            tag_name.setText(nickName);
            tag_bar_name.setText(nickName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAgeGenderSignatureChanged(UserProfileEvent event) {
        if (isSelf) {
            // The profile edit is applied straight to the views, and only on one's own page.
            updateSexAgeSignature(event.gender, event.birthday, event.signature);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocateChanged(CityEvent event) {
        if (isSelf) {
            // Shows the new city text as given, without the blank fallback that
            // refreshProfileViews applies.
            user_city.setText(event.city);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserDataChanged(UserEvent event) {
        // This activity also posts UserEvent itself, so its own posts reach this handler as well;
        // only one's own page merges the data, using the true flag.
        if (isSelf) {
            userModel.sync(event.user, true);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull can start only when the scrollable layout allows it and the content is at its
        // top.
        if (sl_root.isCanPullToRefresh()) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        } else {
            return false;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout arg0) {
        // Refreshes the current page's list and reloads the profile. The bounds check guards the
        // index used with the array.
        if (fragments.length > vp_scroll.getCurrentItem()) {
            fragments[vp_scroll.getCurrentItem()].pullToRefresh();
            requestPersonalPage();
        }
    }

    @Override
    public void refreshComplete() {
        // pfl_root is null until binding, so a completion signal that arrives earlier is ignored.
        if (pfl_root != null) {
            pfl_root.refreshComplete();
        }
    }

    private void updateSexAgeSignature(boolean isGender, long birthday, String signature) {
        Drawable drawable = null;
        int user_sex_bg_id = 0;
        int user_sex_color_id = 0;

        // A true gender flag picks the male icon, background and text color; false picks the
        // female set.
        if (isGender) {
            drawable = getResources().getDrawable(R.mipmap.user_sex_male);
            user_sex_bg_id = R.drawable.user_sex_male_bg;
            user_sex_color_id = R.color.user_sex_male_txt_color;
        } else {
            drawable = getResources().getDrawable(R.mipmap.user_sex_female);
            user_sex_bg_id = R.drawable.user_sex_female_bg;
            user_sex_color_id = R.color.user_sex_female_txt_color;
        }

        long age = DateUtils.getAgeFromBirthTime(birthday);
        // The label shows the age computed from the birth time, not the gender.
        user_sex.setText("" + age);

        // Bounds are set by hand because setCompoundDrawables draws each drawable at its existing
        // bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        user_sex.setCompoundDrawables(drawable, null, null, null);

        user_sex.setBackgroundResource(user_sex_bg_id);
        user_sex.setTextColor(getResources().getColor(user_sex_color_id));

        user_signature.setText(signature);

        // On other users' pages the signature loses any compound drawables it has.
        if (!isSelf) {
            user_signature.setCompoundDrawables(null, null, null, null);
        }
    }

    private void updateFollowButton() {
        // One's own page always gets status -1, which hides the button. Status 1 shows "following"
        // with the check mark, 0 shows "follow", and any other value hides both.
        if (isSelf) {
            userModel.setAttentionStatus(-1);
        }
        if (userModel.getAttentionStatus() == 1) {
            user_follow.setVisibility(View.VISIBLE);
            user_follow.setSelected(true);
            user_follow_txt.setText(R.string.following);
            user_head_check.setVisibility(View.VISIBLE);
        } else if (userModel.getAttentionStatus() == 0) {
            user_follow.setVisibility(View.VISIBLE);
            user_follow.setSelected(false);
            user_follow_txt.setText(R.string.follow);
            user_head_check.setVisibility(View.INVISIBLE);
        } else {
            user_head_check.setVisibility(View.INVISIBLE);
            user_follow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStatusChange(int status, final Object obj) {
        // The progress dialog is dismissed on every status before the base class and this switch
        // handle it.
        dismissProgressDialog();
        super.onStatusChange(status, obj);
        switch (status) {
            case STATUS_USER_DATA_LOADED:
                UserModel newUserModel = (UserModel) obj;
                if (newUserModel != null) {
                    KLog.v("devuser", "获取个人数据成功:" + newUserModel);
                    KLog.v("devuser", "isFollowInvalid=" + isFollowInvalid);
                    // While following is invalid the new model gets -1. Otherwise the server's
                    // flag maps to 1 or 0, and a change from the old status is announced before
                    // the sync.
                    if (isFollowInvalid) {
                        newUserModel.setAttentionStatus(-1);
                    } else {
                        int oldAttentionStatus = userModel.getAttentionStatus();
                        if (newUserModel.isIsAttention()) {
                            newUserModel.setAttentionStatus(1);
                        } else {
                            newUserModel.setAttentionStatus(0);
                        }
                        if (oldAttentionStatus != newUserModel.getAttentionStatus()) {
                            KLog.v("devuser","同步关注状态通知："+newUserModel.getAttentionStatus());
                            notifyAttentionChanged(userModel.getId(), newUserModel.getAttentionStatus());
                        }
                    }
                    // Own data syncs with the true flag, other users' data without it. The change
                    // checks below rely on the sync having run.
                    if (isSelf) {
                        userModel.sync(newUserModel, true);
                    } else {
                        userModel.sync(newUserModel);
                    }
                    // On one's own page, a changed head or nickname is saved through UserUtils and
                    // announced to other screens, and the view settings are stored. On other pages
                    // a changed head is simply reloaded.
                    if (isSelf) {
                        if (userModel.isHeadChanged()) {
                            UserUtils.updateHeadUrl(userModel.getHeadUrl());
                            EventBus.getDefault().post(new WebLinkEvent(null,userModel.getHeadUrl()));
                        }

                        if (userModel.isNickNameChanged()) {
                            UserUtils.updateNickName(userModel.getNickName());
                            EventBus.getDefault().post(new NickNameEvent(userModel.getNickName()));
                        }

                        if (userModel.getSettings() != null) {
                            UserUtils.setAllowFansStatus(userModel.getSettings().isAnyoneCanViewFans());
                            UserUtils.setAllowFollowStatus(userModel.getSettings().isAnyoneCanViewFollow());
                        }

                    } else {
                        if (userModel.isHeadChanged()) {
                            loadHeadImage();
                        }
                    }

                    refreshProfileViews();
                    // Reaches every subscriber, including this page's own UserEvent handler.
                    EventBus.getDefault().post(new UserEvent(newUserModel));
                }
                break;
            case STATUS_ATTENTION_CHANGED:
                int method = -1;
                // The status toggles: 0 becomes 1 and posts method 1, 1 becomes 0 and posts method
                // 2. A status of -1 stops here, with no redraw and no events.
                if (userModel.getAttentionStatus() == 0) {
                    userModel.setAttentionStatus(1);
                    method = 1;
                    ToastUtils.showMessage(this, R.string.user_attention_yes);
                } else if (userModel.getAttentionStatus() == 1) {
                    userModel.setAttentionStatus(0);
                    method = 2;
                    ToastUtils.showMessage(this, R.string.user_attention_no);
                } else {
                    return;
                }
                updateFollowButton();
                if (method != -1) {
                    EventBus.getDefault().post(new AttentionEvent(authUserId, userModel.getId(), method));
                }

                KLog.v("devuser","关注状态发生变化通知："+userModel.getAttentionStatus());
                notifyAttentionChanged(userModel.getId(), userModel.getAttentionStatus());
                EventBus.getDefault().post(new UserEvent(userModel));
                break;
            case STATUS_ATTENTION_RETRY:
                // After a failed follow request, the button is redrawn from the unchanged model
                // 500 ms later, undoing the optimistic flip made in user_follow.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFollowButton();
                    }
                }, 500);
                break;
        }
    }

    private void notifyAttentionChanged(String authId, int attentionStatus) {
        // The status event is posted only when a user is logged in and the given id is not the
        // logged-in user's own.
        String authUserId = UserUtils.getAuthUserId();
        if (!StringUtils.isBlank(authUserId) && !authUserId.equals(authId)) {
            EventBus.getDefault().post(new AttentionStatusEvent(authId, attentionStatus));
        }
    }

    @Override
    public void onScrolled(int distance) {

    }

    @Override
    public String getType() {
        // This page reports the type string "NOTIFY_USER_PAGE".
        return "NOTIFY_USER_PAGE";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkDeleted(AuthUserWorkEvent event) {
        // A deletion counts only on one's own page and only for one's own works. The count drops
        // by one and the event is forwarded to both fragments.
        if (isSelf && event.authUserId.equals(userModel.getId())) {
            userModel.setWorkses(userModel.getWorkses() - 1);
            tv_videos.setText("" + userModel.getWorkses());

            for (UserFragment fragement : fragments) {
                fragement.onEventWorkDeleted(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLikeChanged(WorkLikeEvent event) {
        // On one's own page the likes count rises or falls with the event, and the event is
        // forwarded to both fragments.
        if (isSelf) {
            if (event.liked) {
                userModel.setLikes(userModel.getLikes() + 1);
            } else {
                userModel.setLikes(userModel.getLikes() - 1);
            }
            tv_likes.setText("" + userModel.getLikes());

            for (UserFragment fragement : fragments) {
                fragement.onEventLikeChanged(event);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWorkCommentCountChanged(WorkCommentCountEvent event) {
        // Comment counts are forwarded to both fragments whichever profile is shown.
        for (UserFragment fragement : fragments) {
            fragement.onEventWorkCommentCountChanged(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume pairs with MobclickAgent.onPause in onPause to bound this page's Umeng
        // analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
