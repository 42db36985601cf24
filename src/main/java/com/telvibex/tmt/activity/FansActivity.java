/*
 * Shows a paged list of users from the fans-list endpoint, for the id in the "queryId" intent
 * extra when one is given, and lets each row be followed or unfollowed. onCreate sets the layout,
 * which triggers onViewChanged to bind views and run initView. initView requests the first page
 * and asks for the next one when the list reaches its bottom. Responses reach doItInUIThread,
 * which routes them by request code to onStatusChange; there, pages are appended to both the
 * adapter and userList, and follow replies flip a user's status and post events.
 * AttentionStatusEvent updates change the same models.
 */
package com.telvibex.tmt.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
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
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.ListViewInitializer;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansActivity extends BaseActivity {

    /**
     * Status codes for onStatusChange; each one has its own case there.
     */
    private static final int STATUS_PAGE_LOADED = 1001;
    private static final int STATUS_LOAD_FAILED = 1002;
    private static final int STATUS_ATTENTION_RESULT = 1003;
    private static final int STATUS_REFRESH = 1004;

    @Bind(R.id.fans_swipe_container)
    protected SwipeRefreshLayout swipeLayout;
    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;
    @Bind(R.id.fans_listview)
    protected SwipeListView mListView;

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Bind(R.id.user_progress)
    protected AVLoadingIndicatorView user_progress;

    @Bind(R.id.loading_error)
    protected View loading_error;

    /**
     * Index of the last page appended. It starts at -1, so the first page (0) makes it 0, and the
     * bottom listener then asks for page 1.
     */
    private int pageIndex = -1;
    /**
     * Holds the same users as the adapter, in the same order, and is filled only through addUsers,
     * so click positions index into it.
     */
    protected List<UserModel> userList;
    /**
     * Position of the row last opened by onItemClick, or -1 before any click. A follow status
     * update checks this row first.
     */
    private int selectedPosition = -1;
    private CommonAdapter<UserModel> adapter;

    @Override
    public boolean initView() {
        super.initView();

        bbclip_title.setText(R.string.user_fans_title);
        // Pull-to-refresh is off. New data comes only from the first request and the bottom
        // listener.
        swipeLayout.setEnabled(false);
        ListViewInitializer.instance().initListView(mListView, this);
        setupAdapter(mListView);
        // The footer stays blank until onStatusChange finds there are no more pages and sets the
        // real message.
        mListView.setFooterNoMoreText("");
        final String appToken = UserUtils.getAppToken();
        final String authToken = UserUtils.getAuthToken();
        final String authUserId = UserUtils.getAuthUserId();
        // Stays empty when the intent or its extra is missing or empty. It is copied to the final
        // queryId so the bottom listener can reuse it.
        String _queryId = "";
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("queryId"))) {
            _queryId = getIntent().getStringExtra("queryId");
        }
        final String queryId = _queryId;
        // Page 0 is requested with request code 25, which doItInUIThread handles as a page
        // response.
        doRequest(ApiParams.fansListUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, 0, queryId), 25, true, true);
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the page after the last one appended. pageIndex only advances on a
                // non-empty page, so after a failed response the next trigger asks for the same
                // page again.
                doRequest(ApiParams.fansListUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, pageIndex + 1,queryId), 25, true, true);
            }
        });
        return true;
    }

    @Override
    public boolean doItInUIThread(JSONObject data, int requestCode, String code) {
        // The base class handles the response first. Its result decides whether a non-200 page
        // response still shows the failure toast here.
        boolean ret = super.doItInUIThread(data, requestCode, code);
        switch (requestCode) {
            case 25:
                // A 200 response that does not parse into a UserPage also counts as a failure.
                if ("200".equals(code)) {
                    UserPage userPage = ResponseJsonParser.instance().readJsonUserPage(data);
                    if (userPage != null) {
                        onStatusChange(STATUS_PAGE_LOADED, userPage);
                    } else {
                        onStatusChange(STATUS_LOAD_FAILED, requestCode);
                    }
                } else if (!ret) {
                    onStatusChange(STATUS_LOAD_FAILED, requestCode);
                }
                // Runs after every page response, whether it succeeded or failed. It hides the
                // spinner, sets the error view and ends the list's bottom-loading state.
                updateLoadingView();
                break;
            // Request code 26 is the follow request sent from a row's button. On a non-200 code
            // the list is redrawn after a delay, so the button shows the model's unchanged status
            // again.
            case 26:
                if ("200".equals(code)) {
                    JSONObject adaptive = ResponseJsonParser.instance().readJsonData(data);
                    onStatusChange(STATUS_ATTENTION_RESULT, adaptive);
                } else {
                    onStatusChange(STATUS_REFRESH);
                }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // userList is created before setContentView runs initView through onViewChanged, so it
        // exists before the first page can arrive.
        initUserList(savedInstanceState);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fans);
        // Registration is undone in onDestroy, so the finished activity stops receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change rebinds the views and runs initView again, which also requests page
        // 0 again.
        onViewChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        // Closes this screen when a DismissEvent is posted.
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowStatusChanged(AttentionStatusEvent event) {
        // Check the last opened user first, then search the whole list
        String id = event.userId;
        if (selectedPosition > -1 && id != null) {
            // selectedPosition is set only from a click on an existing row, and userList only
            // grows, so this index stays in range.
            UserModel userModel = userList.get(selectedPosition);
            if (id.equals(userModel.getId())) {
                userModel.setAttentionStatus(event.attentionStatus);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // If that check misses, a linear scan updates only the first model with the matching id.
        for (UserModel userModel : userList) {
            if (event.userId.equals(userModel.getId())) {
                userModel.setAttentionStatus(event.attentionStatus);
                adapter.notifyDataSetChanged();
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
        // Binding has to come before initView, which reads the bound fields.
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    private void initUserList(Bundle savedInstanceState) {
        userList = new ArrayList<>();
    }

    private void addUsers(List<UserModel> users) {
        // Adds the same users, in the same order, to the adapter and to userList, so row positions
        // match list indices.
        adapter.addAll(users);
        userList.addAll(users);
    }

    @OnItemClick(R.id.fans_listview)
    protected void onItemClick(int position) {
        this.selectedPosition = position;
        UserModel userModel = userList.get(position);
        // Logs the open to both analytics helpers, then opens UserActivity with the model as a
        // Serializable extra.
        UmengEvents.umeng(this, "My Fans", userModel);
        FirebaseLogger.firebase(this, "My Fans", userModel);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userModel", userModel);
        openActivity(UserActivity.class, bundle, 0);
    }

    private void setupAdapter(ListView usersListView) {
        // Row binder for user_item. Rows are filled only by the two-argument convert; the variant
        // with a position is empty.
        adapter = new CommonAdapter<UserModel>(this, R.layout.user_item) {
            @Override
            protected void convert(final ViewHolder helper, final UserModel item) {
                if (item != null) {
                    // An empty nickname sets an empty string instead of leaving the view's earlier
                    // text.
                    if (!TextUtils.isEmpty(item.getNickName()))
                        helper.setText(R.id.user_name, item.getNickName());
                    else
                        helper.setText(R.id.user_name, "");
                    helper.setText(R.id.user_video_count, item.getWorkses() + " posts");
                    helper.setText(R.id.user_fans_count, item.getFans() + " fans");
                    Drawable drawable;
                    final int drawableId;
                    final int textColorId;
                    // Gender picks three matching resources: the icon, the background of the
                    // user_sex view and its text colour. All three are applied below.
                    if (item.isGender()) {
                        drawable = getResources().getDrawable(R.mipmap.user_sex_male);
                        drawableId = R.drawable.user_sex_male_bg;
                        textColorId = R.color.user_sex_male_txt_color;
                    } else {
                        drawable = getResources().getDrawable(R.mipmap.user_sex_female);
                        drawableId = R.drawable.user_sex_female_bg;
                        textColorId = R.color.user_sex_female_txt_color;
                    }
                    // The user_sex view shows the age worked out from the birthday, with the
                    // gender icon set as a compound drawable on it.
                    helper.setText(R.id.user_sex, "" + DateUtils.getAgeFromBirthTime(item.getBirthday()));
                    if (TextUtils.isEmpty(item.getSignature())) {
                        helper.setVisible(R.id.user_signature, false);
                    } else {
                        helper.setVisible(R.id.user_signature, true);
                        helper.setText(R.id.user_signature, item.getSignature());
                    }
                    helper.setTextColorRes(R.id.user_sex, textColorId);
                    // The city is hidden when it is empty or equals the localized "unknown"
                    // string.
                    if (!TextUtils.isEmpty(item.getCity()) && !getString(R.string.user_unknown).equals(item.getCity())) {
                        helper.setVisible(R.id.user_city, true);
                        helper.setText(R.id.user_city, item.getCity());
                    } else {
                        helper.setVisible(R.id.user_city, false);
                    }
                    // A drawable used as a compound drawable needs its bounds set first; here they
                    // come from its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    helper.setCompoundDrawables(R.id.user_sex, drawable, null, null, null);
                    helper.setBackgroundRes(R.id.user_sex, drawableId);
                    helper.setImageUrl(R.id.user_head, item.getHeadUrl(), R.drawable.default_round_head);
                    helper.setVisible(R.id.user_follow, true);
                    // An unset status (-1) is derived from the server's attention flag
                    if (item.getAttentionStatus() == -1) {
                        if (item.isIsAttention()) {
                            item.setAttentionStatus(1);
                        } else {
                            item.setAttentionStatus(0);
                        }
                    }
                    // A status other than 0 or 1 leaves the text as it was and the button
                    // unselected.
                    boolean isAttention = false;
                    if (item.getAttentionStatus() == 1) {
                        isAttention = true;
                        helper.setText(R.id.user_follow_txt, getString(R.string.following));
                    } else if (item.getAttentionStatus() == 0) {
                        isAttention = false;
                        helper.setText(R.id.user_follow_txt, getString(R.string.follow));
                    }
                    helper.setViewSelected(R.id.user_follow, isAttention);
                    // The click handler keeps the status as it was drawn. The model itself changes
                    // only when the follow reply comes back in onStatusChange.
                    final boolean isAttention2 = isAttention;
                    helper.setOnClickListener(R.id.user_follow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggle the button right away, then send the follow request
                            helper.setViewSelected(R.id.user_follow, !isAttention2);
                            if (isAttention2) {
                                helper.setText(R.id.user_follow_txt, getString(R.string.follow));
                            } else {
                                helper.setText(R.id.user_follow_txt, getString(R.string.following));
                            }
                            String appToken = UserUtils.getAppToken();
                            String authToken = UserUtils.getAuthToken();
                            String userId = UserUtils.getAuthUserId();
                            // Request code 26 sends the reply to the follow branch of
                            // doItInUIThread. The button is already toggled, so a failed reply
                            // relies on the delayed refresh to restore it.
                            doRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(appToken, authToken, userId, item.getId()), 26, true);
                        }
                    });

                    int user_weight_img = -1;

                    // Levels ONE, TWO and THREE map to badge images. ZERO, any other value or null
                    // leaves -1, which hides the badge.
                    if (!"ZERO".equals(item.getLevel())) {
                        if ("ONE".equals(item.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_bronze_v1;
                        } else if ("TWO".equals(item.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_silver_v2;
                        } else if ("THREE".equals(item.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_gold_v3;
                        }
                    }

                    if (user_weight_img != -1) {
                        helper.setVisible(R.id.user_weight_img, true);
                        // An empty URL is passed along with the badge resource as the fallback
                        // image.
                        helper.setImageUrl(R.id.user_weight_img, "", user_weight_img);
                    } else {
                        helper.setVisible(R.id.user_weight_img, false);
                    }
                }
            }

            @Override
            protected void convert(ViewHolder helper, UserModel item, int position) {

            }
        };
        usersListView.setAdapter(adapter);
    }

    @Override
    public void onStatusChange(int status, Object object) {
        super.onStatusChange(status, object);
        switch (status) {
            case STATUS_PAGE_LOADED:
                // hasMore becomes false when the page says it is the last or has no users. For
                // example, a last page of 20 users is still appended and pageIndex still advances,
                // but the footer switches to the no-more text.
                boolean hasMore = true;
                UserPage userPage = (UserPage) object;
                if (userPage.isLast())
                    hasMore = false;
                if (userPage != null && userPage.getContent() != null && userPage.getContent().size() > 0) {
                    addUsers(userPage.getContent());
                    // pageIndex advances only when users were added.
                    pageIndex++;
                } else {
                    hasMore = false;
                }
                if (!hasMore) {
                    mListView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
                    mListView.setHasMore(false);
                }
                break;
            case STATUS_LOAD_FAILED:
                ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_fail);
                break;
            case STATUS_ATTENTION_RESULT:
                JSONObject adaptive = (JSONObject) object;
                // A reply without a userId can't be matched to a row, so the list is only redrawn
                // after the delay, which undoes the button's early toggle.
                if (adaptive == null || !adaptive.containsKey("userId")) {
                    onStatusChange(STATUS_REFRESH);
                    break;
                }
                String attentionUserID = adaptive.getString("userId");
                Integer datapos = -1;
                if (attentionUserID != null) {
                    int j = 0;
                    // Finds the first model with the returned id and flips its status: 0 to 1 is a
                    // follow (method 1) and 1 to 0 an unfollow (method 2). Any other status posts
                    // only the UserEvent.
                    for (int poslen = userList.size(); j < poslen; j++) {
                        UserModel userModel = userList.get(j);
                        if (attentionUserID.equals(userModel.getId())) {
                            int method = -1;
                            datapos = j;
                            if (userModel.getAttentionStatus() == 0) {
                                userModel.setAttentionStatus(1);
                                method = 1;
                                ToastUtils.showMessage(this, R.string.user_attention_yes);
                            } else if (userModel.getAttentionStatus() == 1) {
                                userModel.setAttentionStatus(0);
                                method = 2;
                                ToastUtils.showMessage(this, R.string.user_attention_no);
                            }
                            if (method != -1) {
                                // AttentionEvent carries the current user's id, the target id and
                                // the method code.
                                EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(), attentionUserID, method));
                            }
                            EventBus.getDefault().post(new UserEvent(userModel));
                            break;
                        }
                    }
                    if (datapos > -1) {
                        // When a row matched, only that position is redrawn and the delayed
                        // refresh is skipped. With no match, the code falls through to
                        // STATUS_REFRESH.
                        adapter.notifyDataSetChanged(mListView, datapos);
                        break;
                    }
                }
                onStatusChange(STATUS_REFRESH);
                break;
            case STATUS_REFRESH:
                // Redraws the whole list 500 ms later. The Handler is created on the calling
                // thread, which is the UI thread for calls coming from doItInUIThread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
                break;
        }
    }

    private void updateLoadingView() {
        user_progress.setVisibility(View.GONE);
        // The error view appears only while no user has been loaded. Once a page has been
        // appended, later failures leave the list visible.
        if (userList.isEmpty()) {
            loading_error.setVisibility(View.VISIBLE);
        } else {
            loading_error.setVisibility(View.GONE);
        }
        mListView.onBottomComplete();
    }

}
