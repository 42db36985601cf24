/*
 * Runs the tag tab of a search screen with two lists sharing one layout: a recommended-tag list
 * requested as soon as the view is created, and a paged keyword-result list that replaces it while
 * a search is shown. Requests go out through doRequest with API code 57 for recommendations and 40
 * for search results. The replies come back through handleResponse, which turns them into status
 * codes for onStatusChange. onStatusChange appends items to an adapter and to its backing list
 * together, and the finish methods then settle the progress and error views. Tapping a tag opens a
 * banner page or a topic page, depending on whether the tag has a big banner URL.
 */
package com.telvibex.tmt.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.activity.ActivitiesActivity;
import com.telvibex.tmt.activity.SearchActivity;
import com.telvibex.tmt.activity.TopicActivity;
import com.telvibex.tmt.activity.UserActivity;
import com.telvibex.tmt.baseAdapter.CommonAdapter;
import com.telvibex.tmt.baseAdapter.ViewHolder;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerData;
import com.telvibex.tmt.bean.tag.TagModel;
import com.telvibex.tmt.bean.tag.TagPage;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.ListViewInitializer;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.wedget.swiptlistview.SwipeListView;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTagFragment extends SearchFragment {

    /**
     * Shared by both lists: finishTagLoading and finishRecommendLoading each show it whenever
     * their own backing list is still empty.
     */
    private View errorView;
    private SwipeListView listView;
    private SwipeListView recommendListView;
    private View progressView;

    /**
     * Private status codes passed to onStatusChange; only the two LOADED codes carry a TagPage and
     * are acted on in this class.
     */
    private static final int STATUS_TAGS_LOADED = 1001;
    private static final int STATUS_TAGS_EMPTY = 1002;
    private static final int STATUS_RECOMMEND_LOADED = 1003;
    private static final int STATUS_RECOMMEND_EMPTY = 1004;

    /**
     * Mirrors tagAdapter item for item, because the click handler reads the tapped tag from here
     * by position; both are appended in appendTags and cleared together in clear and search.
     */
    protected List<TagModel> tagList = new ArrayList<>();

    /**
     * Mirrors recommendAdapter in the same way for the recommended list.
     */
    protected List<TagModel> recommendTagList = new ArrayList<>();

    private CommonAdapter<TagModel> tagAdapter;

    private CommonAdapter<TagModel> recommendAdapter;

    private String keyword;

    /**
     * Index of the last result page that returned items; -1 means no page has loaded yet, which
     * keeps the bottom listener from paging.
     */
    public int currentPage = -1;


    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initRecyclerView must run before loadRecommendTags, because that request uses
        // progressView and errorView, which are only assigned there.
        View view = inflater.inflate(R.layout.fragment_searchuser_listview, null);
        initRecyclerView(view);
        loadRecommendTags();
        return view;
    }

    public void initRecyclerView(View view) {
        listView = (SwipeListView) view.findViewById(R.id.listview);
        recommendListView = (SwipeListView) view.findViewById(R.id.listview_recommend);
        // The recommended list is a single unpaged request, so its load-more footer is turned off.
        recommendListView.setHasMore(false);
        progressView = view.findViewById(R.id.user_progress);
        errorView = view.findViewById(R.id.loading_error);
        TextView mTvError = (TextView) view.findViewById(R.id.loading_data_error_tips);
        // The shared error view shows a search hint rather than a generic error message.
        mTvError.setText(R.string.search_tag_tip);
        ListViewInitializer.instance().initListView(listView, getActivity());
        ListViewInitializer.instance().initListView(recommendListView, getActivity());
        // Creates both adapters; clear and search call methods on tagAdapter, so they depend on
        // this having run.
        setupLists(listView, recommendListView);
        listView.setFooterNoMoreText("");
    }


    @Override
    protected boolean handleResponse(JSONObject json, int apiCode, String code) {
        // The superclass runs first; its result only matters for non-200 codes, where a true value
        // suppresses the empty status but the finish step still runs.
        boolean success = super.handleResponse(json, apiCode, code);

        TagPage tagPage;
        switch (apiCode) {
            // Code 40 is the keyword search request sent by loadPage.
            case 40:
                if ("200".equals(code)) {
                    tagPage = ResponseJsonParser.instance().readJsonTagPage(json);
                    if (tagPage != null) {
                        onStatusChange(STATUS_TAGS_LOADED, tagPage);
                    } else {
                        onStatusChange(STATUS_TAGS_EMPTY);
                    }
                } else if (!success) {
                    onStatusChange(STATUS_TAGS_EMPTY);
                }
                // Runs on every code-40 reply, so the progress spinner and the list's
                // bottom-loading state end even when the request failed.
                finishTagLoading();
                break;
            // Code 57 is the recommended-tags request sent by loadRecommendTags.
            case 57:
                if ("200".equals(code)) {
                    tagPage = ResponseJsonParser.instance().readJsonTagPage(json);
                    if (tagPage != null) {
                        onStatusChange(STATUS_RECOMMEND_LOADED, tagPage);
                    } else {
                        onStatusChange(STATUS_RECOMMEND_EMPTY);
                    }
                } else if (!success) {
                    onStatusChange(STATUS_RECOMMEND_EMPTY);
                }
                finishRecommendLoading();
                break;
        }

        // Always reports the response as handled, whatever the superclass returned.
        return true;
    }

    /**
     * Fetches one page of search results for the current keyword; page 0 is requested by search,
     * and later pages by the bottom listener.
     */
    private void loadPage(int page) {
        if (HttpUtils.isNetworkAvailable(getActivity())) {
            String appToken = UserUtils.getAppToken();
            String auth_token = UserUtils.getAuthToken();
            String tokenId = UserUtils.getAuthUserId();
            if (TextUtils.isEmpty(appToken)) {
                // With no app token, no network call is made and a code-40 failure is fed straight
                // into handleResponse, so the empty status and the finish step still run.
                handleResponse(null, 40, "20001");
            } else {
                // With an empty keyword no request is sent, and none of the loading views are
                // changed here.
                if (!TextUtils.isEmpty(keyword)) {
                    doRequest(ApiParams.searchTagsUrl, ApiParams.searchTagsParam(appToken, auth_token, tokenId, -1, page, "", keyword), 40, true);
                }
            }
        } else {
            ToastUtils.showMessage(getActivity(), R.string.toast_not_network);
            // Offline, only the loading indicators are reset; tagList and currentPage stay as they
            // were, so paging can be retried.
            finishTagLoading();
        }
    }

    //加载推荐标签listview
    private void loadRecommendTags() {
        // Shown before the network check; each exit path below hides it again, either directly or
        // through handleResponse.
        progressView.setVisibility(View.VISIBLE);
        if (HttpUtils.isNetworkAvailable(getActivity())) {
            String appToken = UserUtils.getAppToken();
            if (TextUtils.isEmpty(appToken)) {
                handleResponse(null, 57, "20001");
            } else {

                // The two -1 arguments are passed unchanged to the parameter builder.
                doRequest(ApiParams.recommendTagsInfosUrl, ApiParams.getRecommendTagsInfosParam(appToken, -1, -1), 57, true);

            }
        } else {
            progressView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            ToastUtils.showMessage(getActivity(), R.string.toast_not_network);
        }
    }

    @Override
    public void clear() {
        // Resets the search state so that the recommended list is visible again and the next
        // search starts from page 0.
        keyword = "";
        tagAdapter.clear();
        tagList.clear();

        currentPage = -1;
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        recommendListView.setVisibility(View.VISIBLE);


    }

    @Override
    public void search(String keyword) {
        // Blank input is ignored, which leaves the current results and view state untouched.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            tagAdapter.clear();
            tagList.clear();

            currentPage = -1;
            // Re-enables load-more, since the previous search may have turned it off when it
            // reached its last page.
            listView.setHasMore(true);

            progressView.setVisibility(View.VISIBLE);

            listView.setVisibility(View.VISIBLE);
            recommendListView.setVisibility(View.GONE);

            // currentPage is already -1 here, so the first successful reply raises it to 0.
            loadPage(0);
        }
    }

    @Override
    public void refreshComplete() {
        // Passes the refresh completion on to the host only when that host is a SearchActivity.
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).refreshComplete();
        }
    }

    @Override
    public void onStatusChange(final int status, final Object obj) {
        super.onStatusChange(status, obj);

        switch (status) {
            case STATUS_TAGS_LOADED:
                TagPage tagPage = (TagPage) obj;
                // Paging stays open unless the server marks this page as the last one or the page
                // comes back with no items.
                boolean availableMore = tagPage.isLast() ? false : true;
                if (tagPage != null && tagPage.getContent() != null && tagPage.getContent().size() > 0) {
                    appendTags(tagPage.getContent());
                    // Example: a first page with items and isLast false moves currentPage from -1
                    // to 0, and the next bottom event then requests page 1. If page 1 has items
                    // and is marked last, currentPage becomes 1 and load-more is switched off.
                    currentPage++;
                } else {
                    availableMore = false;
                }
                if (!availableMore) {
                    // The end-of-list footer text is shown only when results exist, so an empty
                    // search shows no footer message under the hint view.
                    if (tagList.size() == 0) {
                        listView.setFooterNoMoreText("");
                    } else {
                        listView.setFooterNoMoreText(getString(R.string.drop_down_list_footer_no_more_text2));
                    }
                    listView.setHasMore(false);
                }
                break;
            case STATUS_RECOMMEND_LOADED:
                TagPage tagPageRec = (TagPage) obj;
                if (tagPageRec != null && tagPageRec.getContent() != null && tagPageRec.getContent().size() > 0) {
                    appendRecommendTags(tagPageRec.getContent());
                }
                break;
        }

    }

    private void appendTags(List<TagModel> listTag) {
        // Logs the number of tags in the batch being added.
        KLog.d(listTag.size());
        tagAdapter.addAll(listTag);
        tagList.addAll(listTag);
    }

    private void appendRecommendTags(List<TagModel> listTagRec) {
        KLog.d(listTagRec.size());
        recommendAdapter.addAll(listTagRec);
        recommendTagList.addAll(listTagRec);
    }

    private void setupLists(SwipeListView mListview, SwipeListView mListviewRecommend) {
        // Each row shows the tag name, with an empty string when the name is empty, and its works
        // count formatted as "N Videos".
        tagAdapter = new CommonAdapter<TagModel>(getActivity(), R.layout.item_search_tag) {
            @Override
            protected void convert(ViewHolder helper, TagModel item) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        helper.setText(R.id.tag_value, item.getName());
                    } else {
                        helper.setText(R.id.tag_value, "");
                    }
                    helper.setText(R.id.video_count, item.getWorkses() + " Videos");
                }
            }
        };
        mListview.setAdapter(tagAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from tagList rather than the adapter; the two stay aligned only because
                // they are always filled and cleared together.
                TagModel item = tagList.get(position);
                if (item != null) {
                    // Both analytics events are sent before navigation, even when callbacks is
                    // null and no screen opens.
                    UmengEvents.umeng(getActivity(), "Search Tag", item);
                    FirebaseLogger.firebase(getActivity(), "Search Tag", item);
                    Bundle b = new Bundle();
                    // A tag with a non-blank big banner URL is repackaged as ExploreBannerData for
                    // ActivitiesActivity, with name and description replaced by empty strings when
                    // missing. Any other tag is passed whole to TopicActivity.
                    if(!StringUtils.isBlank(item.getBigBannerUrl())){
                        ExploreBannerData exploreBannerData=new ExploreBannerData();
                        if (!TextUtils.isEmpty(item.getName())) {
                            exploreBannerData.setName(item.getName());
                        } else {
                            exploreBannerData.setName("");
                        }
                        exploreBannerData.setId(item.getId());
                        exploreBannerData.setBigBannerUrl(item.getBigBannerUrl());
                        if (!TextUtils.isEmpty(item.getDescription())) {
                            exploreBannerData.setDescription(item.getDescription());
                        } else {
                            exploreBannerData.setDescription("");
                        }
                        b.putSerializable("ExploreBannerData",exploreBannerData);
                        if (callbacks != null) {
                            callbacks.openActivity(ActivitiesActivity.class, b, 0);
                        }
                    }else{
                        b.putSerializable("TagModel", item);
                        if (callbacks != null) {
                            callbacks.openActivity(TopicActivity.class, b, 0);
                        }
                    }


                }
            }
        });
        mListview.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores bottom events until at least one page has loaded, so an empty or failed
                // first search does not request page 1.
                if (currentPage >= 0) {
                    loadPage(currentPage + 1);
                }
            }
        });
        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //scrollState为1表示正在滑动的状态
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

        //推荐标签listview
        recommendAdapter = new CommonAdapter<TagModel>(getActivity(), R.layout.item_recommend_tag) {
            @Override
            protected void convert(ViewHolder helper, TagModel item) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getName())) {
                        helper.setText(R.id.tag_value, item.getName());
                    } else {
                        helper.setText(R.id.tag_value, "");
                    }
                    helper.setText(R.id.video_count, item.getWorkses() + " Videos");
                    // Unlike search rows, recommended rows also bind the tag's preview works.
                    bindPreviewWorks(helper, item.getPreviewworkses());
                }
            }
        };
        mListviewRecommend.setAdapter(recommendAdapter);
        mListviewRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped tag by position in recommendTagList, which is kept in step
                // with recommendAdapter.
                TagModel item = recommendTagList.get(position);
                if (item != null) {
                    UmengEvents.umeng(getActivity(), "Recommend Tag", item);
                    FirebaseLogger.firebase(getActivity(), "Recommend Tag", item);
                    Bundle b = new Bundle();
                    // Uses the same navigation rule as the search list but logs the events as
                    // "Recommend Tag".
                    if(!StringUtils.isBlank(item.getBigBannerUrl())){
                        ExploreBannerData exploreBannerData=new ExploreBannerData();
                        if (!TextUtils.isEmpty(item.getName())) {
                            exploreBannerData.setName(item.getName());
                        } else {
                            exploreBannerData.setName("");
                        }
                        exploreBannerData.setId(item.getId());
                        exploreBannerData.setBigBannerUrl(item.getBigBannerUrl());
                        if (!TextUtils.isEmpty(item.getDescription())) {
                            exploreBannerData.setDescription(item.getDescription());
                        } else {
                            exploreBannerData.setDescription("");
                        }
                        b.putSerializable("ExploreBannerData",exploreBannerData);
                        if (callbacks != null) {
                            callbacks.openActivity(ActivitiesActivity.class, b, 0);
                        }
                    }else{
                        b.putSerializable("TagModel", item);
                        if (callbacks != null) {
                            callbacks.openActivity(TopicActivity.class, b, 0);
                        }
                    }

                }
            }
        });
        mListviewRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //scrollState为1表示正在滑动的状态
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    // Dragging the recommended list hides the keyboard in the same way.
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

    //完成标签加载
    private void finishTagLoading() {
        progressView.setVisibility(View.GONE);
        // An empty result list leaves the hint view showing in place of results.
        if (tagList.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
        // Ends the list's bottom-loading state so that the next bottom event can trigger a further
        // page.
        listView.onBottomComplete();
    }

    private void finishRecommendLoading() {
        // Shares errorView with the search list, so a failed recommendation load shows the same
        // hint.
        if (recommendTagList.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
        progressView.setVisibility(View.GONE);
    }


}
