/*
 * Base fragment for a scrollable music list that loads pages from the server and lets the user
 * favourite or unfavourite tracks. The hosting Activity must implement Callbacks; it receives
 * play, select and stop requests and is how the fragment opens the login screen. Loads go through
 * onStatusChange with CODE_REFRESH or CODE_LOAD_MORE, which post a call to the subclass's
 * loadData. Server replies come back through onEndLoadDataFromServer and are turned into numeric
 * statuses that the same onStatusChange switch reports, as a toast for refresh requests or as the
 * loading footer state otherwise. mediaList mirrors the adapter's rows and holds the creation
 * dates of the first and last items.
 */
package com.telvibex.tmt.shortvideo.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.eventbus.MusicFavoriteEvent;
import com.telvibex.tmt.fragment.FragmentLoadContract;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.initview.material.MaterialRefreshListener;
import com.telvibex.tmt.listener.StatusListener;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.music.bean.MusicCategory;
import com.telvibex.tmt.user.EndlessRecyclerOnScrollListener;
import com.telvibex.tmt.user.LoadingFooter;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.bumptech.glide.Glide;
import com.bravetra.fine.utils.klog.KLog;
import com.technow.tmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public abstract class MusicFragment extends Fragment implements FragmentLoadContract, StatusListener, MusicListAdapter.OnMusicActionListener {
    protected static final String MUSIC_TASK = "music_task";

    /**
     * Internal status codes for the onStatusChange switch, kept far from the small reply statuses
     * (1, 2, 5, 6) handled in the same switch.
     */
    private static final int CODE_LOAD_MORE = 1002;
    private static final int CODE_REFRESH = 1001;

    protected static final int PAGE_SIZE = 10;

    /**
     * loadData modes: CODE_REFRESH asks for LOAD_MODE_INITIAL and CODE_LOAD_MORE asks for
     * LOAD_MODE_REFRESH.
     */
    protected static final int LOAD_MODE_INITIAL = 1;
    protected static final int LOAD_MODE_REFRESH = 2;
    /**
     * Request code for footer-driven load-more and the empty-list value of the first and last item
     * dates.
     */
    protected static final int INVALID_VALUE = -1;

    /**
     * Screen types share values with the load modes, so SCREEN_TYPE_PULL equals LOAD_MODE_REFRESH
     * (2).
     */
    protected static final int SCREEN_TYPE_INIT = LOAD_MODE_INITIAL;
    protected static final int SCREEN_TYPE_PULL = LOAD_MODE_REFRESH;
    protected static final int SCREEN_TYPE_MORE = 3;

    /** **********************************控件与布局******************************************** */
    protected RecyclerView recyclerView;
    protected MaterialRefreshLayout refreshLayout;
    protected View contentView;  //主View，通过该View获得其他控件

    protected TextView searchText;

    public View rootView;
    protected View retryButton;
    protected View errorView;

    protected View progressView;
    /** **********************************Model*********************************** */
    /**
     * recyclerView适配器
     */
    protected MusicListAdapter adapter;

    public boolean hasNetWork(Context context) {
        return HttpUtils.isNetworkAvailable(context);
    }

    /**
     * Contract the hosting Activity must fulfil; onAttach rejects any context that does not
     * implement it.
     */
    public interface Callbacks {
        void openActivity(Class<?> targetActivity);

        void openActivity(Class<?> targetActivity, Bundle bundle, int requestCode);

        boolean hasNetWork();

        void onClickMusic(String url, String id, String musicID);

        void onSelectMusic(String mp3Url, String mp3Name, String musicID);

        void onStopMusic();//停止播放音乐
    }

    /**
     * 所在Activity实现的回调
     */
    protected Callbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing fast here lets the rest of the fragment treat a null callbacks only as
        // "detached", never as "wrong host".
        if (!(context instanceof Callbacks)) {
            throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        }
        callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so late HTTP replies and posted runnables can see the fragment is detached:
        // onBeginLoadDataFromServer and onStatusChange check for null before touching the
        // Activity.
        callbacks = null;

        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Glide image loading follows the fragment's visibility: requests are paused in onPause
        // and resumed here.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    /**
     * Carries the request code of a load through onStatusChange so each outcome can be shown as a
     * refresh toast or in the load-more footer.
     */
    class StatusObject {
        int requestCode;

        StatusObject(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Same items as the adapter, in the same order; positions passed to the favourite handlers
     * index into it.
     */
    protected List<MediaEntity> mediaList;
    /**
     * Only used to check whether the instance is an OnlineFragment, which selects update type 1
     * instead of 0 in the favourite handlers.
     */
    private MusicFragment fragmentType;

    public void setFragmentType(MusicFragment fragmentType){
        this.fragmentType = fragmentType;
    }

    @Override
    public void onViewChanged() {
        // Needs contentView, so it can only run after onCreateView; it ends by calling the
        // subclass's initView so subclasses can look up their own views.
        refreshLayout = (MaterialRefreshLayout) contentView.findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_list);
        errorView = contentView.findViewById(R.id.loading_error);
        retryButton = contentView.findViewById(R.id.loading_data_error_btn);
        progressView = contentView.findViewById(R.id.user_progress);
        searchText = (TextView) contentView.findViewById(R.id.et_search_txt);
        //增加方法在initView里面
        initView();
    }

    @Override
    public void onBeginLoadDataFromServer(String requestUrl, Map<String, String> params, final int requestCode) {
        // When detached there is no Activity to request with, so only the spinner is hidden.
        if (callbacks == null) {
            hideProgress();
        } else {
            try {
                // Set before the request goes out so subclasses can skip overlapping loads.
                isLoading = true;

                params = buildParams(params);

                // Every outcome is funnelled into onEndLoadDataFromServer, with "1" for a
                // transport failure, "2" for an empty body or a body without a "code" field, or
                // the server's own code.
                HttpUtils.getRequestData(true, requestUrl, getActivity(), params, new HttpResponseHandler() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                            // "1" maps to status 5, which is the network-error toast for refresh
                            // requests or the NetWorkError footer for load-more.
                            onEndLoadDataFromServer(null, "1", null, requestCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, String rawData) {
                        if (!StringUtils.isEmpty(rawData)) {
                            // A non-empty body is assumed to be a JSON object; any code, even
                            // "200", is passed on for the subclass's override to interpret.
                            JSONObject json = JSONObject.parseObject(rawData);
                            String errCode = json.getString("code");
                            if (errCode != null) {
                                    onEndLoadDataFromServer(json, errCode, rawData, requestCode);

                            } else {
                                // The base onEndLoadDataFromServer does not match "2", so it
                                // returns false for these replies.
                                onEndLoadDataFromServer(null, "2", rawData, requestCode);
                            }
                        } else {
                            onEndLoadDataFromServer(null, "2", rawData, requestCode);
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onEndLoadDataFromServer(JSONObject responseJson, String responseCode, String rawData, int requestCode) {
        boolean processed = false;

        // Maps reply codes to statuses: "20001" → 1 (token reset), "1" → 5 (network error), "3" →
        // 6. Returns true only for these three, so an override can call this first and handle
        // anything else itself.
        if ("20001".equals(responseCode)) {
            onStatusChange(1, new StatusObject(requestCode));
            processed = true;
        } else if ("1".equals(responseCode)) {
            onStatusChange(5, new StatusObject(requestCode));
            processed = true;
        } else if ("3".equals(responseCode)) {
            onStatusChange(6, new StatusObject(requestCode));
            processed = true;
        }

        return processed;
    }

    /**
     * Hook that lets subclasses add or replace query parameters just before each list request; the
     * base version passes them through unchanged.
     */
    protected Map<String, String> buildParams(Map<String, String> params) {
        return params;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so mediaList exists from the start; the saved state is not
        // read.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        initVar();
    }

    protected int getLayoutId() {
        return R.layout.layout_staggered_grid_music;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain Fragment returns null here, so the layout from getLayoutId is normally inflated
        // with attachToRoot false and attached by the fragment manager.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
        }

        return contentView;
    }


    @Override
    public void initVar() {
        mediaList = new ArrayList<>();
    }

    protected LoadingFooter loadingFooter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is built each time the view is created, so after a view rebuild the list
        // starts empty until the next load fills it.
        adapter = new MusicListAdapter(MusicFragment.this, this);

        // Must come before setAdapter because it looks up recyclerView.
        onViewChanged();

        recyclerView.setAdapter(adapter);

        // The footer is created once per fragment instance and attached to each new adapter.
        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(getContext());
        }
        adapter.setFooterView(loadingFooter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The header and footer counts are read once here, so the scroll listener assumes they do
        // not change for this adapter.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(recyclerView, adapter.getHeadViewCount(), adapter.getFooterCount()) {
            @Override
            public void onLoadMore(View footerView) {
                super.onLoadMore(footerView);
                // Ignores repeated scroll-to-bottom triggers while a load is in flight, and stops
                // paging once the footer has been set to TheEnd.
                if (loadingFooter.getState() == LoadingFooter.State.Loading || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                loadingFooter.setState(LoadingFooter.State.Loading, false);
                // INVALID_VALUE (-1) is not a refresh request code, so any failure of this load is
                // shown in the footer rather than as a toast.
                onStatusChange(CODE_LOAD_MORE, new MusicFragment.StatusObject(INVALID_VALUE));
            }
        });
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Uses the Activity's inflater, so the hosting Activity must be attached whenever the
        // fragment inflates views.
        LayoutInflater result = getActivity().getLayoutInflater();

        return result;
    }

    @Override
    public abstract void initView();

    /**
     * Also hides the error view so the spinner and error layout never show at the same time.
     */
    protected void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    protected void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * 将数据加入列表，并记录首尾条目的创建时间
     *
     * @param mediaEntityList
     * @param screenType
     * @param requestCode
     */
    protected void handleListResult(List mediaEntityList, int screenType, int requestCode) {

        // A null result is treated as an empty page, so a refresh still clears the list and the
        // dates fall back to INVALID_VALUE.
        if (null == mediaEntityList) {
            mediaEntityList = new ArrayList();

        }
        // Codes 51 and 81 replace the list (appendFirstList plus clear), any other code appends.
        // Example: 10 items held, load-more brings 5 → 15 items; a refresh with 51 bringing 5 →
        // exactly those 5.
        boolean isRefreshRequest = requestCode == 51 || requestCode == 81;
        if (isRefreshRequest) {
            adapter.appendFirstList(mediaEntityList);
            mediaList.clear();
            mediaList.addAll(mediaEntityList);
        } else {
            adapter.appendList(mediaEntityList);
            mediaList.addAll(mediaEntityList);
        }

        // The dates come from the first and last item in list order, so they mark the ends of what
        // is loaded, not the minimum and maximum.
        if (mediaList.size() == 0) {
            firstItemDate = INVALID_VALUE;
            lastItemDate = INVALID_VALUE;
        } else {
            firstItemDate = mediaList.get(0).getCreateDate();
            lastItemDate = mediaList.get(mediaList.size() - 1).getCreateDate();
        }
        KLog.i(firstItemDate + "____" + lastItemDate);
    }

    protected void showEmptyState() {
    }

    protected long firstItemDate = INVALID_VALUE;
    protected long lastItemDate = INVALID_VALUE;

    /**
     * Does the actual fetch; called from runnables posted by onStatusChange, with
     * LOAD_MODE_INITIAL for refresh and LOAD_MODE_REFRESH for load-more.
     */
    protected abstract void loadData(int loadMode, int requestCode);

    /**
     * Display hook declared for subclasses; the base class never calls it.
     */
    protected abstract void showList(List list, int requestCode);

    /**
     * Quietly does nothing without an app token or a network connection; otherwise it goes through
     * the same 300 ms delayed CODE_REFRESH path as pull-to-refresh.
     */
    public void refresh(int requestCode) {

        String token = UserUtils.getAppToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (!hasNetWork(getContext())) {
            return;
        }
        onStatusChange(CODE_REFRESH, new StatusObject(requestCode));
    }

    protected void setupRefresh(int screenType, final int refreshCode, final int loadMoreCode) {
        // For pull and more screen types without a network, the first load is skipped and the
        // empty state is shown; the initial screen type always loads.
        if (screenType == SCREEN_TYPE_PULL || screenType == SCREEN_TYPE_MORE) {
            if (!hasNetWork(getContext())) {
                showEmptyState();
            } else {
                refresh();
            }
        } else {
            refresh();
        }

        // Pull-to-refresh always reloads with refreshCode; the layout's own load-more callback
        // does nothing, because paging is driven by the RecyclerView scroll listener.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onStatusChange(CODE_REFRESH, new StatusObject(refreshCode));
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    /**
     * Subclass-defined first load, called from setupRefresh.
     */
    public abstract void refresh();


    /**
     * Set to true when a server request starts.
     */
    protected boolean isLoading = false;

    @Override
    public void onStatusChange(int status) {
        // StatusObject is required because every status is routed by its request code.
        throw new IllegalStateException("Must include StatusObject");
    }

    /**
     * Same request codes that handleListResult treats as replacing the list.
     */
    protected boolean isRefreshRequest(int requestCode) {
        return requestCode == 51 || requestCode == 81;
    }

    @Override
    public void onStatusChange(int status, Object userObject) {
        final StatusObject statusObject = (StatusObject) userObject;

        // Guards against a bare null, since the cast above lets null through.
        if (statusObject == null) {
            throw new IllegalStateException("Must include StatusObject");
        }

        final boolean isRefresh = isRefreshRequest(statusObject.requestCode);

        // Detached: nothing can be shown, but a load-more footer is put back to Normal so it does
        // not stay stuck in Loading.
        if (callbacks == null) {
            if (!isRefresh) {
                loadingFooter.setState(LoadingFooter.State.Normal);
            }

            return;
        }

        switch (status) {
            case CODE_REFRESH:
                // Refresh waits 300 ms before loading, while load-more is posted right away; both
                // run on the main thread through the refresh layout's handler.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(LOAD_MODE_INITIAL, statusObject.requestCode);
                    }
                }, 300);
                break;
            case CODE_LOAD_MORE:
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData(LOAD_MODE_REFRESH, statusObject.requestCode);
                    }
                });
                break;
            // Status 1 (reply code "20001") also resets the app token before reporting the network
            // error.
            case 1:
                AppTokenManager.resetApptoken(getContext());
                if (isRefresh) {
                    ToastUtils.showMessage(getContext(), R.string.toast_network_error);
                } else {
                    loadingFooter.setState(LoadingFooter.State.NetWorkError);
                }
                break;
            case 5:
                if (isRefresh) {
                    ToastUtils.showMessage(getContext(), R.string.toast_network_error);
                } else {
                    loadingFooter.setState(LoadingFooter.State.NetWorkError);
                }
                break;
            // Status 6 (reply code "3") shows a no-network toast on refresh but only returns the
            // footer to Normal on load-more, so paging can be retried.
            case 6:
                if (isRefresh) {
                    ToastUtils.showMessage(getContext(), R.string.toast_not_network);
                } else {
                    loadingFooter.setState(LoadingFooter.State.Normal);
                }
                break;
            // Status 2 is not produced by the base onEndLoadDataFromServer. On refresh it reports
            // an expired login and posts a DismissEvent on the default EventBus.
            case 2:
                if (isRefresh) {
                    ToastUtils.showMessage(getActivity(), R.string.toast_login_expired);
                    EventBus.getDefault().post(new DismissEvent());
                } else {
                    loadingFooter.setState(LoadingFooter.State.Normal);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes a load: shows the empty state or hides the error view, then stops the spinner and
     * both refresh-layout animations.
     */
    protected void finishLoading() {
        if (mediaList.isEmpty()) {
            showEmptyState();
        } else {
            errorView.setVisibility(View.GONE);
        }

        hideProgress();
        refreshLayout.finishRefresh();
        refreshLayout.finishRefreshLoadMore();
    }

    /**
     * 加载音乐类别
     */
    public void loadMusicCategroys(List<MusicCategory> musicCategorys) {

    }

    /**
     * 恢复原始状态
     */
    public void recoverMusicStatus() {
        // Null before onViewCreated has run, so calling this early does nothing.
        if (adapter != null) {
            adapter.recoverMusicStatus();
        }
    }


    /**
     * Event hooks with no behaviour in the base class; subclasses override them as needed.
     */
    public void onEventMusicDownloaded(String musicFolderPath) {

    }

    public void onEventMusicFavChanged(String musicId, boolean isFav) {

    }

    /**
     * Adapter row actions are forwarded to the hosting Activity and dropped when detached.
     */
    @Override
    public void onClickMusic(String mp3Url, String mp3name, String musicID) {
        if (callbacks != null) {
            callbacks.onClickMusic(mp3Url, mp3name, musicID);
        }
    }

    @Override
    public void onSelectMusic(String mp3Url, String mp3name, String musicID) {
        if (callbacks != null) {
            callbacks.onSelectMusic(mp3Url, mp3name, musicID);
        }
    }

    @Override
    public void onCollectionMusic(final MediaEntity mediaEntity, final int position, final boolean iscollection) {
        // With no app token the token is reset and a network error is shown; a token but no
        // logged-in user leads to the login screen instead. Only after both checks is the
        // favourite request sent.
        if (TextUtils.isEmpty(UserUtils.getAppToken())) {
            AppTokenManager.resetApptoken(getContext());
            ToastUtils.showMessage(getContext(), R.string.toast_network_error);
            return;
        } else if (!UserUtils.isLogin()) {
            ToastUtils.showMessage(getContext(), R.string.bbclip_login_first);
            if (callbacks != null) {
                callbacks.openActivity(LoginActivity.class);
            }
            return;
        }
        // Identifies the user and the track to the favourite endpoint; the app and auth tokens
        // come from UserUtils at call time.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appToken", UserUtils.getAppToken());
        params.put("authToken", UserUtils.getAuthToken());
        params.put("authUserId", UserUtils.getAuthUserId());
        params.put("musicId", mediaEntity.getId());
        Log.e("xxx","onCollectionMusic = "+mediaEntity.getId());

        HttpUtils.getRequestData(true, ApiParams.musicFavUrl, getActivity(), params, new HttpResponseHandler() {

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtils.showMessage(getContext(), getString(R.string.collection_fail));
            }

            @Override
            public void onSuccess(int statusCode, String rawData) {
                if (!StringUtils.isEmpty(rawData)) {
                    JSONObject json = JSONObject.parseObject(rawData);
                    String errCode = json.getString("code");
                    int types =0;
                    if(fragmentType instanceof  OnlineFragment){
                        types = 1;
                    }
                    // Only code "200" counts as success; any other code, a missing code or an
                    // empty body shows the failure toast and leaves the item unchanged.
                    if (errCode != null && errCode.equals("200")) {
                        ToastUtils.showMessage(getContext(), getString(R.string.collection_ok));
                        mediaEntity.setFav(iscollection);
                        // position must be a valid index into mediaList, or set throws; the
                        // adapter row at the same position is updated with the same entity.
                        mediaList.set(position, mediaEntity);
                        adapter.update(position, mediaEntity,types);
                        // Sends the new favourite state over the default EventBus so other views
                        // can update the same track.
                        EventBus.getDefault().post(new MusicFavoriteEvent(mediaEntity.getId(), mediaEntity.getFav()));
                    } else {
                        ToastUtils.showMessage(getContext(), getString(R.string.collection_fail));
                    }

                } else {
                    ToastUtils.showMessage(getContext(), getString(R.string.collection_fail));

                }
            }
        });
    }

    /**
     * Mirrors onCollectionMusic against the unfavourite endpoint with the unfavourite messages;
     * the new flag still comes from the iscollection argument.
     */
    @Override
    public void onDisCollectionMusic(final MediaEntity mediaEntity, final int position, final boolean iscollection) {
        if (TextUtils.isEmpty(UserUtils.getAppToken())) {
            AppTokenManager.resetApptoken(getContext());
            ToastUtils.showMessage(getContext(), R.string.toast_network_error);
            return;
        } else if (!UserUtils.isLogin()) {
            ToastUtils.showMessage(getContext(), R.string.bbclip_login_first);
            if (callbacks != null) {
                callbacks.openActivity(LoginActivity.class);
            }
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appToken", UserUtils.getAppToken());
        params.put("authToken", UserUtils.getAuthToken());
        params.put("authUserId", UserUtils.getAuthUserId());
        params.put("musicId", mediaEntity.getId());

        HttpUtils.getRequestData(true, ApiParams.musicDisFavUrl, getActivity(), params, new HttpResponseHandler() {

            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtils.showMessage(getContext(), getString(R.string.dis_collection_fail));
            }

            @Override
            public void onSuccess(int statusCode, String rawData) {
                if (!StringUtils.isEmpty(rawData)) {
                    JSONObject json = JSONObject.parseObject(rawData);
                    String errCode = json.getString("code");
                    int types =0;
                    if(fragmentType instanceof  OnlineFragment){
                        types = 1;
                    }
                    // Same success rule as favouriting: only "200" updates mediaList, the adapter
                    // row and posts a MusicFavoriteEvent.
                    if (errCode != null && errCode.equals("200")) {
                        ToastUtils.showMessage(getContext(), getString(R.string.dis_collection_ok));
                        mediaEntity.setFav(iscollection);
                        mediaList.set(position, mediaEntity);
                        adapter.update(position, mediaEntity,types);
                        EventBus.getDefault().post(new MusicFavoriteEvent(mediaEntity.getId(), mediaEntity.getFav()));

                    } else {
                        ToastUtils.showMessage(getContext(), getString(R.string.dis_collection_fail));
                    }

                } else {
                    ToastUtils.showMessage(getContext(), getString(R.string.dis_collection_fail));

                }
            }
        });
    }


    /**
     * Passed to the Activity, which owns playback; ignored when detached.
     */
    @Override
    public void onStopMusic() {
        if (callbacks != null) {
            callbacks.onStopMusic();
        }
    }

}
