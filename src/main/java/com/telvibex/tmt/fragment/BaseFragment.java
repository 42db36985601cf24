/*
 * Base fragment that shows works in a two-column staggered grid and pages them in from the server,
 * from a local cache and from event updates. Each load starts as onStatusChange with a
 * StatusObject carrying a request code. It posts requestData, which checks the app token and login
 * before handing off to onBeginLoadDataFromServer(int). Server replies go through
 * onEndLoadDataFromServer, where error codes become statuses, and through handleListResult, which
 * parses a page by screen type. appendWorks then merges the page into the adapter, workList and
 * the database, and finishResponse updates the error view and stops the refresh indicators. Shared
 * state includes workList, which mirrors the adapter's items, plus currentPage, the footer state
 * and the host Callbacks, which onAttach sets and onDetach clears.
 */
package com.telvibex.tmt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.LoginChecker;
import com.telvibex.tmt.activity.BBclipDetailsActivity;
import com.telvibex.tmt.activity.SearchActivity;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.ExploreModel;
import com.telvibex.tmt.bean.work.FollowPage;
import com.telvibex.tmt.bean.work.NearbyPage;
import com.telvibex.tmt.bean.work.PageCursor;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.bean.work.WorkPage;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.SignOutEvent;
import com.telvibex.tmt.eventbus.WorkEvent;
import com.telvibex.tmt.eventbus.WorkListEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.listener.TaskCallback;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.user.EndlessRecyclerOnScrollListener;
import com.telvibex.tmt.user.LoadingFooter;
import com.telvibex.tmt.user.WorksAdapter2;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.TaskQueue;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.widget.ItemClickHelper;
import com.telvibex.tmt.widget.SpacingDecoration;
import com.bumptech.glide.Glide;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Request;

public abstract class BaseFragment extends Fragment implements FragmentLoadContract, TaskCallback,
        StatusListener {

    /**
     * retryLoadWithToken increments retryCount on every call and returns at once when it exceeds
     * this value, so at most three delayed token retries reach the network check.
     */
    private static final int MAX_RETRY_COUNT = 3;

    protected static final int PAGE_SIZE = 10;

    /**
     * requestData branches on these two types and passes the chosen one to the abstract
     * onBeginLoadDataFromServer(int).
     */
    protected static final int TYPE_REFRESH = 1;
    protected static final int TYPE_LOAD_MORE = 2;
    /**
     * With this response code, handleListResult treats the reply as an empty result: it hands
     * onWorksLoaded an empty list and sets the footer to TheEnd.
     */
    private static final String NO_DATA_CODE = "50015";
    /**
     * handleCachedResult acts only on a task result with this name and ignores every other name.
     */
    protected static final String CACHE_TASK_NAME = "doByCache_NewModle";
    /**
     * Values outside 1 to 6, so the switch in onStatusChange can tell a refresh or load-more
     * request apart from the error statuses set by onEndLoadDataFromServer.
     */
    private static final int STATUS_REFRESH_REQUEST = 1001;
    private static final int STATUS_LOAD_MORE_REQUEST = 1002;
    public View contentView;
    /**
     * Create dates of the first and last entries of workList. appendWorks and
     * onEventDetailRefreshed reset both to -1 when the list is empty, and lastDate is sent to the
     * detail screen as lastPublishDate.
     */
    protected long firstDate = -1;
    protected long lastDate = -1;
    protected Callbacks callbacks;
    @Bind(R.id.swipe_container)
    protected MaterialRefreshLayout swipeLayout;
    @Bind(R.id.recycle_list)
    protected RecyclerView mRecyclerView;
    private int clickPosition = -1;// 点击的position
    protected WorksAdapter2 worksAdapter;

    protected List<WorkModel> workList;
    private LoadingFooter footerView;
    /**
     * Set to true once handleListResult receives any non-null parsed result, whatever its code.
     */
    protected boolean responded = false;
    /**
     * listKey and point hold the key and point of the last explore cursor read in
     * handleListResult.
     */
    protected String listKey;
    /**
     * Fingerprint of the last refreshed topic response. It is kept in memory only, while the other
     * screens keep theirs in preferences.
     */
    private String tempIndexMD5 = "";
    /**
     * Request code used for cached data. appendWorks reads -1 as fromCache, which skips
     * deduplication and every database write.
     */
    private static final int NO_REQUEST_CODE = -1;
    /**
     * Request code used for load-more by the scroll listener. It is set in setupRefresh.
     */
    private int nextRequestCode;
    private int retryCount;
    /**
     * Stays -1 until a first page or cached list arrives. onLoadMore does nothing while it is
     * negative.
     */
    protected int currentPage = -1;
    protected long point = -1l;

    /**
     * In-flight calls keyed by URL, so a second request to the same URL replaces the earlier
     * entry. Each entry is removed when its response or failure arrives, and onDestroy cancels
     * whatever is left.
     */
    protected HashMap<String, Call> requestCalls = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so workList exists before any later lifecycle callback or
        // event handler can touch it.
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every call still waiting and empties the map.
        Set<String> requestKeys = requestCalls.keySet();
        for (String requestKey : requestKeys) {
            Call request = requestCalls.get(requestKey);
            request.cancel();
        }
        requestCalls.clear();
    }

    private void initState(Bundle savedInstanceState) {
        initVar();
    }

    /**
     * Subclasses may return another layout, but it must contain the five ids the view binder
     * requires.
     */
    protected int getLayoutId() {
        return R.layout.layout_staggered_grid;
    }

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates getLayoutId() only when the superclass supplies no view. rootView is later used
        // by onViewChanged for binding.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void initVar() {
        workList = new ArrayList<WorkModel>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View binding and all list setup happen only while a host is attached. Otherwise the view
        // fields stay unbound.
        if (callbacks != null) {
            onViewChanged();
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLongClickable(true);
            ItemClickHelper itemClick = ItemClickHelper.addTo(mRecyclerView);
            itemClick.setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {

                @Override
                public void onItemClick(RecyclerView parent, View child, int position, long id) {
                    if (callbacks != null) {
                        // Stores the adapter position, which still includes header rows.
                        // onEventWorkChanged subtracts the header count before it indexes
                        // workList.
                        clickPosition = position;
                        if (child.getTag() instanceof WorkModel) {
                            WorkModel workModel = (WorkModel) (child.getTag());
                            String authUserId = workModel.getAuthId();
                            UserModel userModel = callbacks.getUserModel(authUserId);
                            // When the host has no cached user for the author, a placeholder is
                            // built from the work's author fields, with attention status -1, and
                            // stored back. Later clicks on the same author then reuse it.
                            if (userModel == null) {
                                userModel = new UserModel();
                                userModel.setId(authUserId);
                                userModel.setNickName(workModel.getAuthNickName());
                                userModel.setHeadUrl(workModel.getAuthHeadUrl());
                                userModel.setAttentionStatus(-1);
                                callbacks.setUserModel(authUserId, userModel);
                            }
                            // Converts the adapter position to a workList index. For example, with
                            // one header, adapter position 3 opens workList index 2.
                            openWorkDetail(workList, position - worksAdapter.getHeadViewCount(), workModel, userModel, getSourceTag());
                        }
                    }
                }
            }, getSourceTag());
            itemClick.setOnItemLongClickListener(new ItemClickHelper.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View child, int position, long id) {
                    // Long clicks are consumed with no further action.
                    return true;
                }
            });

            final int devide = getResources().getDimensionPixelSize(R.dimen.works_padding);
            SpacingDecoration decoration = new SpacingDecoration(devide, getResources().getDimensionPixelSize(R.dimen.works_bottom_padding));

            // The same spacing value goes to both the decoration and the adapter, so item sizing
            // matches the gaps between items.
            worksAdapter = WorksAdapter2.makeWorksAdapter(this, callbacks, devide);
            worksAdapter.setHasStableIds(true);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setAdapter(worksAdapter);
            final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(gridLayoutManager);

            RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
            // The footer is created once per fragment instance and reused if the view is created
            // again.
            if (footerView == null) {
                footerView = new LoadingFooter(getContext());
                worksAdapter.setFooterView(footerView);
            }

            // The header and footer counts are read once here, when the listener is built.
            mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mRecyclerView, worksAdapter.getHeadViewCount(), worksAdapter.getFooterCount()) {
                @Override
                public void onLoadMore(View view) {
                    super.onLoadMore(view);

                    // Prevents a second load-more while one is running or after the last page has
                    // been reached.
                    if (footerView.getState() == LoadingFooter.State.Loading || footerView.getState() == LoadingFooter.State.TheEnd) {
                        return;
                    }
                    // No page has been loaded yet, so there is nothing to continue from.
                    if (currentPage < 0) {
                        return;
                    }

                    footerView.setState(LoadingFooter.State.Loading, false);
                    // Load-more uses nextRequestCode and so goes through the same onStatusChange
                    // path as a pull-to-refresh.
                    onStatusChange(STATUS_LOAD_MORE_REQUEST, new StatusObject(nextRequestCode));
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Passes both the scroll delta and the total vertical offset to the host.
                    int verticalOffset = mRecyclerView.computeVerticalScrollOffset();
                    if (callbacks != null) {
                        callbacks.onScrolled(dy, verticalOffset);
                    }
                }
            });

            // Paging through the swipe layout is switched off. The scroll listener above is the
            // only load-more trigger.
            swipeLayout.setCanLoadMore(false);
        }
    }

    protected abstract void handleTaskResult(String taskName, Object data);

    @Override
    public void onViewChanged() {
        // Binds the annotated view fields to rootView before the subclass's initView, which can
        // then use them.
        ButterKnife.bind(this, rootView);
        initView();
    }

    @Override
    public void onBeginLoadDataFromServer(String url, Map<String, String> maps, final int requestCode) {
        try {
            // filterParams is a hook that returns the map unchanged by default.
            Map<String, String> param = filterParams(maps);
            Call request = HttpUtils.getRequestData(true, url, getActivity(), param, new HttpResponseHandler() {

                @Override
                public void onFailure(Request okRequest,
                                      IOException arg1) {
                    // Removes the call entry before reporting the failure as code "1", which
                    // onEndLoadDataFromServer turns into status 5.
                    requestCalls.remove(url);
                    UmengEvents.umengNetError(getActivity(), requestCode, "STATUS_ERROR_ERROR");
                    FirebaseLogger.firebaseNetError(getActivity(), requestCode, "STATUS_ERROR_ERROR");
                    onEndLoadDataFromServer(null, "1", null, requestCode);
                }

                @Override
                public void onSuccess(int statusCode,
                                      String result) {
                    requestCalls.remove(url);
                    try {
                        // An empty body, a missing "code" field or malformed JSON are all reported
                        // as "2". The base onEndLoadDataFromServer matches none of its branches
                        // for that code, so it returns false without a status change.
                        if (!StringUtils.isEmpty(result)) {
                            JSONObject js = JSONObject.parseObject(result);
                            String code = js.getString("code");
                            if (code != null) {
                                onEndLoadDataFromServer(js, code, result, requestCode);
                            } else {
                                onEndLoadDataFromServer(null, "2", null, requestCode);
                            }
                        } else {
                            onEndLoadDataFromServer(null, "2", null, requestCode);
                        }
                    } catch (JSONException arg0) {
                        UmengEvents.umengNetError(getActivity(), requestCode, result);
                        FirebaseLogger.firebaseNetError(getActivity(), requestCode, result);
                        KLog.e(result);
                        onEndLoadDataFromServer(null, "2", null, requestCode);
                    }
                }
            });
            // Records the call by URL so onDestroy can cancel it.
            requestCalls.put(url, request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject result, String responseCode, String rawData, int requestCode) {
        // Returns true when the code was consumed as an error status: "20001" gives 1, "20002"
        // gives 2, "4" gives 4, "1" gives 5 and "3" gives 6. Any other code, such as "200" or
        // NO_DATA_CODE, returns false with no status change.
        boolean isRequestToken = false;
        if ("20001".equals(responseCode)) {
            //No AppToken
            onStatusChange(1, new StatusObject(requestCode));
            isRequestToken = true;
        } else if ("20002".equals(responseCode)) {
            //No Login
            onStatusChange(2, new StatusObject(requestCode));
            isRequestToken = true;
        } else if ("4".equals(responseCode)) {
            onStatusChange(4, new StatusObject(requestCode));
            isRequestToken = true;
        } else if ("1".equals(responseCode)) {
            onStatusChange(5, new StatusObject(requestCode));
            isRequestToken = true;
        } else if ("3".equals(responseCode)) {
            onStatusChange(6, new StatusObject(requestCode));
            isRequestToken = true;
        }
        return isRequestToken;
    }

    protected abstract int getScreenType();

    protected abstract void onWorksLoaded(List works, int requestCode);

    public abstract void onBeginLoadDataFromServer(int requestType);

    public abstract void refresh();

    @Override
    public abstract void initView();

    protected Map<String, String> filterParams(Map<String, String> maps) {
        return maps;
    }

    /**
     * This tag goes both to the item click helper and, through openWorkDetail, to the analytics
     * calls.
     */
    protected String getSourceTag() {
        return "main";
    }

    protected abstract void onTokenInvalid();

    protected abstract void onCacheCleaned();

    /**
     * Logs the open, then bundles the clicked work, the whole list and the paging state
     * (currentPage, lastDate, screen type) for the detail activity. position is a workList index,
     * not an adapter position.
     */
    protected void openWorkDetail(List<WorkModel> list, int position, WorkModel newModel, UserModel userModel, String from) {
        if (callbacks != null) {
            UmengEvents.umeng(getActivity(), from, newModel);
            FirebaseLogger.firebase(getActivity(), from, newModel);
            Bundle bundle = new Bundle();
            bundle.putSerializable("workModle", newModel);
            bundle.putSerializable("works", (Serializable) list);
            bundle.putInt("position", position);
            bundle.putInt("currentPage", currentPage);
            bundle.putLong("lastPublishDate", lastDate);
            bundle.putInt("requestScreenType", getScreenType());

            if (userModel != null)
                bundle.putSerializable("userModel", userModel);
            callbacks.openActivity(BBclipDetailsActivity.class, bundle, 0);
        }
    }

    @Override
    public <T> void addTask(final String taskName, Callable<T> task) {
        // Each call builds its own queue, which runs the single task on one thread. The result is
        // delivered on the UI thread through the host. The result is dropped when the host is
        // detached at finish time or the task returned null.
        TaskQueue tq = new TaskQueue();
        try {
            tq.add(taskName, task);
            tq.setQueueFinishedCallback(new TaskQueue.QueueFinishedCallback() {
                @Override
                public void onFinished(final Map<String, Object> result) {
                    if (callbacks != null)
                        callbacks.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The queue's result map is keyed by task name, so the name given
                                // here is how the result is found.
                                Object obj = result.get(taskName);
                                if (obj != null)
                                    doTaskCallBackInUI(taskName, obj);
                            }
                        });
                }
            });
            tq.setMaxConcurrentThreadCount(1);
            tq.start();
        } catch (Exception e) {
            // Errors while queueing are only logged, and no callback follows.
            KLog.e(e);
        }
    }

    /**
     * UI线程执行
     */
    @Override
    public void doTaskCallBackInUI(String taskName, Object obj) {
        // Runs on the UI thread and simply forwards to the subclass's handleTaskResult.
        handleTaskResult(taskName, obj);
    }

    public void onLogin() {
    }

    public void onLogout() {
    }

    public void initSlider(List<ExploreBannerInfo> infos) {// for 发现页banner
    }

    public void startActivity() {
    }

    /**
     * Removes from the given list, in place, every item already in workList, matching by WorkModel
     * equality, and returns that same list. The type argument is not used here.
     */
    protected List<WorkModel> excludeLoaded(List<WorkModel> list, int type) {
        list.removeAll(workList);
        return list;
    }

    /**
     * For a refresh, a missing app token shows a no-network toast, and the follow refresh (code
     * 45) also needs a valid login. In both cases the indicators stop and nothing is requested.
     * For load-more, either failure calls onTokenInvalid instead.
     */
    protected void requestData(int requestType, int requestCode) {

        // With no host attached, only the footer and refresh indicators are reset.
        if (callbacks == null) {
            footerView.setState(LoadingFooter.State.NetWorkError, false);
            swipeLayout.finishRefresh();
            swipeLayout.finishRefreshLoadMore();
        } else if (requestType == TYPE_REFRESH) {

            if (AppTokenManager.checkApptoken(getContext(), true)) {

                if (requestCode == 45 && !LoginChecker.checkLoginValid(getContext(), true)) {
                    swipeLayout.finishRefresh();
                    swipeLayout.finishRefreshLoadMore();
                    return;
                }


            } else {
                callbacks.showCustomToast(R.string.toast_not_network);
                swipeLayout.finishRefresh();
                swipeLayout.finishRefreshLoadMore();
                return;
            }

            onBeginLoadDataFromServer(requestType);
        } else {
            if (!AppTokenManager.checkApptoken(getContext(), true)) {
                onTokenInvalid();
                return;
            }

            if (requestCode == 46 && !LoginChecker.checkLoginValid(getContext(), true)) {
                onTokenInvalid();
                return;
            }

            onBeginLoadDataFromServer(requestType);
        }
    }

    /**
     * Result handling for all four screens, with the refresh path chosen by the odd request codes
     * 43, 45, 47 and 49. A null result skips straight to finishResponse.
     */
    protected void handleListResult(JSONObject result, int requestScreenType, String responseCode, String originResult, int requestCode) {

        boolean isRefresh = requestCode == 43 || requestCode == 45
                || requestCode == 47 || requestCode == 49;

        if (result != null) {
            responded = true;
            if (NO_DATA_CODE.equals(responseCode)) {
                onWorksLoaded(new ArrayList(), requestCode);
                if (isRefresh) {
                    // Resetting currentPage makes the screen count as loaded, but the TheEnd
                    // footer still blocks load-more.
                    currentPage = 0;
                }
                footerView.setState(LoadingFooter.State.TheEnd, false);
            } else if ("200".equals(responseCode)) {
                // On refresh, an MD5 of the transformed raw response is compared with the
                // fingerprint stored for the screen. If they are equal, for example when two
                // refreshes return the same body, the list is left untouched and only
                // finishResponse runs.
                String indexMD5 = null;
                if (isRefresh) {
                    String lastIndexMD5 = "";
                    if (requestScreenType == ApiParams.exploreId) {
                        lastIndexMD5 = PreferenceHelper.getInstance().getString("key_explore_index", "");
                    } else if (requestScreenType == ApiParams.followId) {
                        lastIndexMD5 = PreferenceHelper.getInstance().getString("key_follow_index", "");
                    } else if (requestScreenType == ApiParams.nearbyId) {
                        lastIndexMD5 = PreferenceHelper.getInstance().getString("key_nearby_index", "");
                    }else if (requestScreenType == ApiParams.topicId) {
                        lastIndexMD5 = tempIndexMD5;
                    }
                    // transformRawData returns its input by default. Subclasses may change the
                    // text before it is hashed.
                    indexMD5 = UserUtils.stringToMD5(transformRawData(originResult));

                    if (lastIndexMD5.equals(indexMD5)) {// 比对数据源
                        finishResponse(requestScreenType);
                        return;
                    }
                }

                // Explore pages carry a cursor whose key and point are kept, and load-more stays
                // possible unless the page comes back empty.
                if (requestScreenType == ApiParams.exploreId) {
                    PageCursor workses = ResponseJsonParser.instance().readJsonExploreWork(result);
                    if (workses != null) {
                        listKey = workses.getKey();
                        point = workses.getPoint();
                        boolean canLoadMore = true;
                        if (workses.getPage() != null && workses.getPage().getContent() != null
                                && workses.getPage().getContent().size() > 0) {
                            if (isRefresh) {
                                currentPage = 0;
                                // On refresh, a work already in the list keeps the higher view
                                // count. For example, a cached count of 120 against a server count
                                // of 100 leaves 120 on the new model. This assumes workList
                                // entries on this screen are ExploreModel.
                                for (ExploreModel model : workses.getPage().getContent()) {
                                    int index = workList.indexOf(model);
                                    if (index > -1) {
                                        ExploreModel cacheModel = (ExploreModel) workList.get(index);
                                        if (cacheModel.getViews() > model.getViews())
                                            model.setViews(cacheModel.getViews());
                                    }
                                }
                            } else {
                                currentPage++;
                            }
                            onWorksLoaded(workses.getPage().getContent(), requestCode);
                        } else {
                            canLoadMore = false;
                            // The early return also skips storing the new fingerprint, so the next
                            // identical refresh is compared against the older one.
                            if (isRefresh) {// 没有新内容, 无需刷新列表
                                finishResponse(requestScreenType);
                                return;
                            }
                        }
                        if (!canLoadMore) {
                            // The two-argument form with false is used when the list is empty, and
                            // the one-argument form otherwise.
                            if (workList.size() == 0)
                                footerView.setState(LoadingFooter.State.TheEnd, false);
                            else
                                footerView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            footerView.setState(LoadingFooter.State.Normal);
                        }
                    }
                } else if (requestScreenType == ApiParams.followId) {
                    FollowPage workses = ResponseJsonParser.instance().readJsonFollowWork(result);
                    if (workses != null) {
                        // Follow pages use the server's last-page flag. An empty refresh clears
                        // the list through an empty onWorksLoaded and ends paging.
                        boolean canLoadMore = !workses.isLast();
                        if (workses.getContent() != null && workses.getContent().size() > 0) {
                            if (isRefresh)
                                currentPage = 0;
                            else {
                                currentPage++;
                            }
                            onWorksLoaded(workses.getContent(),requestCode);
                        } else if (isRefresh) {
                            currentPage = 0;
                            onWorksLoaded(new ArrayList(),requestCode);
                            canLoadMore = false;
                        }
                        if (!canLoadMore) {
                            if (workList.size() == 0)
                                footerView.setState(LoadingFooter.State.TheEnd, false);
                            else
                                footerView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            footerView.setState(LoadingFooter.State.Normal);
                        }
                    }
                } else if (requestScreenType == ApiParams.nearbyId) {
                    // Same handling as follow, except that currentPage is not changed on this
                    // path. The topic branch below behaves the same way.
                    NearbyPage workses = ResponseJsonParser.instance().readJsonNearbyWork(result);
                    if (workses != null) {
                        boolean canLoadMore = !workses.isLast();
                        if (workses.getContent() != null && workses.getContent().size() > 0) {
                            onWorksLoaded(workses.getContent(),requestCode);
                        } else if (isRefresh) {
                            onWorksLoaded(new ArrayList(),requestCode);
                            canLoadMore = false;
                        }
                        if (!canLoadMore) {
                            if (workList.size() == 0)
                                footerView.setState(LoadingFooter.State.TheEnd, false);
                            else
                                footerView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            footerView.setState(LoadingFooter.State.Normal);
                        }
                    }
                } else if (requestScreenType == ApiParams.topicId) {
                    WorkPage workses = ResponseJsonParser.instance().readJsonTempWork(result);
                    if (workses != null) {
                        boolean canLoadMore = !workses.isLast();
                        if (workses.getContent() != null && workses.getContent().size() > 0) {
                            onWorksLoaded(workses.getContent(),requestCode);
                        } else if (isRefresh) {
                            onWorksLoaded(new ArrayList(),requestCode);
                            canLoadMore = false;
                        }
                        if (!canLoadMore) {
                            if (workList.size() == 0)
                                footerView.setState(LoadingFooter.State.TheEnd, false);
                            else
                                footerView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            footerView.setState(LoadingFooter.State.Normal);
                        }
                    }
                }

                // indexMD5 is non-null only after a refresh got past the comparison, so only
                // refreshes update the stored fingerprints.
                if (indexMD5 != null){
                    if (requestScreenType == ApiParams.exploreId)
                        PreferenceHelper.getInstance().putString("key_explore_index", indexMD5);
                    else if (requestScreenType == ApiParams.followId)
                        PreferenceHelper.getInstance().putString("key_follow_index", indexMD5);
                    else if (requestScreenType == ApiParams.nearbyId)
                        PreferenceHelper.getInstance().putString("key_nearby_index", indexMD5);
                    else if (requestScreenType == ApiParams.topicId)
                        tempIndexMD5 = indexMD5;
                }
            }
        }
        // Every path that does not return early ends here, so the indicators always stop.
        finishResponse(requestScreenType);
    }

    /**
     * On refresh, the adapter and workList are replaced while Glide requests are paused. A network
     * refresh also deletes that screen's database rows before the new page is saved. On load-more,
     * network items are deduplicated and appended. Topic pages are never written to the database.
     */
    protected void appendWorks(List list, int requestScreenType, int requestCode) {
        if (list == null) {
            list = new ArrayList<WorkModel>();
        }
        final boolean isRefresh = requestCode == 43 || requestCode == 45
                || requestCode == 47 || requestCode == 49;

        // Cached lists arrive with NO_REQUEST_CODE. That code is not a refresh code, so they take
        // the append branch.
        boolean fromCache = requestCode == -1;
        if (isRefresh) {
            Glide.with(this).pauseRequestsRecursive();
            worksAdapter.appendFirstList(list);
            workList.clear();
            workList.addAll(list);
            Glide.with(this).resumeRequestsRecursive();
            if (!fromCache) {
                if (requestScreenType == ApiParams.exploreId)
                    DBUtils.getManage().deleteWorks(ApiParams.exploreId);
                else if (requestScreenType == ApiParams.followId)
                    DBUtils.getManage().deleteWorks(ApiParams.followId);
                else if (requestScreenType == ApiParams.nearbyId)
                    DBUtils.getManage().deleteWorks(ApiParams.nearbyId);
            }
        } else {
            if (!fromCache) {
                // Deduplicating before appending means that both the adapter and the saved rows
                // get only the new items.
                excludeLoaded(list, requestScreenType);
            }
            worksAdapter.appendList(list);
            workList.addAll(list);
        }

        if (!fromCache) {
            if (requestScreenType == ApiParams.exploreId)
                DBUtils.getManage().saveWorks(list, ApiParams.exploreId);
            else if (requestScreenType == ApiParams.followId)
                DBUtils.getManage().saveWorks(list, ApiParams.followId);
            else if (requestScreenType == ApiParams.nearbyId)
                DBUtils.getManage().saveWorks(list, ApiParams.nearbyId);
        }

        // The first and last dates are recomputed from workList after every merge.
        if (workList.size() == 0) {
            firstDate = -1;
            lastDate = -1;
        } else {
            firstDate = workList.get(0).getCreateDate();
            lastDate = workList.get(workList.size() - 1).getCreateDate();
        }
        KLog.i(firstDate + "____" + lastDate);
    }

    protected void showErrorView(int requestScreenType) {
        // Tapping the error view starts a new refresh. On the follow screen, the extra button
        // opens the search screen. The explore and nearby branches add nothing.
        loading_error.setVisibility(View.VISIBLE);
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refresh();
            }
        });
        if (requestScreenType == ApiParams.exploreId) {

        } else if (requestScreenType == ApiParams.followId) {
            loading_data_error_btn.setVisibility(View.VISIBLE);
            loading_data_error_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callbacks != null)
                        callbacks.openActivity(SearchActivity.class);
                }
            });
        } else if (requestScreenType == ApiParams.nearbyId) {

        }
    }

    /**
     * A non-empty cached list is appended as cache data, and currentPage goes up, for example from
     * -1 to 0, which enables load-more. An empty cache with an empty list removes the stored
     * fingerprint, so the next refresh is not skipped as unchanged. The footer is reset to Normal
     * in both cases.
     */
    protected void handleCachedResult(String taskName, Object obj, int requestScreenType) {
        if (CACHE_TASK_NAME.equals(taskName)) {
            List list = (List) obj;
            if (list != null && list.size() > 0) {
                appendWorks(list, requestScreenType, NO_REQUEST_CODE);
                currentPage++;
                finishResponse(requestScreenType);
            }else{
                if (workList.size() == 0){
                    if (requestScreenType == ApiParams.exploreId) {
                        PreferenceHelper.getInstance().remove("key_explore_index");
                    } else if (requestScreenType == ApiParams.followId) {
                        PreferenceHelper.getInstance().remove("key_follow_index");
                    } else if (requestScreenType == ApiParams.nearbyId) {
                        PreferenceHelper.getInstance().remove("key_nearby_index");
                    } else if (requestScreenType == ApiParams.topicId) {
                        tempIndexMD5 = "";
                    }
                }
                finishResponse(requestScreenType);
            }
            footerView.setState(LoadingFooter.State.Normal);
        }
    }

    /**
     * With a blank token, a new token is requested and a retry is posted after 1000 ms. With a
     * token and a network, a refresh status is sent. Without a network, nothing happens.
     */
    protected void loadWithToken(final int refreshRequestCode){
        if (callbacks != null) {
            String appToken = UserUtils.getAppToken();
            if (StringUtils.isBlank(appToken)) {
                AppTokenManager.initApptoken(getContext(), true);
                callbacks.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryLoadWithToken(refreshRequestCode);
                    }
                }, 1000);
            } else if (checkNetwork(getContext())) {
                onStatusChange(STATUS_REFRESH_REQUEST, new StatusObject(refreshRequestCode));
            }
        }
    }

    /**
     * retryCount is incremented before the check, so the fourth call returns at once.
     */
    private void retryLoadWithToken(final int refreshRequestCode) {
        retryCount++;
        if (retryCount > MAX_RETRY_COUNT)
            return;

        if (callbacks != null) {
            String appToken = UserUtils.getAppToken();
            if (StringUtils.isBlank(appToken)) {
                AppTokenManager.initApptoken(getContext(), true);
                callbacks.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryLoadWithToken(refreshRequestCode);
                    }
                }, 1000);
            } else if (checkNetwork(getContext())) {
                onStatusChange(STATUS_REFRESH_REQUEST, new StatusObject(refreshRequestCode));
            }
        }
    }

    /**
     * Stores the load-more code and calls onTokenInvalid before starting. The follow screen
     * refreshes only with a network and a logged-in user, and otherwise shows the error view.
     * Pull-to-refresh is wired to the same refresh status with refreshRequestCode.
     */
    protected void setupRefresh(final int requestScreenType, final int refreshRequestCode, int nextRequestCode) {
        this.nextRequestCode = nextRequestCode;
        onTokenInvalid();
        if (requestScreenType == ApiParams.followId) {
            if (checkNetwork(getContext()) && UserUtils.isLogin()) {
                refresh();
            } else {
                showErrorView(requestScreenType);
            }
        } else {
            refresh();
        }
        swipeLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                onStatusChange(STATUS_REFRESH_REQUEST, new StatusObject(refreshRequestCode));

            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });
    }

    @Override
    public void onStatusChange(int status) {
        throw new IllegalStateException("Must include StatusObject");
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        // The object must be a StatusObject, because the request code inside it selects both the
        // refresh or load-more behaviour and the screen type.
        StatusObject statusObject = (StatusObject) userObject;
        if (statusObject == null)
            throw new IllegalStateException("Must include StatusObject");
        boolean isRefresh = isRefreshCode(statusObject.requestCode);

        int requestScreenType = screenTypeOf(statusObject.requestCode);
        if (callbacks == null) {
            // When detached, only a load-more shows the network error footer, and the indicators
            // are still stopped.
            if (!isRefresh) {
                footerView.setState(LoadingFooter.State.NetWorkError, false);
            }
            finishResponse(requestScreenType);
        } else {
            switch (status) {
                case STATUS_REFRESH_REQUEST:
                    // A refresh request runs 300 ms later and a load-more on the next loop, both
                    // through the swipe layout's handler, so requestData runs on the UI thread.
                    swipeLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestData(TYPE_REFRESH, statusObject.requestCode);
                        }
                    }, 300);
                    break;
                case STATUS_LOAD_MORE_REQUEST:
                    swipeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            requestData(TYPE_LOAD_MORE, statusObject.requestCode);
                        }
                    });
                    break;
                case 1:
                    // Status 1 resets the stored app token before reporting the error.
                    AppTokenManager.resetApptoken(getActivity());
                    if (isRefresh) {
                        if (callbacks.isShowFragment(this)) {
                            callbacks.showCustomToast(R.string.toast_network_error);
                        }
                    } else {
                        footerView.setState(LoadingFooter.State.NetWorkError, false);
                    }
                    finishResponse(requestScreenType);
                    break;
                case 2:// 登录过期
                    // For a refresh, the expiry is announced with a toast and a DismissEvent on
                    // the default EventBus. For a load-more, the footer returns to Normal so
                    // paging can be retried.
                    if (isRefresh) {
                        ToastUtils.showMessage(getActivity(), R.string.toast_login_expired);
                        EventBus.getDefault().post(new DismissEvent());
                    } else {
                        footerView.setState(LoadingFooter.State.Normal, false);
                    }
                    finishResponse(requestScreenType);
                    break;
                case 4:// 需要登录
                    // The toast appears only while the host reports this fragment as shown. A
                    // load-more just restores the Normal footer.
                    if (isRefresh) {
                        if (callbacks.isShowFragment(this)) {
                            callbacks.showCustomToast(R.string.bbclip_login_first);
                        }
                    } else {
                        footerView.setState(LoadingFooter.State.Normal, false);
                    }
                    finishResponse(requestScreenType);
                    break;
                case 5:// 请求出现异常
                    if (isRefresh) {
                        if (callbacks.isShowFragment(this)) {
                            callbacks.showCustomToast(R.string.toast_network_error);
                        }
                    } else {
                        footerView.setState(LoadingFooter.State.NetWorkError, false);
                    }
                    finishResponse(requestScreenType);
                    break;
                case 6:// 无网络
                    if (isRefresh) {
                        if (callbacks.isShowFragment(this)) {
                            callbacks.showCustomToast(R.string.toast_not_network);
                        }
                    } else {
                        footerView.setState(LoadingFooter.State.NetWorkError, false);
                    }
                    finishResponse(requestScreenType);
                    break;
            }
        }
    }

    /**
     * Odd codes 43, 45, 47 and 49 are refreshes. 44, 46, 48 and 50 are their load-more partners.
     */
    private boolean isRefreshCode(int requestCode) {
        return requestCode == 43 || requestCode == 45
                || requestCode == 47 || requestCode == 49;
    }

    /**
     * Maps each refresh and load-more pair to its screen. Any other code gives 0.
     */
    private int screenTypeOf(int requestCode) {
        int requestScreenType = 0;
        if (requestCode == 43 || requestCode == 44)
            requestScreenType = ApiParams.exploreId;
        else if (requestCode == 45 || requestCode == 46)
            requestScreenType = ApiParams.followId;
        else if (requestCode == 47 || requestCode == 48)
            requestScreenType = ApiParams.nearbyId;
        else if (requestCode == 49 || requestCode == 50)
            requestScreenType = ApiParams.topicId;
        return requestScreenType;
    }

    /**
     * Shows the error view when workList is empty and hides it otherwise, then hides the progress
     * view and stops both the refresh and the load-more indicators.
     */
    protected void finishResponse(int requestScreenType) {
        KLog.i("onListResponseComplete");
        if (workList.isEmpty()) {
            showErrorView(requestScreenType);
        } else {
            loading_error.setVisibility(View.GONE);
        }

        hideUserProgress(workList.isEmpty());

        swipeLayout.finishRefresh();
        swipeLayout.finishRefreshLoadMore();

    }

    /**
     * The base version ignores the empty flag and always hides the progress view when it exists.
     */
    protected void hideUserProgress(boolean empty) {
        if (user_progress != null) {
            user_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the request code through the untyped argument of onStatusChange.
     */
    class StatusObject {
        int requestCode;

        StatusObject(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    @Bind(R.id.loading_error)
    protected View loading_error;
    @Bind(R.id.loading_data_error_btn)
    protected View loading_data_error_btn;
    @Bind(R.id.user_progress)
    protected View user_progress;

    public void autoRefresh() {
        swipeLayout.autoRefresh();
    }

    /**
     * Removes both the database rows and the stored fingerprint for the screen, so the next
     * refresh is never skipped as unchanged. The topic screen has neither, so it is not handled.
     */
    protected void clearCacheForType(int type) {
        if (type == ApiParams.exploreId) {
            DBUtils.getManage().deleteWorks(ApiParams.exploreId);
            PreferenceHelper.getInstance().remove("key_explore_index");
        } else if (type == ApiParams.followId) {
            DBUtils.getManage().deleteWorks(ApiParams.followId);
            PreferenceHelper.getInstance().remove("key_follow_index");
        } else if (type == ApiParams.nearbyId) {
            DBUtils.getManage().deleteWorks(ApiParams.nearbyId);
            PreferenceHelper.getInstance().remove("key_nearby_index");
        }
    }

    protected String transformRawData(String rawData){
        return rawData;
    }

    /**
     * Contract the hosting activity must implement. onAttach refuses any other host.
     */
    public interface Callbacks {
        void setUserModel(String userId, UserModel userModel);

        UserModel getUserModel(String userId);

        boolean isShowFragment(Fragment fragment);

        boolean hasNetWork();

        void showCustomToast(int messageRes);

        void openRecommendActivity(ExploreBannerInfo info);

        void openRecUser(RecUserModel user);

        void openActivity(Class<?> activity, Bundle option, int flags);

        void openActivity(Class<?> activity);

        void runOnUiThread(Runnable runnable);

        void postDelayed(Runnable runnable, long delayMillis);

        void onScrolled(int dy, int verticalOffset);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement Callbacks throws at once.
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        KLog.v("devtester", "onAttach:" + toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes the many null checks skip UI and network work once
        // detached.
        this.callbacks = null;
        KLog.v("devtester", "onDetach:" + toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Glide requests are resumed and paused together with the fragment.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    protected boolean checkNetwork(Context context) {
        return HttpUtils.isNetworkAvailable(context);
    }

    public void scrollTop() {
        // Scrolls only while the fragment is marked visible to the user.
        if (getUserVisibleHint() && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Applies a list sent back from the detail screen. Only codes 43 and 45 (explore and follow
     * refresh) replace the list. Other codes append and take over the detail screen's page. A
     * negative screen type is ignored. The database is not updated here.
     */
    public void onEventDetailRefreshed(WorkListEvent event) {
        if (event.requestScreenType >= 0) {
            boolean isRefresh = event.requestCode == 43 || event.requestCode == 45;
            if (isRefresh) {
                worksAdapter.appendFirstList(event.workModels);
                workList.clear();
                workList.addAll(event.workModels);
                currentPage = 0;
            } else {
                worksAdapter.appendList(event.workModels);
                workList.addAll(event.workModels);
                currentPage = event.currentPage;
            }
            if (workList.size() == 0) {
                firstDate = -1;
                lastDate = -1;
            } else {
                firstDate = workList.get(0).getCreateDate();
                lastDate = workList.get(workList.size() - 1).getCreateDate();
            }
        }

    }

    public void onEventWorkDeleted(AuthUserWorkEvent event) {
        // Removes the work from the adapter and the first workList entry with the same id.
        worksAdapter.removeWork(event.workId);
        for (int index = 0; index < workList.size(); index++) {
            WorkModel work = workList.get(index);
            if (event.workId.equals(work.getId())) {
                workList.remove(work);
                break;
            }
        }
    }

    /**
     * Tries the last clicked item first. For example, with one header, clickPosition 5 checks
     * workList index 4. If the id differs, the changed work is found by equality instead. The
     * database row is updated and the item rebound only when syncData reports a change.
     */
    public void onEventWorkChanged(WorkEvent event) {
        if (workList != null) {
            String workId = event.work.getId();
            int clickPosition = this.clickPosition;
            clickPosition -= worksAdapter.getHeadViewCount();
            if (clickPosition > -1 && clickPosition < workList.size() && workId != null) {
                WorkModel work = workList.get(clickPosition);
                if (workId.equals(work.getId())) {
                    boolean changed = work.syncData(event.work);
                    if (changed) {
                        DBUtils.getManage().updateWork(work);
                        // Uses the stored adapter position, which still includes the headers.
                        worksAdapter.notifyItemChanged(this.clickPosition);
                    }
                    return;
                }
            }
            if (workList.contains(event.work)) {
                int position = workList.indexOf(event.work);
                // The local variable is reused as an adapter position. The clickPosition field is
                // not changed.
                clickPosition = position + worksAdapter.getHeadViewCount();
                WorkModel cacheWorkModel = workList.get(position);
                if (cacheWorkModel.syncData(event.work)) {
                    DBUtils.getManage().updateWork(cacheWorkModel);
                    worksAdapter.notifyItemChanged(clickPosition);
                }
            }
        }
    }

    /**
     * Signing out hands cache clearing to the subclass.
     */
    public void onEventCleanCache(SignOutEvent event) {
        onCacheCleaned();
    }

    public void onEventUserFollowed(AttentionStatusEvent event) {

    }
}
