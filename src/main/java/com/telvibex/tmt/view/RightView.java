/*
 * Builds the right-hand sliding panel that lists notifications and shows badge dots for new fans,
 * comments and likes. build constructs the panel in code and calls onFinishInflate itself, which
 * inflates the layout once, binds the views and runs onViewChanged to wire the list, the refresh
 * gesture and the badges. A pull-to-refresh sends a notification-list request through the hosting
 * BaseActivity. New rows and the end of loading come in through doNotificationsResult and
 * onListResponseComplete, which share the notifications list with the adapter. Tapping a row opens
 * a screen chosen by the notification type, and the three category tiles open their own lists or
 * the login screen.
 */
package com.telvibex.tmt.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.activity.ActivitiesActivity;
import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.activity.CommentNotifyActivity;
import com.telvibex.tmt.activity.FansNotifyActivity;
import com.telvibex.tmt.activity.LikeNotifyActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.activity.MusicRecommandActivity;
import com.telvibex.tmt.activity.TopicActivity;
import com.telvibex.tmt.activity.UserActivity;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.NotifyModel;
import com.telvibex.tmt.bean.tag.TagModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.MessageChangedEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.initview.ListViewInitializer;
import com.telvibex.tmt.initview.SlidingMenuManager;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.technow.tmt.R;

import java.util.List;

/**
 * The context must be a BaseActivity, because the constructor casts it, and every navigation and
 * request goes through that activity.
 */
public class RightView extends LinearLayout implements Inflatable {

    /**
     * Receives taps on the notification header. The panel keeps one listener for its whole
     * lifetime and calls it without a null check.
     */
    public interface NotificationClickListener {
        void onNotificationClicked();
    }

    /**
     * Number of notifications asked for per refresh request; paging is off, because the list is
     * told it has no more items.
     */
    private static final int PAGE_SIZE = 6;
    private final NotificationClickListener listener;

    @Bind(R.id.right_status)
    View right_status;
    @Bind(R.id.right_navi)
    View right_navi;
    @Bind(R.id.notify_listview)
    protected SwipeListView mListView;
    @Bind(R.id.fan_comment)
    View mFansCommentLike;
    @Bind(R.id.fan_new)
    View right_fan_new;
    @Bind(R.id.comment_new)
    View right_comment_new;
    @Bind(R.id.like_new)
    View right_like_new;
    @Bind(R.id.user_progress)
    protected AVLoadingIndicatorView user_progress;
    @Bind(R.id.notify_swipe_container)
    protected MaterialRefreshLayout swipeLayout;
    @Bind(R.id.loading_error)
    protected View loading_error;
    @Bind(R.id.loading_data_error_tips)
    protected TextView loading_data_error_tips;

    private CommonAdapter<NotifyModel> adapter;
    /**
     * Starts as the list read from the local database and is refilled in place by
     * doNotificationsResult. onListResponseComplete chooses between the list and the empty message
     * from its size.
     */
    protected List<NotifyModel> notifications;

    private final BaseActivity activity;

    /**
     * Private, so instances come only from build, which completes inflation. The cast fails with a
     * ClassCastException when the context is not a BaseActivity.
     */
    private RightView(Context context, NotificationClickListener listener) {
        super(context);
        activity = (BaseActivity) context;
        this.listener = listener;
    }

    public static RightView build(Context context, NotificationClickListener listener) {
        RightView instance = new RightView(context, listener);
        // A view created in code gets no onFinishInflate call from a layout inflater, so build
        // makes the call to inflate and bind before returning the panel.
        instance.onFinishInflate();
        return instance;
    }

    // Closes the sliding menu after a short delay if it is currently open.
    public void isShow() {
        // Nothing is posted while the menu is hidden; otherwise the switch back to content runs
        // 400 ms after this call.
        if (SlidingMenuManager.instance().slidingMenu.isMenuShowing()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    SlidingMenuManager.instance().slidingMenu.showContent(false);
                }
            }, 400);
        }
    }

    /**
     * Makes onFinishInflate idempotent: a second call skips inflation and binding and only reaches
     * the superclass.
     */
    private boolean inflated = false;

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // Inflates activity_right with this panel as parent, so its views become children here
            // and the bind below can find them.
            inflate(getContext(), R.layout.activity_right, this);
            onViewChanged();
        }
        super.onFinishInflate();
    }

    public void onViewChanged() {
        // Binding must come first, since every following step uses the bound fields.
        ButterKnife.bind(this);
        ListViewInitializer.instance().initListView(mListView, activity);
        setupAdapter(mListView);
        // An empty footer text and a false has-more flag keep the list from offering load-more;
        // all rows arrive through refresh.
        mListView.setFooterNoMoreText("");
        mListView.setHasMore(false);
        // The stored list is kept for the empty check but is not given to the adapter here, so
        // rows appear only after doNotificationsResult.
        notifications = DBUtils.getManage().getNotifications();

        // The spacer views take the status bar and navigation bar heights so that content sits
        // between the system bars. Their parents must be LinearLayouts, or these casts fail.
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) right_status.getLayoutParams();
        rightParams.height = ScreenUtils.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams rightParams1 = (LinearLayout.LayoutParams) right_navi.getLayoutParams();
        rightParams1.height = ScreenUtils.getNavigationBarHeight(getContext());

        swipeLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // The request goes out 500 ms after the gesture, with request code 64, the fixed
                // page size and -1 as the last argument to getNotifyListParam.
                materialRefreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        String appToken = UserUtils.getAppToken();
                        // 64 is the request code for the notification list
                        activity.doRequest(ApiParams.notifyListUrl,
                                ApiParams.getNotifyListParam(appToken, PAGE_SIZE, -1),
                                64, true);
                    }
                }, 500L);
            }
        });
        // Replays a new-message event so that badges for already pending messages show when the
        // panel is first built. This call can only turn badges on.
        onEventNotificationChangeEvent(new MessageChangedEvent(true, false));
    }

    @OnClick(R.id.right_notification)
    public void right_notificationClick(View v) {
        listener.onNotificationClicked();
    }

    private void setupAdapter(ListView usersListView) {
        adapter = new CommonAdapter<NotifyModel>(activity, R.layout.item_notify) {

            @Override
            protected void convert(ViewHolder helper, final NotifyModel notify) {
                // Null items leave the row as it is. The date is written only when formatting
                // yields text, as two-digit month and day followed by the year.
                if (notify == null) {
                    return;
                }
                String month = DateUtils.millis2String(notify.getCreateDate(), "MM-dd-yyyy");
                if (!TextUtils.isEmpty(month)) {
                    helper.setText(R.id.notify_time, month);
                }
                if (!TextUtils.isEmpty(notify.getTitle())) {
                    helper.setText(R.id.notify_item_title, notify.getTitle());
                } else {
                    helper.setText(R.id.notify_item_title, "");
                }
                if (!TextUtils.isEmpty(notify.getDescription())) {
                    // A non-empty description goes through setTextLink, while an empty one is
                    // cleared with plain setText.
                    helper.setTextLink(R.id.notify_item_content, notify.getDescription());
                } else {
                    helper.setText(R.id.notify_item_content, "");
                }
                // The icon area, title and content all share one handler bound to this row's item.
                helper.setOnClickListener(R.id.notify_icon_layout, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleNotifyClick(notify);
                    }
                });
                helper.setOnClickListener(R.id.notify_item_title, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleNotifyClick(notify);
                    }
                });
                helper.setOnClickListener(R.id.notify_item_content, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleNotifyClick(notify);
                    }
                });
                // The default round head drawable is given to setImageUrl along with the icon
                // path.
                helper.setImageUrl(R.id.notify_icon, notify.getIconPath(), R.drawable.default_round_head);
            };
        };
        usersListView.setAdapter(adapter);
    }

    private void handleNotifyClick(NotifyModel notify) {

        // Dispatches on the type string. Each type needs an actionArg with a non-empty id and
        // otherwise does nothing, and unknown types are ignored. For example, NOTIFY_MUSIC with id
        // m1 opens MusicRecommandActivity with musicId m1.
        if ("NOTIFY_USER_PAGE".equals(notify.getType())) {
            if (notify.getActionArg() == null
                    || TextUtils.isEmpty(notify.getActionArg().getId())) {
                return;
            }
            Bundle bundle = new Bundle();
            // The new UserModel carries only the id and an attention status before it is passed to
            // UserActivity.
            UserModel userModel = new UserModel();
            userModel.setId(notify.getActionArg().getId());
            userModel.setAttentionStatus(-1);
            bundle.putSerializable("userModel", userModel);
            activity.openActivity(UserActivity.class, bundle, 0);
        } else if ("NOTIFY_VIDEOS".equals(notify.getType())) {
            if (notify.getActionArg() == null
                    || TextUtils.isEmpty(notify.getActionArg().getId())) {
                return;
            }
            Bundle b = new Bundle();
            // The video screen receives the id under the workId key.
            b.putSerializable("workId", notify.getActionArg().getId());
            activity.openActivity(BBclipDetailsActivity.class, b, 0);
        } else if ("NOTIFY_MUSIC".equals(notify.getType())) {

            if (notify.getActionArg() == null
                    || TextUtils.isEmpty(notify.getActionArg().getId())) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("musicId", notify.getActionArg().getId());
            activity.openActivity(MusicRecommandActivity.class, bundle, 0);
        } else if ("NOTIFY_ACTION".equals(notify.getType())) {
            if (notify.getActionArg() == null
                    || TextUtils.isEmpty(notify.getActionArg().getId())) {
                return;
            }
            Bundle bundle = new Bundle();
            String bigBannerUrl = notify.getActionArg().getBigBannerUrl();
            // With a banner the notification opens an activity page, otherwise a topic page
            if (!StringUtils.isBlank(bigBannerUrl)) {
                // Missing names and descriptions become empty strings here and in the topic
                // branch, so neither page receives null for them.
                ExploreBannerData bannerData = new ExploreBannerData();
                if (!TextUtils.isEmpty(notify.getActionArg().getName())) {
                    bannerData.setName(notify.getActionArg().getName());
                } else {
                    bannerData.setName("");
                }
                bannerData.setId(notify.getActionArg().getId());
                bannerData.setBigBannerUrl(bigBannerUrl);
                if (!TextUtils.isEmpty(notify.getActionArg().getDescription())) {
                    bannerData.setDescription(notify.getActionArg().getDescription());
                } else {
                    bannerData.setDescription("");
                }
                bundle.putSerializable("ExploreBannerData", bannerData);
                activity.openActivity(ActivitiesActivity.class, bundle, 0);
            } else {
                TagModel tag = new TagModel();
                tag.setId(notify.getActionArg().getId());
                if (!TextUtils.isEmpty(notify.getActionArg().getDescription())) {
                    tag.setDescription(notify.getActionArg().getDescription());
                } else {
                    tag.setDescription("");
                }
                if (!TextUtils.isEmpty(notify.getActionArg().getName())) {
                    tag.setName(notify.getActionArg().getName());
                } else {
                    tag.setName("");
                }
                bundle.putSerializable("TagModel", tag);
                activity.openActivity(TopicActivity.class, bundle, 0);
            }
        }
    }

    public void doNotificationsResult(List<NotifyModel> notifyies) {
        // Replaces both the adapter contents and the shared list with the new page, so a refresh
        // never appends to old rows. The argument is read after notifications is cleared, so it
        // must not be that same list.
        adapter.clearNonotify();
        notifications.clear();
        adapter.addAll(notifyies);
        notifications.addAll(notifyies);
    }

    public void onListResponseComplete() {
        // Hides the spinner and shows the empty-state message only when the shared list is empty,
        // reading it as doNotificationsResult left it, then ends the refresh animation.
        user_progress.setVisibility(View.GONE);
        if (notifications.isEmpty()) {
            loading_error.setVisibility(View.VISIBLE);
            loading_data_error_tips.setText(activity.getString(R.string.data_error_no_notification));
        } else {
            loading_error.setVisibility(View.GONE);
        }
        swipeLayout.finishRefresh();
    }

    @OnClick(R.id.lay_fans)
    void onClickFans() {
        // Signed-out users go to login instead; the comment and like tiles follow the same rule.
        if (!UserUtils.isLogin()) {
            activity.openActivity(LoginActivity.class);
        } else {
            activity.openActivity(FansNotifyActivity.class);
        }
    }

    @OnClick(R.id.lay_comment)
    void onClickComment() {
        if (!UserUtils.isLogin()) {
            activity.openActivity(LoginActivity.class);
        } else {
            activity.openActivity(CommentNotifyActivity.class);
        }
    }

    @OnClick(R.id.lay_like)
    void onClickLike() {
        if (!UserUtils.isLogin()) {
            activity.openActivity(LoginActivity.class);
        } else {
            activity.openActivity(LikeNotifyActivity.class);
        }
    }

    public void onEventNotificationChangeEvent(MessageChangedEvent event) {
        // This branch only shows badges. When both flags are set the read branch is skipped, so a
        // badge is hidden only by an event whose newMessageChanged is false.
        if (event.newMessageChanged) {
            if (UserUtils.hasNewAttentionMessage()) {
                right_fan_new.setVisibility(VISIBLE);
            }
            if (UserUtils.hasNewLikeMessage()) {
                right_like_new.setVisibility(VISIBLE);
            }
            if (UserUtils.hasNewCommentMessage()) {
                right_comment_new.setVisibility(VISIBLE);
            }
        } else if (event.readMessageChanged) {
            // Hides each badge whose category no longer has unread messages and leaves the others
            // as they are.
            if (!UserUtils.hasNewAttentionMessage()) {
                right_fan_new.setVisibility(GONE);
            }
            if (!UserUtils.hasNewLikeMessage()) {
                right_like_new.setVisibility(GONE);
            }
            if (!UserUtils.hasNewCommentMessage()) {
                right_comment_new.setVisibility(GONE);
            }
        }
    }
}
