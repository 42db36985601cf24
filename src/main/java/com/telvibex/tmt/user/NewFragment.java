/*
 * Shows a paged list of works for one tag or one music track, chosen by the callback's type, and
 * loads more pages as the user scrolls. onCreateView builds the list and asks for page 0. loadPage
 * sends request 41 for NOTIFY_ACTION or 65 for NOTIFY_MUSIC, and handleResponseCode merges each
 * answer into workList and the adapter. The scroll listener and handleResponseCode coordinate
 * through currentPage, isRefreshing and the footer's state; while the footer is Loading or TheEnd,
 * no further page is requested. Pull-to-refresh and a tap on the error view both restart from page
 * 0 with isRefreshing set.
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

public class NewFragment extends UserFragment {
    private View rootView;
    /**
     * Reused across initRecyclerView calls, and its state is the guard that keeps onLoadMore from
     * sending duplicate page requests.
     */
    private LoadingFooter loadingFooter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_recycler, null);
        initRecyclerView(rootView);

        // Marks the first load as a refresh, so handleResponseCode clears workList and resets
        // currentPage instead of appending.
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
        errorImage = (ImageView) view.findViewById(R.id.loading_data_error_img);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // One spacing value in pixels, used for the item gaps and also passed to the adapter
        // factory.
        int devide = getResources().getDimensionPixelSize(R.dimen.works_padding);

        // Tag lists get a two-column staggered grid with a separate bottom spacing and
        // WorksAdapter2. Music lists get a three-column grid with equal spacing and WorksAdapter.
        if (callback != null && "NOTIFY_ACTION".equals(callback.getType())) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            SpacingDecoration decoration = new SpacingDecoration(devide, getResources().getDimensionPixelSize(R.dimen.works_bottom_padding));
            recyclerView.addItemDecoration(decoration);
            adapter = WorksAdapter2.makeWorksAdapter(this, false, devide);
        } else if (callback != null && "NOTIFY_MUSIC".equals(callback.getType())) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            SpacingDecoration decoration = new SpacingDecoration(devide, devide);
            recyclerView.addItemDecoration(decoration);
            adapter = WorksAdapter.makeWorksAdapter(this, false, devide);
        }
        // Set before setAdapter, because RecyclerView refuses to change stable ids once the
        // adapter has observers registered.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // Only the first call creates the footer; each new adapter gets it.
        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(getContext());
        }
        adapter.setFooterView(loadingFooter);

        // The header and footer counts are read only once, when this listener is built.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView, adapter.getHeadViewCount(), adapter.getFooterCount()) {
            @Override
            public void onLoadMore(View view) {
                super.onLoadMore(view);

                // A request is already in flight or the last page has arrived, so reaching the end
                // of the list again does nothing.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                if (currentPage < 0)
                    return;

                // Setting Loading before the request blocks repeated onLoadMore calls until
                // handleResponseCode moves the footer to Normal, TheEnd or NetWorkError.
                loadingFooter.setState(LoadingFooter.State.Loading, false);

                // Example: after the first page, currentPage is 0, so this asks for page 1.
                // currentPage only advances when that page comes back with items.
                int pageIndex = currentPage + 1;
                loadPage(pageIndex);
            }
        });
    }

    @Override
    protected boolean handleResponseCode(JSONObject result, int requestCode, String responseCode) {
        super.handleResponseCode(result, requestCode, responseCode);

        // Both list requests share one handler. Any other request code only passes through the
        // superclass, and the method still returns true.
        switch (requestCode) {
            case 41:
            case 65:
                if ("200".equals(responseCode)) {
                    WorkPage workses = ResponseJsonParser.instance().readJsonTempWork(result);
                    boolean isLoading;
                    // More pages are expected only if a page was parsed and is not marked last. An
                    // empty page below also turns this off.
                    if (workses == null || workses.isLast()) {
                        isLoading = false;
                    } else {
                        isLoading = true;
                    }
                    // A refresh replaces the list: workList is emptied and currentPage goes back
                    // to 0 before the new items are added.
                    if (isRefreshing) {
                        workList.clear();
                        currentPage = 0;
                        if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                            adapter.appendFirstList(workses.getContent());
                            workList.addAll(0, workses.getContent());
                        } else {
                            // With no items, the just-cleared workList is passed, so the adapter's
                            // first list is empty and the footer shows TheEnd.
                            adapter.appendFirstList(workList);
                            isLoading = false;
                        }
                    } else {
                        if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                            // An empty page leaves currentPage unchanged and ends paging through
                            // TheEnd.
                            currentPage++;
                            adapter.appendList(workses.getContent());
                            workList.addAll(workses.getContent());
                        } else {
                            isLoading = false;
                        }
                    }
                    if (isLoading) {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, false);
                    }
                } else if (!isRefreshing) {
                    if ("1".equals(responseCode) || "3".equals(responseCode)
                            || "20001".equals(responseCode)) {
                        if (workList.size() == 0) {
                            loadingFooter.setState(LoadingFooter.State.NetWorkError, false);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.NetWorkError);
                        }
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    }
                }
                // Runs for every outcome of both requests, success or failure.
                updateLoadState(false);
                break;
        }

        return true;
    }

    private void loadPage(int pageIndex) {
        String appToken = UserUtils.getAppToken();

        // For any other callback type, or a null callback, neither branch runs and no request is
        // sent.
        if (callback != null && "NOTIFY_ACTION".equals(callback.getType())) {
            doRequest(ApiParams.worksForTagsUrl,
                    ApiParams.getWorksForTagsParam(appToken, callback.getTagId(), -1, pageIndex,
                            "desc", -1L, -1L, -1), 41, false, true);
        } else if (callback != null && "NOTIFY_MUSIC".equals(callback.getType())) {
            doRequest(ApiParams.worksByMusicUrl,
                    ApiParams.getFindWorksByMusicParam(appToken, callback.getMusicId(), -1, pageIndex,
                            "desc", -1), 65, false, true);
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
        // Example: a callback of type NOTIFY_MUSIC gives "NOTIFY_MUSIC:new_video".
        return callback.getType() + ":new_video";
    }

    @Override
    protected int getRequestScreenType() {
        // Music lists report -15; every other type reports -13.
        return "NOTIFY_MUSIC".equals(callback.getType()) ? -15 : -13;
    }
}
