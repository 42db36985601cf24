/*
 * Shows the profile user's works in a three-column grid with a loading footer and paging.
 * onCreateView builds the list and requests page -1 as a refresh. Scrolling near the end requests
 * currentPage + 1 through the same loadPage. Responses with request code 24 are merged into both
 * the adapter and workList, and they set the footer state. A refresh replaces the list; otherwise
 * each page is appended.
 */
package com.telvibex.tmt.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.work.WorkPage;
import com.telvibex.tmt.eventbus.AuthUserWorkEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.indicator.AVLoadingIndicatorView;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.widget.SpacingDecoration;
import com.technow.tmt.R;

/**
 * show the works of the owner
 */
public class WorksFragment extends UserFragment {
    private View rootView;
    private LoadingFooter loadingFooter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_recycler, null);
        initRecyclerView(rootView);
        // Setting isRefreshing before the request makes the response replace the list and reset
        // currentPage to 0.
        isRefreshing = true;
        loadPage(-1);
        return rootView;

    }

    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.v_scroll);
        loadingErrorView = view.findViewById(R.id.loading_error);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.user_progress);
        // Tapping the error view retries as a full refresh.
        loadingErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isRefreshing = true;
                loadPage(-1);
            }
        });
        errorImage = (ImageView) view.findViewById(R.id.loading_data_error_img);
        int divide = getResources().getDimensionPixelSize(R.dimen.works_padding);
        int v_divide = getResources().getDimensionPixelSize(R.dimen.works_bottom_padding);
        final SpacingDecoration decoration = new SpacingDecoration(divide, v_divide);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Builds an adapter for the user's own works with three columns, matching the
        // GridLayoutManager, and the same spacing as the decoration.
        adapter = WorksAdapter2.makeWorksAdapter(this, true, 3, divide);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(getContext());
        }
        adapter.setFooterView(loadingFooter);

        // Header and footer counts are read once, here. The footer must be set before this point
        // so that its count is included.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView, adapter.getHeadViewCount(), adapter.getFooterCount()) {
            @Override
            public void onLoadMore(View view) {
                super.onLoadMore(view);

                // Skips the request while a page is still in flight or after the last page, so
                // scrolling cannot start duplicate loads.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Load-more stays off until a refresh succeeds and sets currentPage to 0.
                if (currentPage < 0)
                    return;
                // loading more
                loadingFooter.setState(LoadingFooter.State.Loading, false);
                // After the first page, currentPage is 0, so this requests page 1. Only a
                // non-empty response then advances currentPage to 1.
                int pageIndex = currentPage + 1;
                loadPage(pageIndex);
            }
        });
    }


    @Override
    protected boolean handleResponseCode(JSONObject result, int requestCode, String returnCode) {
        // The base call runs first for its status side effects. Its return value is ignored, and
        // this method always returns true.
        super.handleResponseCode(result, requestCode, returnCode);
        switch (requestCode) {
            case 24:
                if ("200".equals(returnCode)) {
                    WorkPage workses;
                    workses = ResponseJsonParser.instance().readJsonTempWork(result);
                    boolean hasMore = workses != null && !workses.isLast();
                    if (isRefreshing) {
                        workList.clear();
                        currentPage = 0;
                        // A refresh clears workList and resets the page to 0, then replaces the
                        // adapter contents with the first page.
                        if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {
                            adapter.appendFirstList(workses.getContent());
                            workList.addAll(0, workses.getContent());
                        } else {
                            // The refresh returned nothing, so the now-empty workList is passed to
                            // clear the adapter, and the footer shows the end.
                            adapter.appendFirstList(workList);
                            hasMore = false;
                        }
                    } else {

                        if (workses != null && workses.getContent() != null && workses.getContent().size() > 0) {

                            // The page counter advances only on a non-empty page. An empty page
                            // ends paging without skipping an index.
                            currentPage++;
                            adapter.appendList(workses.getContent());
                            workList.addAll(workses.getContent());

                        } else {
                            hasMore = false;
                        }
                    }
                    if (hasMore) {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, false);
                    }
                } else {
                    // An error during a refresh leaves the footer as it is. A load-more error
                    // shows NetWorkError for the network-type codes "1", "3" and "20001", and
                    // resets the footer to Normal for any other code so that scrolling can retry.
                    if (!isRefreshing) {
                        if ("1".equals(returnCode) || "3".equals(returnCode) || "20001".equals(returnCode)) {
                            if (workList.size() == 0) {
                                loadingFooter.setState(LoadingFooter.State.NetWorkError, false);
                            } else {
                                loadingFooter.setState(LoadingFooter.State.NetWorkError);
                            }
                        } else {
                            loadingFooter.setState(LoadingFooter.State.Normal);
                        }
                    }
                }
                // Runs for every code-24 response, success or error, so a pending refresh always
                // finishes and the empty view follows workList.
                updateLoadState(true);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Page -1 requests the first page. Request code 24 routes the reply to handleResponseCode.
     * Login is not required, but an app token is. callback must be attached to supply the profile
     * user id.
     */
    private void loadPage(int pageIndex) {
        String appToken = UserUtils.getAppToken();
        String userId = callback.getProfileUserId();
        doRequest(ApiParams.personalWorksUrl,
                ApiParams.getPersonalWorksParam(appToken,
                        userId, -1,
                        pageIndex, -1L, -1L,
                        UserUtils.getAuthUserId()),
                24, false, true);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void pullToRefresh() {
        isRefreshing = true;
        loadPage(-1);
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
        return "user_video";
    }

    @Override
    public void onEventWorkDeleted(AuthUserWorkEvent event) {
        // Removes the deleted work from the adapter by its id.
        adapter.removeWork(event.workId);
    }

    @Override
    protected int getRequestScreenType() {
        // Sent to the detail screen as requestScreenType.
        return -11;
    }
}
