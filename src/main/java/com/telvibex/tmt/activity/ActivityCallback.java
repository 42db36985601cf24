/*
 * Declares the hooks an activity implements for view setup, initialization, view-change handling
 * and handling request results on the UI thread.
 */
package com.telvibex.tmt.activity;

import com.alibaba.fastjson.JSONObject;

public interface ActivityCallback {
    public boolean initView();
    public boolean init();
    public boolean doItInUIThread(JSONObject content, int requestCode, String retCode);
    public void onViewChanged();
}
