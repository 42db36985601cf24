/*
 * Shows a list of recommended users when the fragment opens and, once a keyword is searched, a
 * paged list of matching users in a second list that replaces it. Requests go through doRequest
 * with request codes 56 (recommendations), 39 (search pages) and 26 (follow toggle).
 * handleResponse turns each reply into a status code, and onStatusChange applies that status to
 * the lists, the adapters and the page counter. Both adapters record the row positions they bind,
 * and a follow reply searches only those recorded positions to find the user to flip. The fragment
 * registers with EventBus in onCreateView and unregisters in onDestroyView, posting follow changes
 * and receiving AttentionStatusEvent updates in between.
 */
package com.telvibex.tmt.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.activity.SearchActivity;
import com.telvibex.tmt.activity.UserActivity;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.user.UserPage;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.ListViewInitializer;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserFragment extends SearchFragment {

    /**
     * Local status codes passed to onStatusChange. Only SEARCH_PAGE, ATTENTION_CHANGED,
     * RECOMMEND_LOADED and NOTIFY_ADAPTER have a branch in this class's switch, so the two EMPTY
     * codes reach only the superclass.
     */
    private static final int STATUS_SEARCH_PAGE = 1001;
    private static final int STATUS_SEARCH_EMPTY = 1002;
    private static final int STATUS_ATTENTION_CHANGED = 1003;
    private static final int STATUS_NOTIFY_ADAPTER = 1004;
    private static final int STATUS_RECOMMEND_LOADED = 1005;
    private static final int STATUS_RECOMMEND_EMPTY = 1006;
    private View rootView;
    private CommonAdapter<UserModel> usersAdapter;
    private CommonAdapter<UserModel> recommendAdapter;
    /**
     * Current search term. loadSearchPage sends no request while it is empty, and clear() resets
     * it to empty, so a later bottom-of-list event does nothing.
     */
    private String keyword;
    // 搜索结果
    protected List<UserModel> searchUsers = new ArrayList<>();
    /**
     * Holds the recommendations in the same order as recommendAdapter, because
     * appendRecommendResults adds each batch to both. Row clicks index this list with the list
     * view position.
     */
    protected List<UserModel> recommendUsers = new ArrayList<>();
    private View errorView;
    // 搜索页数
    public int pageNumber = 0;
    /**
     * Positions reported by usersAdapter's three-argument convert. Every call appends, so this
     * list can hold duplicates. STATUS_ATTENTION_CHANGED walks only these positions to find the
     * followed user, and search() and clear() empty the list along with the results.
     */
    private ArrayList<Integer> searchPositions = new ArrayList<>();
    /**
     * The same record for recommendAdapter, searched by STATUS_ATTENTION_CHANGED after the search
     * positions. Nothing in this class clears it.
     */
    private ArrayList<Integer> recommendPositions = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchuser_listview, null);
        // Paired with the unregister in onDestroyView, so AttentionStatusEvent delivery is bounded
        // by the lifetime of this view.
        EventBus.getDefault().register(this);
        initRecyclerView(rootView);
        // Recommendations load as soon as the view is built. initRecyclerView must run first,
        // because loadRecommendUsers shows emptyView, which initRecyclerView assigns.
        loadRecommendUsers();
        return rootView;
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void initRecyclerView(View view) {
        firstListView = (SwipeListView) view.findViewById(R.id.listview);
        secondListView = (SwipeListView)view.findViewById(R.id.listview_recommend);
        // The recommendation list is fetched in one request and never pages.
        secondListView.setHasMore(false);
        emptyView = view.findViewById(R.id.user_progress);
        errorView = view.findViewById(R.id.loading_error);
        ((TextView) view.findViewById(R.id.loading_data_error_tips)).setText(R.string.search_user_tip);
        ListViewInitializer.instance().initListView(firstListView,getActivity());
        ListViewInitializer.instance().initListView(secondListView,getActivity());
        initAdapters(firstListView,secondListView);
        // The footer text stays empty until a search page reports that no more results exist.
        firstListView.setFooterNoMoreText("");
        firstListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageNumber is the index of the next page to fetch. It starts at 0 and rises only
                // after a non-empty page arrives. A negative value would stop further page loads
                // from this bottom listener.
                if (pageNumber >= 0) {
                    loadSearchPage(pageNumber);
                }
            }
        });
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The click position indexes searchUsers directly. This works because
                // appendSearchResults adds the same list to the adapter and to searchUsers in one
                // order.
                bundle.putSerializable("userModel", searchUsers.get(position));
                UmengEvents.umeng(getActivity(), "Search User", searchUsers.get(position));
                FirebaseLogger.firebase(getActivity(), "Search User", searchUsers.get(position));
                if (callbacks != null) {
                    callbacks.openActivity(UserActivity.class, bundle, 0);
                }
            }
        });
        firstListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Dragging either list hides the keyboard through the host callbacks, when
                // callbacks are attached.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    if (callbacks != null) {
                        callbacks.hideSoftInput();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userModel", recommendUsers.get(position));
                UmengEvents.umeng(getActivity(), "Recommend User", recommendUsers.get(position));
                FirebaseLogger.firebase(getActivity(), "Recommend User", recommendUsers.get(position));
                if (callbacks != null) {
                    callbacks.openActivity(UserActivity.class, bundle, 0);
                }
            }
        });
        secondListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    if (callbacks != null) {
                        callbacks.hideSoftInput();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Shows the progress view, then requests recommendations with request code 56. With no network
     * it hides the progress view again and shows a toast instead.
     */
    private void loadRecommendUsers() {
        emptyView.setVisibility(View.VISIBLE);
        if (HttpUtils.isNetworkAvailable(getActivity())) {
            if (TextUtils.isEmpty(UserUtils.getAppToken())) {
                // With no app token, the request is skipped and a non-"200" reply is fed straight
                // into handleResponse. The superclass and the 56 branch then treat it as a failed
                // call, and finishRecommendLoading still runs.
                handleResponse(null, 56, "20001");
            } else {
                doRequest(ApiParams.recommendUserInfoUrl, ApiParams.getRecommendUserInfoParam(UserUtils.getAppToken(),
                                UserUtils.getAuthToken(),UserUtils.getAuthUserId(),-1,-1),
                        56, false);
            }
        } else {
            finishRecommendLoading();
            ToastUtils.showMessage(getActivity(), R.string.toast_not_network);
        }
    }
    @Override
    protected boolean handleResponse(JSONObject result, int requestCode, String responseCode) {
        // The superclass sees every reply first. Its result matters here only for failed search
        // and recommendation replies, where it decides whether an extra empty status is raised.
        boolean consume = super.handleResponse(result, requestCode, responseCode);
        switch (requestCode) {
            case 39:
                // Case 39 is a search page. A parsed page goes to STATUS_SEARCH_PAGE, and an
                // unparseable one goes to STATUS_SEARCH_EMPTY.
                if ("200".equals(responseCode)) {
                    UserPage userPage = ResponseJsonParser.instance().readJsonSearchUserPage(result);
                    if (null != userPage) {
                        onStatusChange(STATUS_SEARCH_PAGE, userPage);
                    } else {
                        onStatusChange(STATUS_SEARCH_EMPTY);
                    }
                } else if(!consume){
                    onStatusChange(STATUS_SEARCH_EMPTY);
                }
                // Runs on success and failure alike, so after every search reply the progress view
                // is hidden and the list's bottom-loading state is ended.
                finishSearchLoading();
                break;
            // Case 26 is a follow toggle. Any non-"200" reply schedules a redraw of the
            // recommendation list, which returns an optimistically switched button to the state
            // held in the model.
            case 26:

                if("200".equals(responseCode)){
                    JSONObject object = ResponseJsonParser.instance().readJsonData(result);
                    onStatusChange(STATUS_ATTENTION_CHANGED, object);
                } else {
                    onStatusChange(STATUS_NOTIFY_ADAPTER, null);
                }
                break;
            // Case 56 carries the recommendation list. finishRecommendLoading runs whatever the
            // outcome.
            case 56:

                if ("200".equals(responseCode)) {
                    List<UserModel> userModelsRec = ResponseJsonParser.instance().readJsonRecommendUserModel(result);
                    if (null != userModelsRec) {
                        onStatusChange(STATUS_RECOMMEND_LOADED, userModelsRec);
                    } else {
                        onStatusChange(STATUS_RECOMMEND_EMPTY);
                    }
                } else if(!consume){
                    onStatusChange(STATUS_SEARCH_EMPTY);
                }
                finishRecommendLoading();
                break;
        }
        // Always reports the reply as handled, whatever the request code or the superclass's
        // result.
        return true;
    }

    /**
     * 搜索用户
     */
    private void loadSearchPage(int pageIndex) {
        if (HttpUtils.isNetworkAvailable(getActivity())) {
            if (TextUtils.isEmpty(UserUtils.getAppToken())) {
                handleResponse(null, 39, "20001");
            } else {
                // Without a keyword the method returns before any request and without calling
                // finishSearchLoading, so the loading state set by the caller stays as it is.
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                // Request code 39 routes the reply to the search branch of handleResponse.
                // pageIndex is the zero-based page to fetch.
                doRequest(ApiParams.searchUserUrl,ApiParams.searchUserParam(UserUtils.getAppToken(),
                        UserUtils.getAuthToken(),UserUtils.getAuthUserId(), -1,
                                pageIndex,keyword),39, true);
            }
        } else {
            finishSearchLoading();
            ToastUtils.showMessage(getActivity(), R.string.toast_not_network);
        }
    }


    @Override
    public void clear(){
        keyword = "";
        usersAdapter.clear();
        searchUsers.clear();
        searchPositions.clear();
        pageNumber = 0;
        errorView.setVisibility(View.GONE);
        firstListView.setVisibility(View.GONE);
        secondListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void search(String condition) {
        // An empty condition is ignored and leaves the current results on screen.
        if (!TextUtils.isEmpty(condition)) {
            keyword = condition;
            usersAdapter.clear();
            searchUsers.clear();
            pageNumber = 0;
            searchPositions.clear();
            // Each new search starts fresh. Both result stores, the position record and the page
            // counter are reset, and paging is re-enabled before page 0 is requested.
            firstListView.setHasMore(true);
            emptyView.setVisibility(View.VISIBLE);
            firstListView.setVisibility(View.VISIBLE);
            secondListView.setVisibility(View.GONE);
            loadSearchPage(0);
        }
    }

    @Override
    public void refreshComplete() {
        if(getActivity() instanceof SearchActivity){
            ((SearchActivity) getActivity()).refreshComplete();
        }
    }

    @Override
    public void onStatusChange(int status, Object obj) {
        // The superclass handles every status first. The switch below only adds the list and
        // adapter work.
        super.onStatusChange(status, obj);
        switch (status) {
            case STATUS_SEARCH_PAGE: {
                UserPage pageUserModel = (UserPage) obj;
                boolean canLoadMore = false;
                // canLoadMore starts from the page's own isLast flag and is forced to false if the
                // page has no content. For example, a first page of 20 users with isLast false
                // appends 20 rows, moves pageNumber from 0 to 1 and leaves paging on, so the next
                // bottom event loads page 1.
                if (!pageUserModel.isLast()) {
                    canLoadMore = true;
                }
                if (null != pageUserModel && null != pageUserModel.getContent() && pageUserModel.getContent().size() > 0) {
                    appendSearchResults(pageUserModel.getContent());
                    pageNumber++;
                } else {
                    // 没有数据
                    canLoadMore = false;
                }
                // With no more pages, the footer shows the no-more text only when some result
                // exists. With zero results it stays blank, and the error view shown by
                // finishSearchLoading stands alone.
                if (!canLoadMore) {
                    if (searchUsers.size() == 0) {
                        firstListView.setFooterNoMoreText("");
                    } else {
                        firstListView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
                    }
                    firstListView.setHasMore(false);
                }
                break;
            }

            case STATUS_ATTENTION_CHANGED:{
                // handle records whether the user was found in either list. If not, the
                // recommendation adapter is redrawn after a delay instead.
                boolean handle = false;
                JSONObject jsonObject = (JSONObject)obj;
                if(null != jsonObject && jsonObject.containsKey("userId")){
                    String attentionUserID = jsonObject.getString("userId");
                    Integer removeIndex = -1;
                    if(null != attentionUserID){
                        // Only positions recorded by the adapter's binds are checked, and the loop
                        // stops at the first user whose id matches.
                        for(Integer position : searchPositions){
                            UserModel user = searchUsers.get(position);
                            if(attentionUserID.equals(user.getId())){
                                int flag = -1;
                                // Status 0 becomes 1 with flag 1, and status 1 becomes 0 with flag
                                // 2. Any other status is left unchanged and posts no
                                // AttentionEvent, though a UserEvent is still posted for the user.
                                if(user.getAttentionStatus() == 0){
                                    user.setAttentionStatus(1);
                                    flag = 1;
                                }else if(user.getAttentionStatus() == 1){
                                    user.setAttentionStatus(0);
                                    flag = 2;
                                }
                                removeIndex = position;
                                if(flag != -1){
                                    EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(),attentionUserID,flag));
                                }
                                EventBus.getDefault().post(new UserEvent(user));
                                break;
                            }
                        }
                        if(removeIndex > -1){
                            // removeIndex is an Integer, so this calls remove(Object). It drops
                            // the first entry equal to that position, not the entry at that index.
                            // The row is then refreshed in place through the adapter's
                            // position-based notify.
                            searchPositions.remove(removeIndex);
                            usersAdapter.notifyDataSetChanged(firstListView,removeIndex.intValue());
                            handle = true;
                        }
                    }
                    // The same user may also appear among the recommendations, so the
                    // recommendation positions are searched separately with the same toggle rule.
                    Integer recommendRemoveIndex = -1;
                    if(null != attentionUserID){
                        for(Integer position : recommendPositions){
                            UserModel user = recommendUsers.get(position);
                            if(attentionUserID.equals(user.getId())){
                                int flag = -1;
                                if(user.getAttentionStatus() == 0){
                                    user.setAttentionStatus(1);
                                    flag = 1;
                                }else if(user.getAttentionStatus() == 1){
                                    user.setAttentionStatus(0);
                                    flag = 2;
                                }
                                recommendRemoveIndex = position;
                                if(flag != -1){
                                    EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(),attentionUserID,flag));
                                }
                                EventBus.getDefault().post(new UserEvent(user));
                                break;
                            }
                        }
                        if(recommendRemoveIndex > -1){
                            recommendPositions.remove(recommendRemoveIndex);
                            recommendAdapter.notifyDataSetChanged(secondListView,recommendRemoveIndex.intValue());
                            handle = true;
                        }
                    }
                }
                // Reached when the reply had no userId or when no recorded position matched it.
                if(!handle){
                    onStatusChange(STATUS_NOTIFY_ADAPTER);
                }
                break;
            }

            case STATUS_RECOMMEND_LOADED: {
                List<UserModel> userModelsRec = (List<UserModel>) obj;
                // A null or empty list adds nothing. Recommendations are appended, never replaced.
                if (null != userModelsRec && userModelsRec.size() > 0) {
                    appendRecommendResults(userModelsRec);
                }
                break;
            }
            case STATUS_NOTIFY_ADAPTER:
                // After 500 ms the whole recommendation list is redrawn from its models. Only
                // recommendAdapter is refreshed here, not usersAdapter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recommendAdapter.notifyDataSetChanged();
                    }
                },500);
                break;
        }
    }

    /**
     * Adds to the adapter and to searchUsers together. The click handler relies on both keeping
     * the same order.
     */
    private void appendSearchResults(List<UserModel> list) {
        KLog.d(list.size());
        usersAdapter.addAll(list);
        searchUsers.addAll(list);
    }

    private void appendRecommendResults(List<UserModel> list) {
        KLog.d(list.size());
        recommendAdapter.addAll(list);
        recommendUsers.addAll(list);
    }


    /**
     * Applies a follow state received from elsewhere in the app. In each list only the first user
     * with the event's id is updated, and that list's adapter is redrawn only when a match is
     * found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserFollowed(AttentionStatusEvent event){
        String userId = event.userId;
        for(UserModel user : searchUsers){
            if(event.userId.equals(user.getId())){
                user.setAttentionStatus(event.attentionStatus);
                usersAdapter.notifyDataSetChanged();
                break;
            }
        }
        for(UserModel user : recommendUsers){
            if(event.userId.equals(user.getId())){
                user.setAttentionStatus(event.attentionStatus);
                recommendAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Builds both adapters. Each two-argument convert renders a UserModel into a row. Each
     * three-argument convert records the bound position for the follow lookup in
     * STATUS_ATTENTION_CHANGED.
     */
    private void initAdapters(ListView usersListView,ListView recommendListView) {
        usersAdapter = new CommonAdapter<UserModel>(getActivity(), R.layout.user_item) {
            @Override
            protected void convert(ViewHolder helper, final UserModel user) {
                if (null != user) {
                    if (!TextUtils.isEmpty(user.getNickName())) {
                        helper.setText(R.id.user_name, user.getNickName());
                    } else {
                        helper.setText(R.id.user_name, "");
                    }
                    // The counts and the age are always written. An empty name clears the name.
                    helper.setText(R.id.user_video_count, user.getWorkses() + " posts");
                    helper.setText(R.id.user_fans_count, user.getFans() + " fans");

                    // Gender picks three things together for the user_sex view: the icon drawable,
                    // the badge background and the badge text color.
                    Drawable sex;
                    int id;
                    int color;
                    if (user.isGender()) {
                        sex = SearchUserFragment.this.getContext().getResources().getDrawable(R.mipmap.user_sex_male);
                        id = R.drawable.user_sex_male_bg;
                        color = R.color.user_sex_male_txt_color;
                    } else {
                        sex = SearchUserFragment.this.getContext().getResources().getDrawable(R.mipmap.user_sex_female);
                        id = R.drawable.user_sex_female_bg;
                        color = R.color.user_sex_female_txt_color;
                    }
                    // The user_sex view shows the age computed from the birthday, next to the
                    // gender icon.
                    helper.setText(R.id.user_sex, "" + DateUtils.getAgeFromBirthTime(user.getBirthday()));

                    if (!TextUtils.isEmpty(user.getSignature())) {
                        helper.setVisible(R.id.user_signature, true);
                        helper.setText(R.id.user_signature, user.getSignature());
                    } else {
                        helper.setVisible(R.id.user_signature, false);
                    }
                    helper.setTextColorRes(R.id.user_sex, color);
                    // The city is hidden when it is empty or when it equals the app's own
                    // user_unknown string.
                    if (TextUtils.isEmpty(user.getCity())
                            || SearchUserFragment.this.getString(R.string.user_unknown).equals(user.getCity())) {
                        helper.setVisible(R.id.user_city, false);
                    } else {
                        helper.setVisible(R.id.user_city, true);
                        helper.setText(R.id.user_city, user.getCity());
                    }
                    // setCompoundDrawables draws a drawable within its existing bounds, so the
                    // bounds are first set to the minimum size; without this the icon would not
                    // show.
                    sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
                    helper.setCompoundDrawables(R.id.user_sex, sex, null, null, null);
                    helper.setBackgroundRes(R.id.user_sex, id);
                    helper.setImageUrl(R.id.user_head, user.getHeadUrl(), R.drawable.default_round_head);

                    helper.setVisible(R.id.user_follow, true);
                    // -1 marks an unresolved follow state. The first time the row is bound, it is
                    // filled from isIsAttention and written back to the model, so later toggles
                    // start from 0 or 1.
                    if (-1 == user.getAttentionStatus()) {
                        if (user.isIsAttention()) {
                            user.setAttentionStatus(1);
                        } else {
                            user.setAttentionStatus(0);
                        }
                    }
                    if (1 == user.getAttentionStatus()) {
                        helper.setViewSelected(R.id.user_follow, true);
                        helper.setText(R.id.user_follow_txt, SearchUserFragment.this.getString(R.string.following));
                    } else if (0 == user.getAttentionStatus()) {
                        helper.setViewSelected(R.id.user_follow, false);
                        helper.setText(R.id.user_follow_txt, SearchUserFragment.this.getString(R.string.follow));
                    }

                    int user_weight_img = -1;
                    // Only levels ONE, TWO and THREE map to a badge. ZERO, null or any other value
                    // leaves user_weight_img at -1, which hides the badge.
                    if (!"ZERO".equals(user.getLevel())) {
                        if ("ONE".equals(user.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_bronze_v1;
                        } else if ("TWO".equals(user.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_silver_v2;
                        } else if ("THREE".equals(user.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_gold_v3;
                        }
                    }
                    if (-1 == user_weight_img) {
                        helper.setVisible(R.id.user_weight_img, false);
                    } else {
                        helper.setVisible(R.id.user_weight_img, true);
                        helper.setImageUrl(R.id.user_weight_img, "", user_weight_img);
                    }

                    helper.setOnClickListener(R.id.user_follow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This button sends the toggle request without changing the row. The
                            // row is redrawn only after the reply passes through
                            // STATUS_ATTENTION_CHANGED.
                            doRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(UserUtils.getAppToken(),
                                    UserUtils.getAuthToken(), UserUtils.getAuthUserId(),user.getId()),
                                    26, true);
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder helper, UserModel item, int position) {
                // Every call appends, so repeated binds of the same row add duplicate entries to
                // searchPositions.
                searchPositions.add(position);
            }
        };
        usersListView.setAdapter(usersAdapter);

        recommendAdapter = new CommonAdapter<UserModel>(getActivity(), R.layout.item_search_user) {
            @Override
            protected void convert(final ViewHolder helper, final UserModel user) {
                if (null != user) {
                    if (!TextUtils.isEmpty(user.getNickName())) {
                        helper.setText(R.id.user_name, user.getNickName());
                    } else {
                        helper.setText(R.id.user_name, "");
                    }
                    helper.setImageUrl(R.id.user_head, user.getHeadUrl(), R.drawable.default_round_head);
                    bindPreviewWorks(helper,user.getPreviewWorks());
                    if(-1 == user.getAttentionStatus()){
                        if(user.isIsAttention()){
                            user.setAttentionStatus(1);
                        }else{
                            user.setAttentionStatus(0);
                        }
                    }
                    boolean isAttention = false;
                    if(1 == user.getAttentionStatus()){
                        isAttention = true;
                    }else if(0 == user.getAttentionStatus()){
                        isAttention = false;
                    }
                    int user_weight_img = -1;
                    if (!"ZERO".equals(user.getLevel())) {
                        if ("ONE".equals(user.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_bronze_v1;
                        } else if ("TWO".equals(user.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_silver_v2;
                        } else if ("THREE".equals(user.getLevel())) {
                            user_weight_img = R.mipmap.rec_user_gold_v3;
                        }
                    }
                    if (-1 == user_weight_img) {
                        helper.setVisible(R.id.user_weight_img, false);
                    } else {
                        helper.setVisible(R.id.user_weight_img, true);
                        helper.setImageUrl(R.id.user_weight_img, "", user_weight_img);
                    }
                    // The follow button is selected only when attentionStatus is 1. isAttention2
                    // fixes that value for the click listener.
                    helper.setViewSelected(R.id.item_user_follow, isAttention);
                    final boolean isAttention2 = isAttention;
                    helper.setOnClickListener(R.id.item_user_follow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button flips at once, before any reply arrives. A failed reply
                            // leads to STATUS_NOTIFY_ADAPTER, whose delayed redraw restores the
                            // button from the unchanged model.
                            helper.setViewSelected(R.id.item_user_follow, !isAttention2);
                            doRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(UserUtils.getAppToken(),
                                            UserUtils.getAuthToken(),UserUtils.getAuthUserId(),user.getId()),
                                    26,true);
                        }
                    });
                }
            }

            @Override
            protected void convert(ViewHolder helper, UserModel item, int position) {
                // Same recording as in the search adapter, but into recommendPositions.
                recommendPositions.add(position);
            }
        };
        recommendListView.setAdapter(recommendAdapter);
    }

    /**
     * Ends a search load. It hides the progress view, shows the error tip only when no search
     * result is held, and tells the list that its bottom load is done.
     */
    private void finishSearchLoading() {
        emptyView.setVisibility(View.GONE);
        if (searchUsers.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
        firstListView.onBottomComplete();
    }

    /**
     * Same as finishSearchLoading but for recommendations, without onBottomComplete because the
     * recommendation list never pages. Both methods drive the one shared errorView.
     */
    private void finishRecommendLoading() {
        emptyView.setVisibility(View.GONE);
        if (recommendUsers.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }
}
