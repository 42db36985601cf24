/*
 * Shows a paged list of users who follow the current user, with a follow toggle on each row.
 * onCreate sets the layout through the overridden setContentView, which binds views and runs
 * initView; initView builds the adapter and requests the first page with request code 71. Server
 * replies arrive in doItInUIThread, which turns them into status codes for onStatusChange. There a
 * loaded page is appended and currentPage advanced, while a follow reply (code 26) flips one row's
 * follow state. currentPage, clickedPosition and attentionRequesting carry state between a request
 * and its reply.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.NotifyBean.FansBean;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.MessageChangedEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.ListViewInitializer;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;
import com.tencent.rtmp.TXLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansNotifyActivity extends BaseActivity {

    /**
     * Private status codes, passed only from doItInUIThread to onStatusChange.
     */
    private static final int STATUS_LOAD_SUCCESS = 1001;
    private static final int STATUS_LOAD_FAILED = 1002;
    private static final int STATUS_ATTENTION_SUCCESS = 1003;
    private static final int STATUS_ATTENTION_FAILED = 1004;

    @Bind(R.id.fans_notify_swipe_container)
    protected SwipeRefreshLayout swipeLayout;
    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;
    @Bind(R.id.fans_notify_listview)
    protected SwipeListView mListView;
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;

    protected List<FansBean.FansBeanContent> fansList;
    private CommonAdapter<FansBean.FansBeanContent> fansAdapter;

    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Bind(R.id.loading_data_error_img)
    View moading_dataView;
    @Bind(R.id.user_progress)
    protected AVLoadingIndicatorView user_progress;
    @Bind(R.id.loading_error)
    protected View loading_error;
    /**
     * Starts at -1 so the first loaded page makes it 0; the bottom listener then asks for
     * currentPage + 1, i.e. page 1.
     */
    private int currentPage = -1;
    /**
     * Adapter index of the row whose follow button was pressed, read when the code 26 reply
     * arrives.
     */
    private int clickedPosition = 0;

    @Override
    public boolean initView() {
        super.initView();
        bbclip_title.setText(R.string.fan_title);
        swipeLayout.setEnabled(false);
        ListViewInitializer.instance().initListView(mListView, this);
        initAdapter(mListView);

        // Footer text stays blank until a page reports no more data.
        mListView.setFooterNoMoreText("");
        String appToken = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String authUserId = UserUtils.getAuthUserId();
        // request code 71: fans list
        doRequest(ApiParams.fansNotifyUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, 0, ""), 71, true, true);
        // Loads the next page when the list reaches its bottom, reusing the tokens read when
        // initView ran.
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest(ApiParams.fansNotifyUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, currentPage + 1, ""), 71, true, true);
            }
        });
        return true;
    }

    /**
     * Allows one follow request at a time: set on click, cleared when the code 26 reply arrives,
     * whether it succeeds or fails.
     */
    private boolean attentionRequesting = false;


    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        // When the base class returns true for a non-200 reply, this method raises no failure
        // status of its own, so no second toast appears.
        boolean consume = super.doItInUIThread(content, requestCode, responseCode);
        switch (requestCode) {
            case 71: {
                if ("200".equals(responseCode)) {
                    FansBean fansBean = ResponseJsonParser.instance().readJsonFansBean(content);
                    if (fansBean != null) {
                        onStatusChange(STATUS_LOAD_SUCCESS, fansBean);
                    } else {
                        // A 200 reply that fails to parse counts as a load failure; the request
                        // code passed along is not read by that branch.
                        onStatusChange(STATUS_LOAD_FAILED, requestCode);
                    }
                } else {
                    if (!consume) {
                        onStatusChange(STATUS_LOAD_FAILED, requestCode);
                    }
                }
                // Runs for success and failure, so the spinner is hidden and the bottom load ended
                // either way.
                updateLoadingState();
            }
            break;

            // request code 26: follow / unfollow a user
            case 26:
                // Cleared before the response check, so a failed or consumed reply still
                // re-enables the follow button.
                attentionRequesting = false;
                if ("200".equals(responseCode)) {
                    JSONObject data = ResponseJsonParser.instance().readJsonData(content);
                    onStatusChange(STATUS_ATTENTION_SUCCESS, data);

                } else {
                    if (!consume) {
                        onStatusChange(STATUS_ATTENTION_FAILED);
                    }
                }
                break;

        }
        // Reports every reply as handled, whatever the request code.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        initFansList(savedInstanceState);
        super.onCreate(savedInstanceState);

        // The override below calls onViewChanged, so view binding and initView (including the
        // first request) happen inside this call.
        setContentView(R.layout.activity_fans_notify);

        // Registered only after the views exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent dismissEvent) {
        finish();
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
        // Binding comes first because getImmersiveTopView, getImmersiveBottomView and initView all
        // use the bound fields, which are null before it.
        ButterKnife.bind(this);

        applyImmersiveMode();
        initView();
    }

    private void initFansList(Bundle savedInstanceState) {
        fansList = new ArrayList<>();
    }

    /**
     * Loaded rows go into the adapter's own data, which is what the count and item lookups read.
     */
    private void appendFansList(List<FansBean.FansBeanContent> list) {
        fansAdapter.addAll(list);
        fansAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.fans_notify_listview)
    protected void onItemClick(int pos) {
        FansBean.FansBeanContent fansBean = fansAdapter.getItem(pos);
        Bundle bundle = new Bundle();
        UserModel userModel = new UserModel();
        userModel.setId(fansBean.getId());
        bundle.putSerializable("userModel", userModel);
        // The user screen gets a UserModel holding only the follower's id, under the key
        // "userModel".
        openActivity(UserActivity.class, bundle, 0);
    }

    private void initAdapter(ListView usersListView) {
        fansAdapter = new CommonAdapter<FansBean.FansBeanContent>(this, R.layout.notify_fans_item) {
            @Override
            protected void convert(ViewHolder helper, final FansBean.FansBeanContent fansBean) {

                if (fansBean != null) {

                    // A null or empty nickname clears the name, so a recycled row never shows a
                    // previous user's name.
                    if (!TextUtils.isEmpty(fansBean.getNickName()))
                        helper.setText(R.id.user_name, fansBean.getNickName());
                    else
                        helper.setText(R.id.user_name, "");
                    helper.setText(R.id.time, DateUtils.getChatTimeStr(fansBean.getAttentionnDate()));
                    helper.setImageUrl(R.id.user_head, fansBean.getHeadUrl(), R.drawable.default_round_head);

                    TXLog.e("fans_debug","fansBean.isAttention() = "+fansBean.getIsAttention());
                    // The follow state decides both the label and the icon of the button.
                    if (fansBean.getIsAttention() == false) {
                        helper.setText(R.id.tv_follow, getString(R.string.follow));
                        helper.setImageResource(R.id.follow, R.mipmap.follow);
                    } else {
                        helper.setText(R.id.tv_follow, getString(R.string.fan_following));
                        helper.setImageResource(R.id.follow, R.mipmap.following);
                    }

                    // Set anew on every bind, so the click acts on the item currently shown in
                    // this row.
                    helper.setOnClickListener(R.id.follow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!attentionRequesting) {
                                attentionRequesting = true;
                                String appToken = UserUtils.getAppToken();
                                String authToken = UserUtils.getAuthToken();
                                String authUserId = UserUtils.getAuthUserId();
                                // The index is found by indexOf on the adapter data at click time,
                                // giving the first matching item.
                                clickedPosition = fansAdapter.getData().indexOf(fansBean);
                                doRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(appToken, authToken, authUserId, fansBean.getId()), 26, false, false);
                            }
                        }
                    });
                }
            }
        };
        usersListView.setAdapter(fansAdapter);
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        super.onStatusChange(status, userObject);
        switch (status) {
            case FansNotifyActivity.STATUS_LOAD_SUCCESS: {
                // A successful load clears the new-follower flag and posts a MessageChangedEvent.
                UserUtils.setNewAttentionMessage(false);
                EventBus.getDefault().post(new MessageChangedEvent(false, true));
                FansBean listFans = (FansBean) userObject;
                // isLast decides whether more pages exist; an empty page also ends paging. For
                // example, a non-empty page with isLast false advances currentPage and keeps
                // loading on, while an empty page shows the no-more footer.
                boolean canLoadMore = !listFans.isLast();
                TXLog.e("fans_debug","canLoadMore = "+canLoadMore);
                if (listFans == null || listFans.getContent().size() == 0) {
                    canLoadMore = false;
                } else {
                    // currentPage moves only when rows arrive, so the next bottom load asks for
                    // the page after the last non-empty one.
                    currentPage++;
                    appendFansList(listFans.getContent());
                }
                if (!canLoadMore) {
                    mListView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
                    mListView.setHasMore(false);
                }
                updateLoadingState();
            }
            break;
            case FansNotifyActivity.STATUS_LOAD_FAILED: {
                ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_fail);

            }
            break;
            case FansNotifyActivity.STATUS_ATTENTION_SUCCESS:
                attentionRequesting = false;
                // The reply data is not read; the row's local follow flag is inverted and the list
                // redrawn.
                fansAdapter.getItem(clickedPosition).setIsAttention(!fansAdapter.getItem(clickedPosition).getIsAttention());
                fansAdapter.notifyDataSetChanged();
                break;

            case FansNotifyActivity.STATUS_ATTENTION_FAILED:
                attentionRequesting = false;
                break;
        }
    }

    private void updateLoadingState() {
        user_progress.setVisibility(View.GONE);
        // An empty adapter shows the error view with its retry image; any rows hide it.
        if (fansAdapter.isEmpty()) {
            loading_error.setVisibility(View.VISIBLE);
        } else {
            loading_error.setVisibility(View.GONE);
        }
        mListView.onBottomComplete();
    }

    @OnClick(R.id.loading_data_error_img)
    void loadingDataErrorImgOnClick() {
        String appToken = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String authUserId = UserUtils.getAuthUserId();
        // The spinner shows and the error view hides while the retry of page 0 is in flight.
        user_progress.setVisibility(View.VISIBLE);
        loading_error.setVisibility(View.GONE);
        doRequest(ApiParams.fansNotifyUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, 0, ""), 71, true);
    }
}
