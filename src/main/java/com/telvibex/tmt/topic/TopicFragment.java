/*
 * Lists the works that carry the host activity's topic tag, loading them through BaseFragment's
 * shared request and result handling. onAttach requires the host to implement
 * TopicFragmentCallback, and its getTopicTagID supplies the tag for every request. A fresh load
 * uses request code 49 and a further load uses 50, the same two codes that initView registers
 * through setupRefresh.
 */
package com.telvibex.tmt.topic;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.fragment.BaseFragment;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.utils.UserUtils;

import java.util.List;

/**
 * 专题的内容部分
 *
 */
public class TopicFragment extends BaseFragment {

    @Override
    protected void onTokenInvalid() {

    }

    @Override
    protected void handleTaskResult(String identifer, Object data) {

    }

    @Override
    protected void onCacheCleaned() {
    }

    @Override
    public void onBeginLoadDataFromServer(int requestFrom) {
        // Nothing is requested until onAttach has set callback.
        if (callback != null) {
            String token = UserUtils.getAppToken();
            // requestFrom 1 loads with -1 in the date slot; any other value passes lastDate from
            // BaseFragment instead.
            if (requestFrom == 1) {
                super.onBeginLoadDataFromServer(ApiParams.worksForTagsUrl, ApiParams
                        .getWorksForTagsParam(token, callback.getTopicTagID(), -1, -1, "desc", -1, -1, -1), 49);
            } else {
                super.onBeginLoadDataFromServer(ApiParams.worksForTagsUrl, ApiParams
                        .getWorksForTagsParam(token, callback.getTopicTagID(), -1, -1, "desc", lastDate, -1, -1), 50);
            }

        }
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject retObj, String apiName, String identifer, int requestFrom) {
        // Results that BaseFragment's own handling leaves unhandled go to handleListResult, and
        // true is returned either way.
        boolean ret = super.onEndLoadDataFromServer(retObj, apiName, identifer, requestFrom);
        if (!ret) {
            super.handleListResult(retObj, ApiParams.topicId, apiName, identifer, requestFrom);
        }
        return true;
    }

    @Override
    public void initView() {
        super.setupRefresh(ApiParams.topicId, 49, 50);
    }

    @Override
    protected void onWorksLoaded(List list, int requestFrom) {
        super.appendWorks(list, ApiParams.topicId, requestFrom);
    }

    @Override
    public void scrollTop() {
        // Scrolls only while this fragment is visible to the user and its list exists.
        if (getUserVisibleHint()) {
            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void refresh() {
        super.loadWithToken(49);
    }

    public static interface TopicFragmentCallback extends Callbacks {
        /**
         * 返回该专题的标签id
         */
        String getTopicTagID();
    }

    private TopicFragmentCallback callback;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails fast with IllegalStateException when the host does not implement
        // TopicFragmentCallback.
        if (callbacks instanceof TopicFragmentCallback) {
            callback = (TopicFragmentCallback) callbacks;
        } else {
            throw new IllegalStateException("Fragment所在的Activity必须实现TopicFragmentCallback接口");
        }
    }

    @Override
    protected String getSourceTag() {
        return "Topic";
    }

    @Override
    protected int getScreenType() {
        return ApiParams.topicId;
    }
}
