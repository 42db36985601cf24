/*
 * Shows a paged list of followed users, fetched with the stored tokens and an optional "queryId"
 * intent extra, and supports local search and a follow toggle on each row. Calling setContentView
 * binds the views and runs initView, which requests the first page of 50. Later pages are
 * requested when the list reaches its bottom, and each response passes through doItInUIThread into
 * onStatusChange. allUsers keeps every loaded user, while displayedUsers mirrors the adapter's
 * current rows (the full list or a search result), so list positions index into it. Follow changes
 * come from row buttons (request 26) and from EventBus events, and each one is written into the
 * shared UserModel objects before the adapter is refreshed.
 */
package com.telvibex.tmt.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.user.UserPage;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.ListViewInitializer;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowsActivity extends BaseActivity {

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;

    @Bind(R.id.follows_swipe_container)
    protected SwipeRefreshLayout swipeLayout;

    @Bind(R.id.follows_listview)
    protected SwipeListView mListView;

    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;

    @Bind(R.id.search_layout)
    protected View search_layout;

    @Bind(R.id.et_search)
    protected EditTextWithDel mSearchView;

    // progress
    @Bind(R.id.user_progress)
    protected AVLoadingIndicatorView user_progress;
    @Bind(R.id.loading_error)
    protected View loading_error;

    /**
     * The rows currently shown, kept in step with userAdapter so that a click position or a
     * scanned index i refers to the same user in both.
     */
    protected List<UserModel> displayedUsers;
    /**
     * Every user loaded so far across all pages; search filters this list, and a blank search
     * restores it.
     */
    protected List<UserModel> allUsers;
    private CommonAdapter<UserModel> userAdapter;

    /**
     * Codes passed to onStatusChange: the two list codes follow request 27, and the two follow
     * codes follow request 26.
     */
    private static final int STATUS_LIST_LOADED = 1001;
    private static final int STATUS_LIST_FAILED = 1002;
    private static final int STATUS_FOLLOW_CHANGED = 1003;
    private static final int STATUS_FOLLOW_FAILED = 1004;

    /**
     * The search task is queued under this name, and doTaskCallBackInUI uses the same name to
     * recognise its result.
     */
    private final String searchTaskName = "TASK_NAME_SEARCH";

    /**
     * Index of the last page that returned users, or -1 before any did. After the first page
     * succeeds it becomes 0, so the next bottom load asks for page 1.
     */
    public int pageIndex = -1;

    /**
     * The row tapped most recently, or -1 before any tap; it is checked first when a follow-status
     * event arrives.
     */
    private int selectedPosition = -1;

    @Override
    public boolean initView() {
        super.initView();
        bbclip_title.setText(R.string.user_follow_title);
        // Pull-to-refresh is turned off, so new data comes only from the first request and from
        // bottom loads.
        swipeLayout.setEnabled(false);

        ListViewInitializer.instance().initListView(mListView, this);

        setupAdapter(mListView);
        // The footer stays blank until a page reports the end of the list.
        mListView.setFooterNoMoreText("");

        // API请求获取关注用户列表
        final String appToken = UserUtils.getAppToken();
        final String authToken = UserUtils.getAuthToken();
        final String authUserId = UserUtils.getAuthUserId();

        String queryId = "";
        if(getIntent() != null )
        {
            if(!TextUtils.isEmpty(getIntent().getStringExtra("queryId")))
                queryId = getIntent().getStringExtra("queryId");
        }
        // queryId stays "" unless the intent carries a non-empty extra. It is copied into a final
        // variable so the bottom listener can capture it. The first page (index 0, size 50) is
        // requested right away under code 27.
        final String queryId2 = queryId;

        // 27: followed list request
        doRequest(ApiParams.followedListUrl, ApiParams.getFollowedListParam(appToken, authToken, authUserId, 50, 0,queryId2),
                27, true);

        // Each time the list reaches its bottom, page pageIndex+1 is requested, with pageIndex
        // read at that moment. For example, after two pages pageIndex is 1, so page 2 is asked
        // for. A page that returns no users leaves pageIndex unchanged, so the same page is asked
        // for again.
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest(ApiParams.followedListUrl, ApiParams.getFollowedListParam(appToken, authToken, authUserId, 50, pageIndex+1, queryId2),
                        27, true);
            }
        });

        initSearchListeners();
        // 初始化键盘处理
        if (main_rel_layout != null)
        {
            main_rel_layout.setOnClickListener(mainLayoutClickListener);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden as soon as the user starts dragging the list, so results
                // can be scrolled without it in the way.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    // 当滑动开始之际影藏键盘
                    KeyboardUtils.hideSoftInput(mSearchView, FollowsActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return true;
    }

    @Override
    public boolean doItInUIThread(JSONObject resultData, int requestCode, String requestCodeStr) {

        // The base class runs first. Its return value tells whether it already handled an
        // unsuccessful response; in that case no failure status is raised here.
        boolean consume = super.doItInUIThread(resultData, requestCode, requestCodeStr);

        switch (requestCode) {
            case 26: // follow / unfollow request
                // Only the string "200" counts as success. The parsed JSON is handed on so that
                // STATUS_FOLLOW_CHANGED can read its "userId".
                if ("200".equals(requestCodeStr)) {
                    JSONObject userModelJson = ResponseJsonParser.instance().readJsonData(resultData);
                    onStatusChange(STATUS_FOLLOW_CHANGED, userModelJson);
                }
                else if (!consume) {
                    onStatusChange(STATUS_FOLLOW_FAILED);
                }
                break;
            // Every list response, successful or not, ends with updateEmptyState, so the progress
            // indicator is hidden and the footer's loading state is closed.
            case 27: // followed list request
                if ("200".equals(requestCodeStr)) {
                    UserPage userPage = ResponseJsonParser.instance().readJsonUserPage(resultData);

                    // A response that parses to no page is treated like a failed request.
                    if (userPage != null) {
                        onStatusChange(STATUS_LIST_LOADED, userPage);
                    } else {
                        onStatusChange(STATUS_LIST_FAILED, requestCode);
                    }

                }
                else if (!consume)
                {
                    onStatusChange(STATUS_LIST_FAILED, requestCode);
                }

                // 检测空视图状态
                updateEmptyState();
                break;
            default:
                break;
        }
        // Always reports the response as handled, whatever the request code.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lists must exist before setContentView below, because that call runs initView
        // through onViewChanged, and initView's adapter and responses use them.
        initData(savedInstanceState);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow);

        // Registered once the layout is built and unregistered in onDestroy, so events reach this
        // screen only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Setting the layout also binds views and runs initView, so every call rebuilds the
        // adapter and issues a new first-page request.
        onViewChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        // A DismissEvent closes this screen.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowStatusChanged(AttentionStatusEvent event) {
        String id = event.userId;

        // Fast path: the last tapped row is checked first, because the event usually concerns the
        // user opened from this list. For example, if the user taps row 3 and changes the follow
        // state there, row 3 is updated without a scan.
        if (this.selectedPosition > -1 && id != null) {
            UserModel any = this.displayedUsers.get(this.selectedPosition);

            if (id.equals(any.getId())) {
                any.setAttentionStatus(event.attentionStatus);

                // update list view
                userAdapter.notifyDataSetChanged();

                return;
            }
        }

        // Otherwise the displayed rows are scanned, and only the first user with a matching id is
        // updated.
        for (UserModel any : this.displayedUsers) {
            if (event.userId.equals(any.getId())) {
                any.setAttentionStatus(event.attentionStatus);

                // update list view
                userAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    @Override
    public void onViewChanged() {
        // Views are bound first, because applyImmersiveMode's view getters and initView both read
        // the bound fields.
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    private void initData(Bundle savedInstanceState) {
        displayedUsers = new ArrayList<UserModel>();
        allUsers = new ArrayList<UserModel>();

    }

    private void appendUsers(List<UserModel> users) {
        KLog.d(users.size());

        // Each page is appended to all three collections, keeping the adapter, the full list and
        // the displayed rows in step.
        userAdapter.addAll(users);
        allUsers.addAll(users);
        displayedUsers.addAll(users);
    }

    @OnItemClick(R.id.follows_listview)
    protected void onItemClick(int position) {
        this.selectedPosition = position;

        // position indexes displayedUsers, which is valid because that list mirrors the adapter's
        // rows.
        UserModel any = displayedUsers.get(position);
        UmengEvents.umeng(this, "My Follows", any);
        FirebaseLogger.firebase(this, "My Follows", any);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userModel", any);
        // The tapped user is passed as a Serializable under the key "userModel", with request code
        // 0.
        openActivity(UserActivity.class, bundle, 0);

    }

    private void setupAdapter(ListView usersListView) {
        // All row binding happens in convert; convertAtPosition is left empty.
        userAdapter = new CommonAdapter<UserModel>(this, R.layout.user_item) {
            @Override
            protected void convertAtPosition(ViewHolder viewHolder, UserModel any, int position) {
                // do nothing
            }

            @Override
            protected void convert(final ViewHolder helper, final UserModel user) {
                if (user == null)
                    return;

                // An empty nickname is written as "", so a reused row does not keep the previous
                // user's name.
                if (!TextUtils.isEmpty(user.getNickName()))
                    helper.setText(R.id.user_name, user.getNickName());
                else
                    helper.setText(R.id.user_name, "");
                helper.setText(R.id.user_video_count, user.getWorkses() + " posts");
                helper.setText(R.id.user_fans_count, user.getFans() + " fans");
                // 显示性别
                Drawable drawable = null;
                int bgRid = 0, txtColor = 0;
                // isGender true selects the male icon, background and text colour; false selects
                // the female set. The age text next to the icon comes from the birthday.
                if (user.isGender()) {
                    drawable = getResources().getDrawable(R.mipmap.user_sex_male);
                    bgRid = R.drawable.user_sex_male_bg;
                    txtColor = R.color.user_sex_male_txt_color;
                } else {
                    drawable = getResources().getDrawable(R.mipmap.user_sex_female);
                    bgRid = R.drawable.user_sex_female_bg;
                    txtColor = R.color.user_sex_female_txt_color;
                }
                // 显示年龄
                helper.setText(R.id.user_sex, "" + DateUtils.getAgeFromBirthTime(user.getBirthday()));
                // The signature view is hidden when the signature is empty and shown with the text
                // otherwise.
                if(TextUtils.isEmpty(user.getSignature())) {
                    helper.setVisible(R.id.user_signature, false);
                }else{
                    helper.setVisible(R.id.user_signature, true);
                    helper.setText(R.id.user_signature, user.getSignature());
                }

                helper.setTextColorRes(R.id.user_sex, txtColor);

                // The city is shown only when it is non-empty and differs from the localized
                // "unknown" string.
                if (!TextUtils.isEmpty(user.getCity())){
                    if(!getString(R.string.user_unknown).equals(user.getCity())) {
                        helper.setVisible(R.id.user_city, true);
                        helper.setText(R.id.user_city, user.getCity());
                    } else
                        helper.setVisible(R.id.user_city, false);
                }else{
                    helper.setVisible(R.id.user_city, false);
                }

                // The icon is given bounds equal to its minimum size before it is attached as a
                // compound drawable, because compound drawables set this way draw nothing without
                // bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                helper.setCompoundDrawables(R.id.user_sex, drawable, null, null, null);
                helper.setBackgroundRes(R.id.user_sex, bgRid);

                helper.setImageUrl(R.id.user_head, user.getHeadUrl(), R.drawable.default_round_head);

                helper.setVisible(R.id.user_follow, true); // show follow
                // set follow status
                if (user.getAttentionStatus() == -1) {
                    // A status of -1 means unset. It is derived once from isIsAttention and stored
                    // in the model, so later binds and STATUS_FOLLOW_CHANGED see 1 or 0; for
                    // example, isIsAttention true gives 1, the "following" text and a selected
                    // button.
                    if (user.isIsAttention())
                        user.setAttentionStatus(1);
                    else
                        user.setAttentionStatus(0);
                }

                // This value is captured for the click listener below. A status other than 0 or 1
                // counts as not followed and leaves the button text unchanged.
                final boolean isAttention;
                if (user.getAttentionStatus() == 1) {
                    isAttention = true;
                    helper.setText(R.id.user_follow_txt, getString(R.string.following));
                }
                else if (user.getAttentionStatus() == 0) {

                    isAttention = false;
                    helper.setText(R.id.user_follow_txt, getString(R.string.follow));
                }else{

                    isAttention = false;
                }
                helper.setViewSelected(R.id.user_follow, isAttention);
                helper.setOnClickListener(R.id.user_follow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button flips immediately, before the request. The model's status
                        // changes only when the reply reaches STATUS_FOLLOW_CHANGED.
                        helper.setViewSelected(R.id.user_follow, !isAttention);

                        if (isAttention) {
                            helper.setText(R.id.user_follow_txt, getString(R.string.follow));
                        } else {
                            helper.setText(R.id.user_follow_txt, getString(R.string.following));
                        }

                        // 关注|取消  用户关注 API
                        final String appToken = UserUtils.getAppToken();
                        final String authToken = UserUtils.getAuthToken();
                        final String authUserId = UserUtils.getAuthUserId();
                        // The same call, code 26, is sent for both follow and unfollow, carrying
                        // only the target id. The new state is worked out from the model when the
                        // reply arrives.
                        doRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(appToken, authToken, authUserId, user.getId()),
                                26, true);
                    }
                });

                // weight vip icon
                int user_weight_img = -1;
                // Levels ONE, TWO and THREE map to the bronze, silver and gold icons. ZERO or any
                // other value leaves -1, which hides the icon.
                if (!"ZERO".equals(user.getLevel())) {
                    if ("ONE".equals(user.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_bronze_v1;
                    } else if ("TWO".equals(user.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_silver_v2;
                    } else if ("THREE".equals(user.getLevel())) {
                        user_weight_img = R.mipmap.rec_user_gold_v3;
                    }
                }
                if (user_weight_img != -1) {
                    helper.setVisible(R.id.user_weight_img, true);
                    // The chosen mipmap is passed as the image resource for the level icon.
                    helper.setImageUrl(R.id.user_weight_img, "", user_weight_img);
                } else
                    helper.setVisible(R.id.user_weight_img, false);
            }
        };

        // The adapter is attached before any response can arrive, because appendUsers writes into
        // it.
        usersListView.setAdapter(userAdapter);
    }

    private void initSearchListeners() {
        mSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence keyword, int start, int before, int count) {

                // Non-blank text starts an asynchronous filter. Blank text restores the full list
                // at once, refilling both the adapter and displayedUsers from allUsers.
                if (!StringUtils.isBlank(keyword)) {
                    searchUsers(keyword.toString());
                } else {
                    // 显示所有用户
                    userAdapter.clearNonotify();
                    userAdapter.addAll(allUsers);
                    displayedUsers.clear();
                    displayedUsers.addAll(allUsers);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence string, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable string) {

            }
        });

        mSearchView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // The keyboard is hidden when Enter is released. Returning false lets the key
                // event continue to its normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    KeyboardUtils.hideSoftInput(mSearchView, FollowsActivity.this);
                }
                return false;
            }
        });
    }

    protected void searchUsers(final String word) {
        // Filtering runs as a task named searchTaskName, and its list comes back through
        // doTaskCallBackInUI.
        addTask(searchTaskName, new Callable<List<UserModel>>() {

            @Override
            public List<UserModel> call() throws Exception {

                List<UserModel> users = new ArrayList<UserModel>();

                for (UserModel user : allUsers) {
                    // A user matches when the nickname contains the word ignoring case, or the
                    // phone number contains it exactly. For example, "an" matches the nickname
                    // "Anna", and "555" matches the phone "0555123".
                    if ((!TextUtils.isEmpty(user.getNickName()) && user.getNickName().toLowerCase()
                            .indexOf(word.toLowerCase()) != -1) || (!TextUtils.isEmpty(user.getPhoneNo()) && user.getPhoneNo().indexOf(word)!=-1)) {
                        users.add(user);
                    }
                }

                // The result reflects allUsers as it was while the task ran; pages loaded
                // afterwards are not in it.
                return users;
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doTaskCallBackInUI(String taskName, Object result) {
        // Results from tasks with any other name are ignored here.
        if (searchTaskName.equals(taskName)) {
            List<UserModel> searchUsers = (List<UserModel>) result;
            // A null or empty result empties both the adapter and displayedUsers, so no rows are
            // shown.
            if (null != searchUsers && searchUsers.size() != 0) {
                displayedUsers.clear();
                userAdapter.clearNonotify();
                displayedUsers.addAll(searchUsers);

                userAdapter.addAll(searchUsers);
            } else {
                displayedUsers.clear();
                userAdapter.clear();
            }
        }
    }

    @Override
    public void onMainLayoutTouch() {
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }


    @Override
    public void onStatusChange(int status, Object object) {
        // The base class handles the status first, then this screen's own cases run.
        super.onStatusChange(status, object);
        switch (status) {
            case STATUS_LIST_LOADED: {

                boolean canLoadmore = true;
                UserPage userPage = (UserPage) object;
                // Either a last-page flag or an empty page stops further loading.
                if (userPage.isLast())
                    canLoadmore = false;
                // Only a page with users advances pageIndex and appends them.
                if (userPage != null && userPage.getContent() != null && userPage.getContent().size() > 0) {
                    pageIndex++;
                    appendUsers(userPage.getContent());
                }
                else
                    canLoadmore = false;
                if (!canLoadmore) {
                    // The footer switches to the "no more" text and bottom loading is turned off.
                    mListView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
                    mListView.setHasMore(false);
                }
                break;
            }
            case STATUS_LIST_FAILED: {
                // A failed list load is reported only with a toast; the rows already loaded stay.
                ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_fail);
                break;
            }
            case STATUS_FOLLOW_CHANGED: {
                // The reply supplies only the user id; the new state is flipped locally. A status
                // of 0 becomes 1 and posts 1, while 1 becomes 0 and posts 2. Any other value flips
                // nothing and posts no AttentionEvent, but the row still counts as found.
                JSONObject userModelJson = (JSONObject) object;

                if (userModelJson != null && userModelJson.containsKey("userId")) {
                    // 更新用户关注状态
                    String attentionUserID = userModelJson.getString("userId");

                    Integer position = -1;
                    if (attentionUserID != null) {
                        for (int i = 0; i < displayedUsers.size(); i ++) {
                            UserModel user = displayedUsers.get(i);
                            if (attentionUserID.equals(user.getId())) {
                                int attentionStatus = -1; // 1: followed; 2: unfollowed
                                if (user.getAttentionStatus() == 0) {
                                    user.setAttentionStatus(1);
                                    attentionStatus = 1;
                                    ToastUtils.showMessage(this, R.string.user_attention_yes);
                                } else if (user.getAttentionStatus() == 1) {
                                    user.setAttentionStatus(0);
                                    attentionStatus = 2;
                                    ToastUtils.showMessage(this, R.string.user_attention_no);
                                }
                                position = i;

                                if (attentionStatus != -1) {
                                    // The event carries the signed-in user's id, the target id and
                                    // 1 for followed or 2 for unfollowed; a UserEvent with the
                                    // updated model follows.
                                    EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(), attentionUserID, attentionStatus));
                                }
                                EventBus.getDefault().post(new UserEvent(user));
                                break;
                            }
                        }

                        if(position > -1) {
                            // 更新列表
                            userAdapter.notifyDataSetChanged(mListView, position);

                            return;
                        }
                    }
                }
                // Reached when the reply has no "userId" or no displayed row matches. This switch
                // has no case for STATUS_FOLLOW_FAILED, so only the base class acts on it.
                onStatusChange(STATUS_FOLLOW_FAILED);

            }
            break;
            default:
                break;
        }
    }

    // 更新空视图状态
    private void updateEmptyState() {
        // The progress indicator is hidden after every list response.
        user_progress.setVisibility(View.GONE);
        // The error view is shown when displayedUsers is empty at the time of the list reply and
        // hidden otherwise.
        if (displayedUsers.isEmpty()) {
            loading_error.setVisibility(View.VISIBLE);
        } else {
            loading_error.setVisibility(View.GONE);
        }
        // Ends the list's bottom-loading state so that another bottom reach can trigger the next
        // request.
        mListView.onBottomComplete();
    }
}
