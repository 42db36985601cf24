/*
 * A fragment listing popular works tied either to a tag or to a music track, chosen by the
 * callback type NOTIFY_ACTION or NOTIFY_MUSIC. initRecyclerView builds a two-column staggered grid
 * or a three-column grid and attaches the loading footer and an endless scroll listener. loadPage
 * sends request 41 or 65 for a page, and handleResponseCode merges each reply into workList and
 * the adapter and sets the footer state. isRefreshing, currentPage, workList, adapter and callback
 * are inherited from UserFragment and are shared by these steps.
 */
package com.telvibex.tmt.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.work.WorkPage;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.widget.SpacingDecoration;
import com.technow.tmt.R;

public class HotFragment extends UserFragment {
    private View rootView;
    private LoadingFooter loadingFooter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_recycler, null);
        initRecyclerView(rootView);
        // Set before the first load so the reply replaces the list instead of appending to it.
        isRefreshing = true;
        loadPage(0);
        return rootView;
    }

    public void initRecyclerView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.v_scroll);
        loadingErrorView = view.findViewById(R.id.loading_error);
        loadingIndicator = (AVLoadingIndicatorView)view.findViewById(R.id.user_progress);
        loadingErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isRefreshing = true;
                loadPage(0);
            }
        });
        errorImage = (ImageView)view.findViewById(R.id.loading_data_error_img);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        int devide = getResources().getDimensionPixelSize(R.dimen.works_padding);
        //如果是action 类型的，页面样式是两列的布局
        if (callback != null && "NOTIFY_ACTION".equals(callback.getType())) {
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            int itemDecorationHorizontal = getResources().getDimensionPixelSize(R.dimen.works_bottom_padding);
            SpacingDecoration decoration = new SpacingDecoration(devide,itemDecorationHorizontal);
            recyclerView.addItemDecoration(decoration);
            adapter = WorksAdapter2.makeWorksAdapter(this, false,devide);
        } else if (callback != null && "NOTIFY_MUSIC".equals(callback.getType())) {   //如果相关的音乐
            // The music layout uses three columns with the same spacing in both directions.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            SpacingDecoration decoration = new SpacingDecoration(devide,devide);
            recyclerView.addItemDecoration(decoration);
            adapter = WorksAdapter.makeWorksAdapter(this, false,devide);
        }

        // Stable ids must be set before the adapter is attached to the list.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // The footer is made once and added before the counts are read, so the scroll
        // listener's footer count includes it.
        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(getContext());
        }
        adapter.setFooterView(loadingFooter);
        // Header and footer counts are read once, here, so later changes to the adapter's headers
        // or footers do not reach the listener.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView,adapter.getHeadViewCount(),adapter.getFooterCount()) {
            @Override
            public void onLoadMore(View view) {
                super.onLoadMore(view);
                // Skips a request while one is running, after the last page, or while currentPage
                // is negative. Setting Loading before the request keeps further idle scroll events
                // from sending duplicates.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd || currentPage < 0) {
                    return;
                }
                // false keeps the loading view hidden although the state is Loading.
                loadingFooter.setState(LoadingFooter.State.Loading, false);
                loadPage(currentPage + 1);
            }
        });
    }

    @Override
    protected boolean handleResponseCode(JSONObject result, int requestCode, String responseCode) {
        super.handleResponseCode(result, requestCode, responseCode);
        switch (requestCode) {
            case 41:   //获取同主题相关的作品列表
            case 65:   //获取同音乐相关的作品
                if ("200".equals(responseCode)) {  //请求成功
                    WorkPage workses = ResponseJsonParser.instance().readJsonTempWork(result);
                    boolean hasMore = true;
                    // No more pages if the reply could not be parsed or the server marks this page
                    // as the last.
                    if (workses == null || workses.isLast()) {
                        hasMore = false;
                    }
                    if (isRefreshing) {  //下拉刷新
                        workList.clear();
                        currentPage = 0;
                        if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                            // Page items are placed first, then each add at index 0 pushes in
                            // front, so [a, b] becomes [source, demo, a, b], the same order the
                            // empty branch builds.
                            workList.addAll(0, workses.getContent());
                            //合成作品
                            if (callback != null && callback.isComposite() && callback.getDemoVideo() != null
                                    && callback.getSourceVideo() != null) {
                                workList.add(0, callback.getDemoVideo());
                                workList.add(0, callback.getSourceVideo());
                            }
                        } else {
                            hasMore = false;
                            //如果是合成作品
                            if (callback != null && callback.isComposite() && callback.getDemoVideo() != null
                                    && callback.getSourceVideo() != null) {
                                workList.add(callback.getSourceVideo());
                                workList.add(callback.getDemoVideo());
                            }
                        }
                        // The adapter receives the whole workList, including the two composite
                        // videos when present.
                        adapter.appendFirstList(workList);
                    } else {  //上拉加载更多
                        //没有返回东西
                        if (workses == null || workses.getContent() == null || workses.getContent().size() == 0) {
                            hasMore = false;
                        } else {
                            // The page counter advances only when a non-empty page arrives; an
                            // empty page ends paging instead.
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
                } else if (!isRefreshing) {  //上拉加载更多失败
                    if ("1".equals(responseCode) || "3".equals(responseCode)  || "20001".equals(responseCode)) {
                        if (workList.size() == 0) {
                            loadingFooter.setState(LoadingFooter.State.NetWorkError, false);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.NetWorkError);
                        }
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    }
                }
                // Runs after every reply to either request, whether it succeeded or failed.
                updateLoadState(true);
                break;
            default:
                break;
        }
        // Returns true for every request code, including ones not handled here.
        return true;
    }

    /**
     * Pages start at 0. When callback is null or its type matches neither case, no request is
     * sent.
     */
    private void loadPage(int page) {
        String appToken = UserUtils.getAppToken();  //获取token
        if (callback != null && "NOTIFY_ACTION".equals(callback.getType())) {   //根据主题ID获取热门作品
            doRequest(ApiParams.worksForTagsUrl, ApiParams.getWorksForTagsParam(appToken, callback.getTagId(), -1, page, "desc", -1L, -1L,0), 41, false, true);
        } else if (callback != null && "NOTIFY_MUSIC".equals(callback.getType())) {    //根据音乐ID获取相关热门作品
            doRequest(ApiParams.worksByMusicUrl, ApiParams.getFindWorksByMusicParam(appToken, callback.getMusicId(), -1, page, "desc",0), 65, false, true);
        }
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
    protected String getType2() {
        // Builds the key as the callback type followed by ":hot_video", for example
        // NOTIFY_MUSIC:hot_video.
        return callback.getType() + ":hot_video";
    }

    @Override
    protected int getRequestScreenType() {
        // -16 for music lists and -14 for every other type.
        return "NOTIFY_MUSIC".equals(callback.getType()) ? -16 : -14;
    }
}
