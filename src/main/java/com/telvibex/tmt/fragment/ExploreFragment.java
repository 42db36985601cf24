/*
 * Shows the Explore list of works, with an optional banner header, on top of a shared BaseFragment
 * list. A load with screenType 1 asks the server for the first page under tag 43. Any other load
 * asks for the next page under tag 44. Responses go through BaseFragment.handleListResult and
 * appendWorks, keyed by ApiParams.exploreId. When the token is invalid, works come from the local
 * database instead. Banners stored in the database are shown as a slider header, and the first
 * "ACTIVITY" banner is opened automatically once per day. MobclickAgent page timing is paired with
 * onResume and onPause.
 */
package com.telvibex.tmt.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.work.ExploreModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.user.ActivitiesView;
import com.telvibex.tmt.utils.DateUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Callable;

public class ExploreFragment extends BaseFragment {

    /**
     * Created lazily in initSlider and reused for later banner updates, so the header view is not
     * rebuilt each time.
     */
    protected ActivitiesView activitiesView;
    /**
     * Holds the last non-empty banner list passed to initSlider; startActivity scans it for the
     * banner to open.
     */
    private List<ExploreBannerInfo> exploreBanners;

    @Override
    public void onBeginLoadDataFromServer(int screenType) {
        // A logged-in user is identified by userId with uuId left empty. A guest is identified by
        // device id with userId left empty, so only one of the two is ever filled.
        String appToken = UserUtils.getAppToken();
        String userId = "";
        String uuId = "";
        if (UserUtils.isLogin()) {
            userId = UserUtils.getAuthUserId();
        } else {
            uuId = UserUtils.getDeviceId();
        }
        // screenType 1 is a refresh: page 0, no list key and point -1. Other types load
        // currentPage + 1 using the stored list key.
        if (screenType == 1) {
            super.onBeginLoadDataFromServer(ApiParams.findMoreWorksUrl, ApiParams.getWorkdForExploreParamV4(appToken, -1, 0, null, -1L, uuId, userId), 43);
        } else {
            // point is reset to -1 only when a list key exists; with no key the previous point is
            // sent unchanged.
            if (listKey != null)
                point = -1;
            super.onBeginLoadDataFromServer(ApiParams.findMoreWorksUrl, ApiParams.getWorkdForExploreParamV4(appToken, -1, currentPage + 1, listKey, point, uuId, userId), 44);
        }
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject response, String tag, String requestId, int screenType) {
        // Anything the base class did not handle is parsed as a list result. The method then
        // returns true, so every response counts as handled.
        boolean handled = super.onEndLoadDataFromServer(response, tag, requestId, screenType);
        if (!handled) {
            super.handleListResult(response, ApiParams.exploreId, tag, requestId, screenType);
        }
        return true;
    }

    @Override
    protected void onWorksLoaded(List works, int tabId) {
        super.appendWorks(works, ApiParams.exploreId, tabId);
    }

    @Override
    public void initView() {
        // Registers the same tags 43 and 44 used by onBeginLoadDataFromServer, so refresh and
        // load-more results reach the right list.
        super.setupRefresh(ApiParams.exploreId, 43, 44);
    }

    @Override
    protected void onTokenInvalid() {
        addTask("doByCache_NewModle", new Callable<List<ExploreModel>>() {
            @Override
            public List<ExploreModel> call() throws Exception {
                // Reads from the cache with (currentPage + 1) * 10 and 10; for currentPage 0 that
                // is 10 and 10. The task name must match what handleCachedResult expects.
                return DBUtils.getManage().getExploreWorks((currentPage + 1) * 10, 10);
            }
        });
    }

    @Override
    protected void handleTaskResult(String task, Object obj) {
        super.handleCachedResult(task, obj, ApiParams.exploreId);
    }

    @Override
    protected void onCacheCleaned() {
        clearCacheForType(ApiParams.exploreId);
    }

    @Override
    public void refresh() {
        // Refreshing reuses tag 43, the same tag as a first-page load.
        loadWithToken(43);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Banners come from the database when the view is created, so the header can appear before
        // any server response.
        List<ExploreBannerInfo> banners = DBUtils.getManage().getExploreBannerModel();
        if (banners != null && banners.size() > 0) {
            initSlider(banners);
        }
    }

    @Override
    public void initSlider(List<ExploreBannerInfo> banners) {
        // Without callbacks nothing changes, not even header removal, because the banner click and
        // auto-open both need them.
        if (callbacks != null) {
            if (banners != null && banners.size() > 0) {
                exploreBanners = banners;
                if (activitiesView == null) {
                    activitiesView = new ActivitiesView(getContext());
                }
                worksAdapter.setHeaderView(activitiesView, banners);
                activitiesView.initSliderLayout(banners, new ActivitiesView.OnBannerClickListener() {
                    @Override
                    public void onSliderClicked(ExploreBannerInfo recommendTagModel) {
                        if (callbacks != null) {
                            callbacks.openRecommendActivity(recommendTagModel);
                        }
                    }
                });
                // Runs after exploreBanners has been set, so the daily check sees the new list.
                startActivity();
            } else {
                // A null or empty list removes the header.
                worksAdapter.removeHeaderView();
            }
        }
    }

    // Opens the first "ACTIVITY" banner at most once per day.
    @Override
    public synchronized void startActivity() {
        // A stored time of 0 means no banner was ever opened. A time on an earlier day allows a
        // new one. Only the first "ACTIVITY" banner is considered. If callbacks is null, the time
        // is not recorded and a later call can try again. The method is synchronized so two
        // overlapping calls cannot both pass the check before the time is saved.
        long activitesStartTime = UserUtils.getActivitesStartTime();
        if (activitesStartTime == 0 || !(DateUtils.isSameDay(activitesStartTime))) {
            if (exploreBanners != null && exploreBanners.size() > 0) {
                for (ExploreBannerInfo exploreBannerInfo : exploreBanners) {
                    if (exploreBannerInfo.getType().equals("ACTIVITY")) {
                        if (callbacks != null) {
                            UserUtils.setActivitesFirst(false);
                            UserUtils.setActivitesStartTime();
                            callbacks.openRecommendActivity(exploreBannerInfo);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected String getSourceTag() {
        // Also serves as the MobclickAgent page name, so onPageStart and onPageEnd match.
        return "Explore";
    }

    @Override
    protected int getScreenType() {
        return ApiParams.exploreId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on resume and ended in onPause so each visible period is timed once.
        MobclickAgent.onPageStart(getSourceTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getSourceTag());
    }

}
