/*
 * A fragment showing the works liked by the profile user in a three-column grid, paged through
 * request 23 with the user id from the callback. initRecyclerView wires the adapter, the footer
 * and an endless scroll listener whose onLoadMore requests currentPage + 1. handleResponseCode
 * replaces or extends workList and the adapter and sets the footer state from the reply.
 * onEventLikeChanged keeps the adapter in step with like and unlike events without a reload.
 */
package com.telvibex.tmt.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.work.WorkModel;
import com.telvibex.tmt.bean.work.WorkPage;
import com.telvibex.tmt.eventbus.WorkLikeEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.widget.SpacingDecoration;
import com.technow.tmt.R;

public class LikeFragment extends UserFragment {
    private View rootView;
    private LoadingFooter loadingFooter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_recycler, null);
        initRecyclerView(rootView);
        // Marks the first load as a refresh so its reply clears and replaces the list.
        isRefreshing = true;
        loadPage(0);
        return rootView;
    }

    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.v_scroll);
        loadingErrorView = view.findViewById(R.id.loading_error);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.user_progress);
        loadingErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isRefreshing = true;
                loadPage(0);
            }
        });

        int divide = getResources().getDimensionPixelSize(R.dimen.works_padding);
        // Uses the works padding between columns and the bottom padding between rows.
        SpacingDecoration decoration = new SpacingDecoration(divide, getResources().getDimensionPixelSize(R.dimen.works_bottom_padding));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is built for three columns, matching the grid manager above.
        adapter = WorksAdapter2.makeWorksAdapter(this, false, 3, divide);

        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The footer is made once and kept when the view is recreated, so its state carries over.
        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(getContext());
        }
        adapter.setFooterView(loadingFooter);


        // Header and footer counts are captured at this point, after the footer was added.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView, adapter.getHeadViewCount(), adapter.getFooterCount()) {
            @Override
            public void onLoadMore(View view) {
                super.onLoadMore(view);
                // Same guard as the hot list: no request while loading, after the end, or while
                // currentPage is negative.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd || currentPage < 0) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading, false);
                loadPage(currentPage + 1);
            }
        });

    }

    @Override
    protected boolean handleResponseCode(JSONObject result, int requestCode, String responseCode) {
        super.handleResponseCode(result, requestCode, responseCode);
        switch (requestCode) {
            case 23:  //获取个人喜欢的视频
                if ("200".equals(responseCode)) {
                    WorkPage workses = ResponseJsonParser.instance().readJsonTempWork(result);
                    boolean hasMore = true;
                    // Paging stops if parsing failed or the server flags this page as the last.
                    if (workses == null || workses.isLast()) {
                        hasMore = false;
                    }
                    if (isRefreshing) {  //下拉刷新
                        // A refresh empties the local list and restarts paging at page 0.
                        workList.clear();
                        currentPage = 0;
                        if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                            adapter.appendFirstList(workses.getContent());
                            workList.addAll(0,workses.getContent());
                        } else {  //没有加载到返回数据
                            // An empty list is still passed so the adapter drops the items it held
                            // before the refresh.
                            adapter.appendFirstList(new ArrayList<WorkModel>());
                            hasMore = false;
                        }
                    } else {                //上拉加更多
                        if (workses == null || workses.getContent() == null || workses.getContent().size() == 0) {
                            hasMore = false;
                        } else {
                            // currentPage advances only on a non-empty page, so the next scroll
                            // asks for the following page.
                            currentPage++;
                            adapter.appendList(workses.getContent());
                            workList.addAll(workses.getContent());
                        }
                    }
                    if (hasMore) {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, false);
                    }
                } else if (!isRefreshing) { //加载更多失败
                    // Codes 1, 3 and 20001 show the network error footer, kept hidden while
                    // nothing is listed; other failures reset the footer to Normal so scrolling
                    // can retry.
                    if ("1".equals(responseCode) || "3".equals(responseCode) || "20001".equals(responseCode)) {
                        if (workList.size() == 0) {
                            loadingFooter.setState(LoadingFooter.State.NetWorkError, false);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.NetWorkError);
                        }
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    }
                }
                // Called after every reply to request 23, whether it succeeded or failed.
                updateLoadState(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void loadPage(int page) {
        String appToken = UserUtils.getAppToken();
        // callback is used without a null check, so it must be set before the first load.
        String userId = callback.getProfileUserId();
        doRequest(ApiParams.personalWorksLikeUrl, ApiParams.getPersonalWorksLikeParam(appToken, userId, -1, page, -1L, -1L), 23, false, true);

    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void pullToRefresh() {
        isRefreshing = true;
        loadPage(0);
    }

    @Override
    public void refreshComplete() {
        loadingIndicator.setVisibility(View.GONE);
        if (callback != null) {
            callback.refreshComplete();
        }
    }

    @Override
    protected boolean isFromSelf() {
        return true;
    }

    @Override
    protected String getType2() {
        return "user_likes";
    }

    @Override
    public void onEventLikeChanged(WorkLikeEvent event) {
        // A new like is shown at the top; an unlike removes the work by id. Only the adapter is
        // changed.
        if (event.liked) {
            adapter.appendFirst(new WorkModel(event.work));
        } else {
            adapter.removeWork(event.work.getId());
        }
    }

    @Override
    protected int getRequestScreenType() {
        // The screen type for the likes list is -12.
        return -12;
    }
}
