/*
 * Lifecycle for list fragments: set up variables and views, start a server request by code, then
 * handle its response.
 */
package com.telvibex.tmt.fragment;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface FragmentLoadContract {
    void initVar();

    void initView();

    void onViewChanged();

    void onBeginLoadDataFromServer(String url, Map<String, String> params, int request_code);

    boolean onEndLoadDataFromServer(JSONObject response, String responseCode, String message, int requestCode);
}
