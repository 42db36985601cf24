/*
 * Feeds a nearby-works screen through BaseFragment's shared works list. It builds parameters for a
 * first load or a load-more and routes responses the base does not handle into the nearby list.
 * When the token is invalid, it falls back to nearby works cached in the local database. Request
 * codes 47 and 48 tie the first-load and load-more paths together across
 * onBeginLoadDataFromServer, setupRefresh and refresh.
 */
package com.telvibex.tmt.fragment;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.bean.work.NearbyModel;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.UserUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class NearbyFragment extends BaseFragment {

    @Override
    public void onBeginLoadDataFromServer(int load_type) {
        String token = UserUtils.getAppToken();
        String echostr = UserUtils.getAuthToken();
        String userId = UserUtils.getAuthUserId();
        // load_type 1 is a fresh load with a -1 date. Any other value pages from lastDate.
        if (load_type == 1) {
            super.onBeginLoadDataFromServer(ApiParams.worksForFollowerUrl,
                    ApiParams.getWorksForFollowParam(token, echostr, userId, -1, -1, -1L, -1L, -1), 47);
        } else {
            super.onBeginLoadDataFromServer(ApiParams.worksForFollowerUrl,
                    ApiParams.getWorksForFollowParam(token, echostr, userId, -1, -1, -1L, lastDate, -1), 48);
        }
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject js, String responseCode, String message, int requestCode) {
        boolean isHandled = super.onEndLoadDataFromServer(js, responseCode, message, requestCode);
        if (!isHandled) {
            super.handleListResult(js, ApiParams.nearbyId, responseCode, message, requestCode);
        }
        // Returns true whether the base or handleListResult took the response.
        return true;
    }

    @Override
    protected void onWorksLoaded(List models, int loadType) {
        super.appendWorks(models, ApiParams.nearbyId, loadType);
    }

    @Override
    public void initView() {
        super.setupRefresh(ApiParams.nearbyId, 47, 48);
    }

    @Override
    protected void onTokenInvalid() {
        addTask("doByCache_NewModle", new Callable<List<NearbyModel>>() {
            @Override
            public List<NearbyModel> call() throws Exception {
                // With no date yet (-1), the cache read is anchored at the current time and asks
                // for 10 works.
                if (lastDate == -1) {
                    lastDate = System.currentTimeMillis();
                }
                return DBUtils.getManage().getNearbyWorks(lastDate, 10);
            }
        });
    }

    @Override
    protected void handleTaskResult(String taskName, Object model) {
        super.handleCachedResult(taskName, model, ApiParams.nearbyId);
    }

    @Override
    protected void onCacheCleaned() {
        clearCacheForType(ApiParams.nearbyId);
    }

    @Override
    public void refresh() {
        loadWithToken(47);
    }

    @Override
    protected String getSourceTag() {
        return "Nearby";
    }

    @Override
    protected int getScreenType() {
        return ApiParams.nearbyId;
    }
}
