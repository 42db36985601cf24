/*
 * Lists music found on the device by running a LocalMusicLoader in the background and showing each
 * batch it reports. The server-loading hooks inherited from the parent do nothing here. refresh
 * starts a new load, and onDetach cancels the current one.
 */
package com.telvibex.tmt.shortvideo.music;

import android.os.AsyncTask;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 */
public class LocalFragment extends MusicFragment{
    private LocalMusicLoader loadTask;

    public LocalFragment() {
        setFragmentType(this);
    }

    @Override
    protected void loadData(int type, int requestMode) {
    }

    public void onBeginLoadDataFromServer(int requestMode) {
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject data, String errorCode, String errorMessage, int requestMode) {
        return true;
    }

    @Override
    protected void showList(List list, int requestMode) {
        handleListResult(list, 1, requestMode);
    }

    @Override
    public void initView() {
        loadTask = new LocalMusicLoader(getContext());
        refreshLayout.setCanRefresh(false);
        refreshLayout.setCanLoadMore(false);
        hideFooter();
        // Kind 1 matches showList, and -1 is given for both request modes.
        super.setupRefresh(1, -1, -1);
    }

    private void hideFooter(){
        searchText.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        showLoading();
        mediaList.clear();
        // A fresh loader is made on each refresh, because an AsyncTask instance can be executed
        // only once.
        loadTask = new LocalMusicLoader(getContext());
        loadTask.setOnResProgressListener(new LocalMusicLoader.ResProgressListener() {
            @Override
            public void onResProgress(ArrayList<MediaEntity> musics) {
                // Each progress batch reaches the adapter with request mode -1.
                showList(musics,-1);
            }
            @Override
            public void onResFinish() {
                hideProgress();
            }
        });
        // The thread pool executor lets this load run alongside other tasks instead of queueing on
        // the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loadTask != null) {
            // Cancelling with true allows the loader's thread to be interrupted after the fragment
            // detaches.
            loadTask.cancel(true);
        }
    }
}
