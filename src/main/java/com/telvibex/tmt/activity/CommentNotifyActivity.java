/*
 * Shows a paged list of comment notifications, loaded from the comment notify endpoint under
 * request id 72. In onCreate, the setContentView override calls onViewChanged, which binds the
 * views, applies immersive mode and runs initView; initView builds the adapter and asks for page
 * 0. Each reply goes through doItInUIThread to onStatusChange, which appends rows and advances
 * pageIndex, while updateLoadingState toggles the spinner and error views. The list's bottom
 * listener fetches the next page, the error image retries page 0, and a DismissEvent closes the
 * screen.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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
import com.telvibex.tmt.bean.NotifyBean.CommentLikeBean;
import com.telvibex.tmt.bean.NotifyBean.CommentLikeBean.CommentLike;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentNotifyActivity extends BaseActivity {
    /**
     * Private codes that doItInUIThread passes to onStatusChange; on failure the userObject is the
     * request id and is not read.
     */
    private static final int LOAD_SUCCESS_STATUS = 1001;
    private static final int LOAD_FAIL_STATUS = 1002;

    @Bind(R.id.comment_notify_swipe_container)
    protected SwipeRefreshLayout swipeLayout;

    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;

    @Bind(R.id.comment_notify_listview)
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
     * Index of the last page that returned rows, and -1 until the first non-empty page; after
     * pages 0 and 1 arrive it is 1, so the bottom listener asks for page 2.
     */
    private int pageIndex = -1;

    protected List<CommentLike> commentList;
    private CommonAdapter<CommentLike> adapter;

    @Override
    public boolean initView() {
        super.initView();
        bbclip_title.setText(R.string.comment_title);
        // Swipe refresh is turned off; new rows come only from the bottom listener and the retry
        // tap.
        swipeLayout.setEnabled(false);
        ListViewInitializer.instance().initListView(mListView, this);
        initAdapter(mListView);

        // An empty footer text keeps the footer blank until onStatusChange decides the last page
        // has been reached.
        mListView.setFooterNoMoreText("");

        // The bottom listener captures these three values once, so later pages reuse the tokens
        // read at setup, while the retry tap reads them afresh.
        final String token = UserUtils.getAppToken();
        final String authToken = UserUtils.getAuthToken();
        final String authUserId = UserUtils.getAuthUserId();

        doRequest(ApiParams.commentNotifyUrl,
                ApiParams.getFansListParam(token, authToken, authUserId, -1, 0, ""),
                72, true, true);

        // While pageIndex is still -1, a bottom request asks for page 0 again.
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequest(ApiParams.commentNotifyUrl,
                        ApiParams.getFansListParam(token, authToken, authUserId, -1, pageIndex + 1, ""),
                        72, true, true);
            }
        });
        return true;
    }


    /**
     * @param content      请求回来的内容
     * @param requestId    请求的 requestID
     * @param responseCode 请求的returnCode
     */
    @Override
    public boolean doItInUIThread(JSONObject content, int requestId, String responseCode) {
        boolean result = super.doItInUIThread(content, requestId, responseCode);
        switch (requestId) {
            case 72:
                // A "200" whose body ResponseJsonParser cannot turn into a CommentLikeBean counts
                // as a failure; other codes show the failure toast only if the base class did not
                // handle them.
                if ("200".equals(responseCode)) {
                    CommentLikeBean listComment = ResponseJsonParser
                            .instance().readJsonCommentLikeBean(content);
                    if (listComment != null) {
                        onStatusChange(LOAD_SUCCESS_STATUS, listComment);
                    } else {
                        onStatusChange(LOAD_FAIL_STATUS, requestId);
                    }
                } else {
                    if (!result) {
                        onStatusChange(LOAD_FAIL_STATUS, requestId);
                    }
                }
                // Runs after every id 72 reply, success or not, so the spinner stops and the
                // list's bottom loading state is released.
                updateLoadingState();
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // commentList is created ahead of setContentView, which reaches initView through
        // onViewChanged.
        initList(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_notify);
        // Registered after the layout is set and unregistered in onDestroy, so DismissEvent
        // deliveries reach only a live screen.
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

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }


    /**
     * Supplies the status bar spacer view (and, below, the navigation bar spacer) that the base
     * class's immersive mode works with.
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
    public void onViewChanged() {
        // Binding must come first, because applyImmersiveMode reads the bound spacer views through
        // the getters above and initView uses the list and title fields.
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    private void initList(Bundle savedInstanceState) {
        commentList = new ArrayList<>();
    }

    private void addComments(List<CommentLike> list) {
        // Rows are appended, never replaced, so each page adds to what earlier pages loaded.
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @OnItemClick(R.id.comment_notify_listview)
    protected void onItemClick(int position) {
        // Only the commenter's id is copied into a fresh UserModel for UserActivity; its other
        // fields stay unset.
        CommentLike commentLike = adapter.getItem(position);
        Bundle bundle = new Bundle();
        UserModel fansUser = new UserModel();
        fansUser.setId(commentLike.getUserId());
        bundle.putSerializable("userModel", fansUser);
        openActivity(UserActivity.class, bundle, 0);
    }

    private void initAdapter(ListView usersListView) {
        adapter = new CommonAdapter<CommentLike>(this, R.layout.notify_comment_item) {
            @Override
            protected void convert(ViewHolder helper, final CommentLike commentLikeBean) {
                if (commentLikeBean != null) {
                    // An empty nickname clears the name view.
                    if (!TextUtils.isEmpty(commentLikeBean.getNickName())) {
                        helper.setText(R.id.user_name, commentLikeBean.getNickName());
                    } else {
                        helper.setText(R.id.user_name, "");
                    }
                    helper.setText(R.id.time, DateUtils.getChatTimeStr(commentLikeBean.getCreateDate()));
                    helper.setImageUrl(R.id.user_head, commentLikeBean.getHeadUrl(),
                            R.drawable.default_round_head);
                    helper.setImageUrl(R.id.video_cover, commentLikeBean.getWorksCover(),
                            UserUtils.getWorkItemBgId());
                    // The message is rendered as HTML, so any tags in it become formatting rather
                    // than literal text.
                    helper.setText(R.id.comment_content, Html.fromHtml(commentLikeBean.getMessage()));

                    helper.setOnClickListener(R.id.video_cover, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("workId", commentLikeBean.getWorksId());
                            openActivity(BBclipDetailsActivity.class, bundle, 0);
                        }
                    });

                    // Tapping the author area opens the same detail screen as the cover tap but
                    // also sets video_comment to true.
                    helper.setOnClickListener(R.id.author_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("video_comment", true);
                            bundle.putSerializable("workId", commentLikeBean.getWorksId());
                            openActivity(BBclipDetailsActivity.class, bundle, 0);
                        }
                    });
                }
            }
        };
        usersListView.setAdapter(adapter);
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        super.onStatusChange(status, userObject);
        switch (status) {
            case LOAD_SUCCESS_STATUS:
                // A successful load clears the stored new-comment flag and posts a
                // MessageChangedEvent to other subscribers.
                UserUtils.setNewCommentMessage(false);
                EventBus.getDefault().post(new MessageChangedEvent(false, true));


                CommentLikeBean listFansBeans = (CommentLikeBean) userObject;
                // Loading stops when isLast() returns true or when the page has no rows. Either
                // way the no-more footer is shown.
                boolean loadMoreEnabled = !listFansBeans.isLast();
                // Example: a first page with 20 rows and isLast false appends them, raises
                // pageIndex from -1 to 0 and leaves loading on; an empty page or isLast true shows
                // the no-more footer text and calls setHasMore(false).
                if (listFansBeans != null && listFansBeans.getContent().size() > 0) {
                    addComments(listFansBeans.getContent());
                    pageIndex++;
                } else {
                    loadMoreEnabled = false;
                }
                if (!loadMoreEnabled) {
                    mListView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
                    mListView.setHasMore(false);
                }
                break;
            case LOAD_FAIL_STATUS:
                ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_fail);
                break;
            default:

                break;
        }
    }

    private void updateLoadingState() {
        user_progress.setVisibility(View.GONE);
        // The error view appears only when no rows have loaded at all; a failed later page keeps
        // the existing rows visible.
        if (adapter.isEmpty()) {
            loading_error.setVisibility(View.VISIBLE);
        } else {
            loading_error.setVisibility(View.GONE);
        }
        mListView.onBottomComplete();
    }

    @OnClick(R.id.loading_data_error_img)
    void loadingDataErrorImgOnClick() {
        String token = UserUtils.getAppToken();
        String authToken = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();
        user_progress.setVisibility(View.VISIBLE);
        loading_error.setVisibility(View.GONE);
        doRequest(ApiParams.commentNotifyUrl,
                ApiParams.getFansListParam(token, authToken, userId, -1, 0, ""),
                72, true);
    }
}
