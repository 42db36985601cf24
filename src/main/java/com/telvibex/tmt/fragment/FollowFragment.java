/*
 * Shows works from followed users, and shows a list of recommended users to follow when that feed
 * is empty. Works loading reuses BaseFragment: request codes 45 (first page) and 46 (next page) go
 * out through onBeginLoadDataFromServer and come back through onEndLoadDataFromServer. When the
 * token is invalid, cached works from the local database are used instead. Recommended users load
 * separately through requestRecUsers, into a standalone list and into a header above the works
 * list. The two loads can finish in either order, so followDataLoaded and recUserDataLoaded are
 * shared state, and the progress view hides only once both are set.
 */
package com.telvibex.tmt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.activity.UserActivity;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.bean.work.FollowModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.eventbus.AttentionEvent;
import com.telvibex.tmt.eventbus.AttentionStatusEvent;
import com.telvibex.tmt.eventbus.UserEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.user.RecUserView;
import com.telvibex.tmt.utils.PreferenceHelper;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Request;

public class FollowFragment extends BaseFragment {
    /**
     * Filled by the generated view binder in bind and set to null in unbind, so these are valid
     * only while the view exists.
     */
    @Bind(R.id.rec_user_list)
    protected SwipeListView mRecUserList;
    @Bind(R.id.swipe_container_rec)
    protected MaterialRefreshLayout swipeLayoutRec;
    @Bind(R.id.swipe_container_rec_layout)
    protected View swipe_container_rec_layout;

    /**
     * A new adapter is created on each non-empty recommended-user response. It stays null until
     * then, and several paths read null as "no recommended users yet".
     */
    private CommonAdapter<RecUserModel> recUserAdapter;
    /**
     * Positions the adapter reports as it binds rows. applyAttentionResult scans them to find the
     * user a follow response refers to, and they are cleared when a new list arrives.
     */
    private ArrayList<Integer> recUserPositions = new ArrayList<Integer>();
    protected RecUserView recUserView;
    /**
     * followDataLoaded and recUserDataLoaded together gate hideProgressIfReady. followDataEmpty
     * records whether the last works result was empty, so whichever load finishes second can
     * switch to the recommended layout.
     */
    private boolean followDataLoaded = false;
    private boolean followDataEmpty = false;
    private boolean recUserDataLoaded = false;

    @Override
    public void onBeginLoadDataFromServer(int load_type) {
        String token = UserUtils.getAppToken();
        String echostr = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();
        // load_type 1 starts from scratch with a -1 date. Any other value sends lastDate so the
        // next page is fetched. Codes 45 and 46 match the ones passed to setupRefresh.
        if (load_type == 1) {
            super.onBeginLoadDataFromServer(ApiParams.worksForFollowerUrl,
                    ApiParams.getWorksForFollowParam(token, echostr, userId, -1, -1, -1L, -1L, -1), 45);
        } else {
            super.onBeginLoadDataFromServer(ApiParams.worksForFollowerUrl,
                    ApiParams.getWorksForFollowParam(token, echostr, userId, -1, -1, -1L, lastDate, -1), 46);
        }
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject js, String responseCode, String message, int requestCode) {
        // Set first, before any handling, so every progress check made during or after this
        // response counts the works load as done, even when the response is an error.
        followDataLoaded = true;
        boolean isHandled = super.onEndLoadDataFromServer(js, responseCode, message, requestCode);
        if (!isHandled) {
            super.handleListResult(js, ApiParams.followId, responseCode, message, requestCode);
        }
        // Returns true whether the base class or handleListResult took the response.
        return true;
    }

    @Override
    protected void onWorksLoaded(List models, int loadType) {
        super.appendWorks(models, ApiParams.followId, loadType);
    }

    @Override
    public void initView() {
        super.setupRefresh(ApiParams.followId, 45, 46);
    }

    @Override
    protected void onTokenInvalid() {
        // Offline fallback: the cache read runs as a named task, and handleTaskResult below hands
        // its result to handleCachedResult for the follow list.
        addTask("doByCache_NewModle", new Callable<List<FollowModel>>() {
            @Override
            public List<FollowModel> call() throws Exception {
                // -1 means no page has loaded yet, so the cache query is anchored at the current
                // time and asks for 10 works.
                if (lastDate == -1) {
                    lastDate = System.currentTimeMillis();
                }
                return DBUtils.getManage().getFollowWorks(lastDate, 10);
            }
        });
    }

    @Override
    protected void handleTaskResult(String taskName, Object model) {
        super.handleCachedResult(taskName, model, ApiParams.followId);
    }

    @Override
    protected void onCacheCleaned() {
        clearCacheForType(ApiParams.followId);
    }

    @Override
    public void refresh() {
        // Loads only when there is an app token and a network. Otherwise the works load is marked
        // done, so the progress view does not wait on a request that never starts.
        if (!StringUtils.isBlank(UserUtils.getAppToken()) && checkNetwork(getContext())) {
            loadWithToken(45);
        } else {
            followDataLoaded = true;
            hideProgressIfReady();
            KLog.e("mxr", "refresh::hadLoadFollowData=" + followDataLoaded + ";hadLoadRecommendUsersData=" + recUserDataLoaded);
        }
    }

    @Override
    public void onLogin() {
        // The first login fetches recommended users. Later logins reuse the existing adapter and
        // only show its layout.
        if (recUserAdapter == null) {
            recUserDataLoaded = false;
            requestRecUsers();
        } else {
            showRecUserLayout();
        }
        // responded is cleared in onLogout, so logging out and back in reloads the feed. If a
        // response has already arrived, no reload is made.
        if (!responded) {
            refresh();
        }
    }

    @Override
    public void onLogout() {
        KLog.v("jdoe", "Follow logout");
        // Drops cached works, the adapter's rows and the backing list, so no data from the
        // previous session stays on screen.
        onCacheCleaned();
        if (worksAdapter != null) {
            worksAdapter.clear();
        }
        if (workList != null) {
            workList.clear();
        }
        // This must come before showErrorView: it hides the recommended layout, which would
        // otherwise make the overridden showErrorView return without showing anything.
        showFollowLayout();
        showErrorView(ApiParams.followId);
        responded = false;
    }

    @Override
    protected String getSourceTag() {
        return "Follow";
    }

    @Override
    protected int getScreenType() {
        return ApiParams.followId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under getSourceTag, so analytics time this screen as
        // "Follow".
        MobclickAgent.onPageStart(getSourceTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getSourceTag());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefreshLayout();
        // Settles both load flags up front. When offline, neither load runs, so both count as
        // done. When logged in, the recommended request starts. When logged out, there are no
        // recommended users to wait for.
        if (!checkNetwork(getContext())) {
            followDataLoaded = true;
            recUserDataLoaded = true;
            hideProgressIfReady();
        } else if (UserUtils.isLogin()) {
            requestRecUsers();
            hideProgressIfReady();
        } else {
            recUserDataLoaded = true;
            hideProgressIfReady();
        }
    }

    private void initRefreshLayout() {
        // Only pull-to-refresh is enabled, because the recommended list has no further pages.
        swipeLayoutRec.setCanLoadMore(false);
        swipeLayoutRec.setCanRefresh(true);
        swipeLayoutRec.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // The request is posted on the layout after 500 ms, so it runs on the UI thread.
                long delay = 500L;
                materialRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRecUsers();
                    }
                }, delay);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });
    }

    private boolean isRecUserLayoutShown() {
        // Used by showErrorView to keep the error view from covering the recommended users.
        return swipe_container_rec_layout.getVisibility() == View.VISIBLE;
    }

    /**
     * The recommended list replaces both the works list and the error view. showFollowLayout is
     * the inverse, but it leaves the error view as it is.
     */
    private void showRecUserLayout() {
        swipe_container_rec_layout.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        loading_error.setVisibility(View.GONE);
    }

    private void showFollowLayout() {
        swipe_container_rec_layout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
    }

    private void showRecUserHeader(List<RecUserModel> models) {
        // Returns early when a header is already present or there are no users, so repeated loads
        // do not stack headers.
        if (worksAdapter.getHeadViewCount() == 1 || models == null || models.size() == 0) {
            return;
        }
        // the user's choice to close the header is reset once a day
        boolean isNewDate = false;
        // Example: a last sync 25 hours ago is more than 86,400,000 ms, so the close flag is
        // cleared and the header shows again even though the user closed it.
        if (System.currentTimeMillis() - UserUtils.getRecUserSyncTime() > 24 * 60 * 60 * 1000) {
            isNewDate = true;
            PreferenceHelper.getInstance().putBoolean("key_rec_user_close", false);
        }
        boolean recCloseFlag = PreferenceHelper.getInstance().getBoolean("key_rec_user_close", false);
        if (isNewDate || !recCloseFlag) {
            // Showing the header stamps a new sync time, so the 24-hour window restarts from each
            // display.
            UserUtils.setRecUserSyncTime();
            // The header view is created once and reused across loads.
            if (recUserView == null) {
                recUserView = new RecUserView(getContext());
            }
            worksAdapter.setHeaderUserView(recUserView, models);
            recUserView.initRecUser(models, new RecUserView.RecUserListener() {
                @Override
                public void onRecUserClicked(RecUserModel model) {
                    if (callbacks != null) {
                        callbacks.openRecUser(model);
                    }
                }

                @Override
                public void onItemClose(RecUserModel model) {

                }

                @Override
                public void onItemFollowClick(RecUserModel model) {
                    // Code 74 marks a follow sent from the header, so the response updates
                    // recUserView rather than the list adapter. No model list is passed because
                    // the header handles its own result.
                    sendAttentionRequest(ApiParams.attentionUserUrl,
                            ApiParams.attentionUserParam(UserUtils.getAppToken(), UserUtils.getAuthToken(), UserUtils.getAuthUserId(),
                                    model.getId()), 74, null);
                }

                @Override
                public void closeClick() {
                    // Closing removes the header and sets the flag that keeps it hidden until the
                    // next 24-hour reset.
                    worksAdapter.removeHeaderView();
                    PreferenceHelper.getInstance().putBoolean("key_rec_user_close", true);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_staggered_grid_follow;
    }

    /**
     * Sends a follow or unfollow request and routes the outcome by request code: 74 goes to the
     * header view, any other code goes to the recommended list, which is the only path that needs
     * models. A network failure, a non-200 code, bad JSON or no network each redraw the target
     * that raised the request. An empty body leaves views as they are.
     */
    private void sendAttentionRequest(final String url, Map<String, String> map, final int requestcode, final List<RecUserModel> models) {
        if (HttpUtils.isNetworkAvailable(getActivity())) {
            Call call = HttpUtils.getRequestData(true, url, getActivity(), map, new HttpResponseHandler() {
                @Override
                public void onFailure(Request request, IOException e) {
                    KLog.e("change Attention failed!");
                    // The call is dropped from requestCalls on each outcome, matching the put made
                    // after the request starts.
                    requestCalls.remove(url);
                    if (requestcode == 74) {
                        recUserView.notifyDataSetChanged("", -1);
                    } else {
                        recUserAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(int paramInt, String result) {
                    requestCalls.remove(url);
                    try {
                        if (!StringUtils.isEmpty(result)) {
                            JSONObject js = JSONObject.parseObject(result);
                            String code = js.getString("code");
                            // Only code "200" counts as success. A missing or different code is
                            // handled like a failure.
                            if (code != null && "200".equals(code)) {
                                JSONObject jsonResult = ResponseJsonParser.instance().readJsonData(js);
                                if (requestcode == 74) {
                                    recUserView.changeAttention(jsonResult);
                                } else {
                                    // The list path needs a userId in the result to know which
                                    // user changed. Without one, nothing is redrawn.
                                    if (jsonResult != null && jsonResult.containsKey("userId"))
                                        applyAttentionResult(jsonResult, models);
                                }
                            } else if (requestcode == 74) {
                                recUserView.notifyDataSetChanged("", -1);
                            } else {
                                recUserAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        KLog.e(result);
                        if (requestcode == 74) {
                            recUserView.notifyDataSetChanged("", -1);
                        } else {
                            recUserAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            requestCalls.put(url, call);
        } else {
            // When offline, no request is sent. The target is redrawn after 500 ms, and a toast
            // reports that there is no network.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (requestcode == 74) {
                        recUserView.notifyDataSetChanged("", -1);
                    } else {
                        recUserAdapter.notifyDataSetChanged();
                    }
                }
            }, 500);
            ToastUtils.showMessage(getActivity(), R.string.toast_not_network);
        }
    }

    /**
     * Finds the user named by userId among the positions the adapter recorded, flips their status,
     * broadcasts the change and redraws that row. Example: a recorded position 3 whose user has
     * status 0 becomes 1 and posts AttentionEvent with action 1. Status 1 becomes 0 with action 2.
     * Any other status posts no AttentionEvent but still posts UserEvent.
     */
    private void applyAttentionResult(JSONObject jsonResult, List<RecUserModel> models) {
        String id = jsonResult.getString("userId");
        Integer changedIndex = -1;
        if (id != null) {
            // Only recorded positions are searched, so a user whose row was never bound is not
            // found and nothing changes.
            for (Integer index : recUserPositions) {
                UserModel m = models.get(index);
                if (id.equals(m.getId())) {
                    changedIndex = index;
                    int actiontype = -1;
                    if (m.getAttentionStatus() == 0) {
                        m.setAttentionStatus(1);
                        actiontype = 1;
                    } else if (m.getAttentionStatus() == 1) {
                        m.setAttentionStatus(0);
                        actiontype = 2;
                    }
                    if (actiontype != -1) {
                        EventBus.getDefault().post(new AttentionEvent(UserUtils.getAuthUserId(), id, actiontype));
                    }
                    EventBus.getDefault().post(new UserEvent(m));
                    break;
                }
            }
            if (changedIndex > -1) {
                // removes the stored position value, not the element at that index
                recUserPositions.remove(changedIndex);
                // Redraws only the changed row, and records that a recommended follow was made.
                recUserAdapter.notifyDataSetChanged(mRecUserList, changedIndex.intValue());
                UserUtils.setRecUserFollowClicked(true);
            }
        }
    }

    /**
     * Requests recommended users. Failure, success, bad JSON and no network each mark the
     * recommended load done, end both refresh indicators and check the progress view, so neither
     * is left spinning.
     */
    private void requestRecUsers() {
        if (HttpUtils.isNetworkAvailable(getActivity())) {
            Call call = HttpUtils.getRequestData(true, ApiParams.recommendUserInfoUrl, getActivity(), ApiParams.getRecommendUserInfoParam(UserUtils.getAppToken(), UserUtils.getAuthToken(), UserUtils.getAuthUserId(), 10, -1), new HttpResponseHandler() {
                @Override
                public void onFailure(Request request, IOException e) {
                    requestCalls.remove(ApiParams.recommendUserInfoUrl);
                    recUserDataLoaded = true;
                    hideProgressIfReady();
                    swipeLayoutRec.finishRefresh();
                    swipeLayoutRec.finishRefreshLoadMore();
                }

                @Override
                public void onSuccess(int paramInt, String result) {
                    requestCalls.remove(ApiParams.recommendUserInfoUrl);
                    // Marked done before parsing, so the progress check inside onRecUsersLoaded
                    // already counts this load.
                    recUserDataLoaded = true;
                    try {
                        if (!StringUtils.isEmpty(result)) {
                            JSONObject js = JSONObject.parseObject(result);
                            String code = js.getString("code");
                            // A non-200 code leaves any earlier recommended list in place.
                            if (code != null && "200".equals(code)) {
                                List<RecUserModel> ms = ResponseJsonParser.instance().readJsonRecUserModel(js);
                                onRecUsersLoaded(ms);
                            }
                        }
                        swipeLayoutRec.finishRefresh();
                        swipeLayoutRec.finishRefreshLoadMore();
                        hideProgressIfReady();
                    } catch (JSONException e) {
                        KLog.e(result);
                        swipeLayoutRec.finishRefresh();
                        swipeLayoutRec.finishRefreshLoadMore();
                        hideProgressIfReady();
                    }
                }
            });
            requestCalls.put(ApiParams.recommendUserInfoUrl, call);
        } else {
            recUserDataLoaded = true;
            hideProgressIfReady();
            swipeLayoutRec.finishRefresh();
            swipeLayoutRec.finishRefreshLoadMore();
            ToastUtils.showMessage(getActivity(), R.string.toast_not_network);
        }
    }

    @Override
    public void onEventUserFollowed(AttentionStatusEvent followStatusEvent) {
        UserUtils.setRecUserFollowClicked(true);
        if (recUserAdapter != null) {
            String userId = followStatusEvent.userId;
            for (UserModel user : recUserAdapter.getData()) {
                if (followStatusEvent.userId.equals(user.getId())) {
                    user.setAttentionStatus(followStatusEvent.attentionStatus);
                    recUserAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if (recUserView != null) {
                recUserView.notifyDataSetChanged(userId, followStatusEvent.attentionStatus);
            }
        }
    }

    /**
     * On a non-empty response, rebuilds the recommended list: a new adapter, row click handling,
     * and the header over the works list. In every case it then switches to the recommended layout
     * if the works feed has already loaded empty, which covers the works load finishing first.
     */
    private void onRecUsersLoaded(final List<RecUserModel> recUserModels) {
        if (recUserModels != null && recUserModels.size() > 0) {
            KLog.e("jdoe", "doRecUserResult:" + recUserModels.size());
            recUserPositions.clear();
            recUserAdapter = new CommonAdapter<RecUserModel>(getActivity(), R.layout.item_rec_user_follow) {
                @Override
                protected void convert(final ViewHolder helper, final RecUserModel user) {
                    if (user != null) {
                        if (!TextUtils.isEmpty(user.getNickName())) {
                            helper.setText(R.id.user_name, user.getNickName());
                        } else {
                            helper.setText(R.id.user_name, "");
                        }
                        // Status -1 means unresolved. It is derived once from isIsAttention and
                        // written back to the model, so later binds and toggles see 0 or 1.
                        if (user.getAttentionStatus() == -1) {
                            if (user.isIsAttention()) {
                                user.setAttentionStatus(1);
                            } else {
                                user.setAttentionStatus(0);
                            }
                        }
                        // Captured for the click handler below, so a click toggles from the state
                        // shown when the row was bound.
                        final boolean isAttention;
                        if (user.getAttentionStatus() == 1) {
                            helper.setText(R.id.user_follow_txt, getString(R.string.following));
                            isAttention = true;
                        } else if (user.getAttentionStatus() == 0) {
                            helper.setText(R.id.user_follow_txt, getString(R.string.follow));
                            isAttention = false;
                        } else {
                            isAttention = false;
                        }
                        helper.setViewSelected(R.id.user_follow, isAttention);
                        helper.setText(R.id.user_video, user.getWorkses() + "");
                        helper.setText(R.id.user_fans, user.getFans() + "");
                        helper.setImageUrl(R.id.user_head, user.getHeadUrl(), R.drawable.default_round_head);

                        // The level picks a label, badge and color: ZERO has no badge, ONE bronze,
                        // TWO silver, THREE gold. An unknown level keeps the ZERO defaults.
                        String user_weight = getString(R.string.rec_user_weight_champ);
                        int user_weight_img = -1;
                        int user_weight_color = getResources().getColor(R.color.color_ff9e20);
                        if ("ZERO".equals(user.getLevel())) {
                            user_weight = getString(R.string.rec_user_weight_champ);
                            user_weight_color = getResources().getColor(R.color.color_ff9e20);
                        } else if ("ONE".equals(user.getLevel())) {
                            user_weight = getString(R.string.rec_user_weight_player);
                            user_weight_img = R.mipmap.rec_user_bronze_v1;
                            user_weight_color = getResources().getColor(R.color.color_c2c1c2);
                        } else if ("TWO".equals(user.getLevel())) {
                            user_weight = getString(R.string.rec_user_weight_elf);
                            user_weight_img = R.mipmap.rec_user_silver_v2;
                            user_weight_color = getResources().getColor(R.color.color_c6a08c);
                        } else if ("THREE".equals(user.getLevel())) {
                            user_weight = getString(R.string.rec_user_weight_elf);
                            user_weight_img = R.mipmap.rec_user_gold_v3;
                            user_weight_color = getResources().getColor(R.color.color_c6a08c);
                        }
                        if (user_weight_img != -1) {
                            helper.setVisible(R.id.user_weight_img, true);
                            helper.setImageUrl(R.id.user_weight_img, "", user_weight_img);
                        } else {
                            helper.setVisible(R.id.user_weight_img, false);
                        }
                        helper.setText(R.id.user_weight, user_weight);
                        // The label is filled and colored but stays hidden.
                        helper.setVisible(R.id.user_weight, false);
                        helper.setTextColor(R.id.user_weight, user_weight_color);

                        helper.setOnClickListener(R.id.user_follow, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button flips before the request is sent. A failed request
                                // redraws the row from the model, whose status changes only when
                                // applyAttentionResult handles a success.
                                helper.setViewSelected(R.id.user_follow, !isAttention);
                                if (isAttention) {
                                    helper.setText(R.id.user_follow_txt, getString(R.string.follow));
                                } else {
                                    helper.setText(R.id.user_follow_txt, getString(R.string.following));
                                }
                                sendAttentionRequest(ApiParams.attentionUserUrl, ApiParams.attentionUserParam(UserUtils.getAppToken(), UserUtils.getAuthToken(), UserUtils.getAuthUserId(), user.getId()), 26, recUserModels);
                            }
                        });
                    }
                }

                @Override
                protected void recordPosition(ViewHolder helper, RecUserModel item, int pos) {
                    // Each call appends, so a position bound twice appears twice. The list is
                    // cleared only when a new response arrives.
                    recUserPositions.add(pos);
                }
            };

            mRecUserList.setAdapter(recUserAdapter);
            mRecUserList.setHasMore(false);
            mRecUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // Opens the user's page with the model as a serializable extra, after logging
                    // the click to both analytics services.
                    bundle.putSerializable("userModel", (Serializable) recUserModels.get(position));
                    UmengEvents.umeng(getActivity(), "Rec User", recUserModels.get(position));
                    FirebaseLogger.firebase(getActivity(), "Rec User", recUserModels.get(position));
                    if (callbacks != null) {
                        callbacks.openActivity(UserActivity.class, bundle, 0);
                    }
                }
            });

            recUserAdapter.clearNonotify();
            recUserAdapter.addAll(recUserModels);
            showRecUserHeader(recUserModels);
        }
        if (followDataLoaded && followDataEmpty && recUserAdapter != null) {
            showRecUserLayout();
        }
        KLog.e("mxr", "doRecUserResult::hadLoadFollowData=" + followDataLoaded + ";hadLoadRecommendUsersData=" + recUserDataLoaded);
        hideProgressIfReady();
    }

    @Override
    protected void hideUserProgress(boolean empty) {
        UserUtils.setRecUserFollowClicked(false);
        if (!empty) {
            followDataEmpty = false;
            showFollowLayout();
        } else {
            followDataEmpty = true;
            if (recUserDataLoaded && recUserAdapter != null) {
                showRecUserLayout();
            }
        }
        KLog.e("mxr", "doResponseComplete::hadLoadFollowData=" + followDataLoaded + ";hadLoadRecommendUsersData=" + recUserDataLoaded);
        hideProgressIfReady();
    }

    @Override
    protected void showErrorView(int type) {
        if (isRecUserLayoutShown()) {
            return;
        }
        super.showErrorView(type);
    }

    private void hideProgressIfReady() {
        // Hides the shared progress view only when both loads have reported, whichever finishes
        // last. user_progress may be null.
        if (followDataLoaded && recUserDataLoaded && user_progress != null) {
            user_progress.setVisibility(View.GONE);
        }
    }
}
