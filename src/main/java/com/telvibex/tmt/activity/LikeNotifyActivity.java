/*
 * Shows a paged list of like notifications, each row with a user's name, avatar, time and a work
 * cover. onCreate prepares data, then setContentView triggers onViewChanged, which binds views,
 * applies immersive mode and runs initView. initView requests page 0 and asks for the next page
 * whenever the list reaches its bottom. Every reply with request code 23 goes through
 * doItInUIThread, which parses it and hands success or failure to onStatusChange; that method
 * appends rows and advances currentPage. refreshLoadingState then chooses between the list and the
 * error view, whose retry image requests page 0 again.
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
import com.telvibex.tmt.bean.NotifyBean.CommentLikeBean;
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

public class LikeNotifyActivity extends BaseActivity {

	@Bind(R.id.like_notify_swipe_container) protected SwipeRefreshLayout swipeLayout;
	@Bind(R.id.bbclip_title) protected TextView bbclip_title;
	@Bind(R.id.like_notify_listview) protected SwipeListView mListView;
	@Bind(R.id.statusbar_color_view) View mStatusbarColorView;
	@Bind(R.id.navbar_color_view) View mNavbarColorView;
	@Bind(R.id.user_progress) protected AVLoadingIndicatorView user_progress;
	@Bind(R.id.loading_error) protected View loading_error;

	protected List<CommentLikeBean.CommentLike> commentLikes ;
	private CommonAdapter<CommentLikeBean.CommentLike> adapter;

	private static final int LOAD_SUCCESS = 1001;
	private static final int LOAD_FAILURE = 1002;

	/**
	 * Index of the last page that returned rows, with -1 meaning none yet. The bottom listener
	 * asks for currentPage + 1, so once page 0 succeeds this becomes 0 and the next request is
	 * page 1. It stays put when a page fails or comes back empty.
	 */
	private int currentPage = -1;

	@Override
	public boolean initView() {
		super.initView();

		bbclip_title.setText(R.string.like_title);
		// Pull-to-refresh is switched off, so new pages come only from the bottom listener and the
		// error retry.
		swipeLayout.setEnabled(false);
		ListViewInitializer.instance().initListView(mListView, this);
		initAdapter(mListView);
		// The footer stays blank until a page arrives empty, when onStatusChange swaps in the
		// no-more text.
		mListView.setFooterNoMoreText("");
		final String appToken = UserUtils.getAppToken();
		final String authToken = UserUtils.getAuthToken();
		final String authUserId = UserUtils.getAuthUserId();

		// Page 0 is sent with request code 23, the code doItInUIThread uses to recognize these
		// replies.
		doRequest(ApiParams.likeNotifyUrl,ApiParams.getFansListParam(appToken, authToken, authUserId, -1, 0, ""),23, true);

		// Loads the next page when the list reaches its bottom
		mListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPage is read at the moment of the bottom hit, while the tokens are the
				// ones read when initView ran.
				doRequest(ApiParams.likeNotifyUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, currentPage + 1, ""), 23, true);
			}
		});

		return true;
	}

	@Override
	public boolean doItInUIThread(JSONObject json, int requestCode, String result) {
		// b is the base class's verdict; on a non-200 result the failure toast is shown here only
		// when b is false.
		boolean b = super.doItInUIThread(json, requestCode, result);
		switch (requestCode) {

			case 23:
				// Only the text "200" counts as success, and a body that parses to null is still
				// treated as a failure.
				if ("200".equals(result)) {
					CommentLikeBean listLike = ResponseJsonParser.instance().readJsonCommentLikeBean(json);
					if (listLike != null) {
						onStatusChange(LOAD_SUCCESS, listLike);
					} else {
						onStatusChange(LOAD_FAILURE, requestCode);
					}
				}else{
					if(!b){
						onStatusChange(LOAD_FAILURE, requestCode);
					}
				}
				// This runs after success and failure alike, so the spinner is hidden and the
				// list's bottom loading is ended either way.
				refreshLoadingState();
				break;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData runs first so commentLikes is ready before setContentView leads into initView.
		initData(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_notify);
		// The activity is registered here and unregistered in onDestroy, so a DismissEvent can
		// finish it only while it exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every layout change rebinds the views and reruns initView, which also sends a fresh
		// page-0 request.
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
		// Binding must come before initView, which dereferences the bound views.
		ButterKnife.bind(this);
		applyImmersiveMode();
		initView();
	}

	private void initData(Bundle savedInstanceState) {
		commentLikes = new ArrayList<>();
	}

	private void appendComments(List<CommentLikeBean.CommentLike> list) {
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}



	@OnItemClick(R.id.like_notify_listview)
	protected void onItemClick(int position) {
		// Only the liker's id is set on the UserModel handed to UserActivity under the key
		// "userModel".
		CommentLikeBean.CommentLike commentLike = adapter.getItem(position);

		Bundle bundle = new Bundle();
		UserModel userModel = new UserModel();
		userModel.setId(commentLike.getUserId());
		bundle.putSerializable("userModel", userModel);
		openActivity(UserActivity.class, bundle, 0);
	}


	private void initAdapter(ListView usersListView) {


		adapter = new CommonAdapter<CommentLikeBean.CommentLike>(this,R.layout.notify_like_item) {

			@Override
			protected void convert(ViewHolder helper, final CommentLikeBean.CommentLike commentLikeBean) {
				if (commentLikeBean != null ) {
					// An empty nickname clears the name view, so it does not keep the text it
					// already holds.
					if (!TextUtils.isEmpty(commentLikeBean.getNickName())) {
						helper.setText(R.id.user_name, commentLikeBean.getNickName());
					} else {
						helper.setText(R.id.user_name, "");
					}
					helper.setText(R.id.time, DateUtils.getChatTimeStr(commentLikeBean.getCreateDate()));
					helper.setImageUrl(R.id.user_head, commentLikeBean.getHeadUrl(),R.drawable.default_round_head);
					// The cover placeholder comes from UserUtils.getWorkItemBgId(), while the
					// avatar falls back to default_round_head.
					helper.setImageUrl(R.id.video_cover, commentLikeBean.getWorksCover(), UserUtils.getWorkItemBgId());
					// Tapping the cover opens BBclipDetailsActivity with the row's works id under
					// "workId", separately from the row click, which opens the profile.
					helper.setOnClickListener(R.id.video_cover, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putSerializable("workId",commentLikeBean.getWorksId());
							LikeNotifyActivity.this.openActivity(BBclipDetailsActivity.class,b,0);
						}
					});
				}
			}
		};

		usersListView.setAdapter(adapter);
	}


	@Override
	public void onStatusChange(int type, Object userObject) {
		super.onStatusChange(type, userObject);

		switch (type) {
			case LOAD_SUCCESS:

				// Any successful reply, even an empty page, clears the new-like flag and posts a
				// MessageChangedEvent on the default bus.
				UserUtils.setNewLikeMessage(false);
				EventBus.getDefault().post(new MessageChangedEvent(false,true));

				CommentLikeBean listLike = (CommentLikeBean)userObject;
					// A non-empty page appends its rows and moves currentPage on by one, e.g. from
					// -1 to 0 after the first page. An empty page shows the no-more footer text
					// and calls setHasMore(false).
					if (listLike != null && listLike.getContent().size() > 0) {
						appendComments(listLike.getContent());
						currentPage ++;
					} else {
						mListView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
						mListView.setHasMore(false);
					}

					refreshLoadingState();

				break;
			case LOAD_FAILURE:
				// The toast uses the application context, and the list and page counter are left
				// as they were.
				ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_fail);
				break;
		}
	}
	/**
	 * Hides the spinner and shows the error view only while the adapter has no rows, e.g. after a
	 * first page that failed. It then ends the list's bottom-loading state.
	 */
	private void refreshLoadingState(){
		user_progress.setVisibility(View.GONE);
		if(adapter.isEmpty()){
			loading_error.setVisibility(View.VISIBLE);
		}else{
			loading_error.setVisibility(View.GONE);
		}
		mListView.onBottomComplete();
	}

	@OnClick(R.id.loading_data_error_img)
	void  loadingDataErrorImgOnClick(){
		final String appToken = UserUtils.getAppToken();
		final String authToken = UserUtils.getAuthToken();
		final String authUserId = UserUtils.getAuthUserId();
		user_progress.setVisibility(View.VISIBLE);
		loading_error.setVisibility(View.GONE);
		doRequest(ApiParams.likeNotifyUrl, ApiParams.getFansListParam(appToken, authToken, authUserId, -1, 0, ""), 23, true);

	}

}
