/*
 * Shows a paged list of online music for one category and lets the user preview a track, return it
 * as the activity result, or toggle its favourite state on the server. Setting the layout in
 * onCreate leads through onViewChanged to view binding and initView, which reads the category from
 * the intent, builds the list, issues the first request and creates the MediaPlayer. Replies with
 * request tag 60 arrive in doItInUIThread, which hands parsed pages to onStatusChange to append
 * items and set the footer state. Scrolling near the bottom asks for the page after currentPage,
 * and the autoPlay flag shared by the player callbacks decides whether a prepared or resumed clip
 * starts sounding.
 */
package com.telvibex.tmt.shortvideo;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.activity.LoginActivity;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.HttpResponseHandler;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.initview.material.MaterialRefreshLayout;
import com.telvibex.tmt.shortvideo.music.MusicFileUtils;
import com.telvibex.tmt.shortvideo.music.MusicListAdapter;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.shortvideo.music.bean.MusicPage;
import com.telvibex.tmt.user.EndlessRecyclerOnScrollListener;
import com.telvibex.tmt.user.LoadingFooter;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.ToastUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * Acts as the adapter's OnMusicActionListener, so row taps, previews, stops and favourite toggles
 * all land in this activity.
 */
public class MusicCategoryActivity extends BaseActivity implements MusicListAdapter.OnMusicActionListener {
    /**
     * Status codes dispatched through onStatusChange; they only need to differ from each other and
     * from any codes the base activity handles.
     */
    private static final int STATUS_MUSICS_LOADED = 1001;
    private static final int STATUS_LOAD_FAILED = 1002;
    private static final int STATUS_LOAD_MORE = 1003;

    /**
     * Returns true only when the start intent carries extras; otherwise it finishes the activity
     * and returns false without building the list or the player.
     */
    @Override
    public boolean initView() {
        super.initView();
        if (getIntent() == null) {
            finish();
        } else {
            Bundle b = getIntent().getExtras();
            if (b == null) {
                finish();
            } else {
                String kindName = getIntent().getStringExtra("categoryName");
                // A missing "cid" extra yields 0, which is then sent as the category in every page
                // request.
                categoryId = getIntent().getLongExtra("cid", 0);
                bbclip_title.setText(kindName);

                // Pull-to-refresh and the layout's own load-more are both off, so paging comes
                // only from the scroll listener added in setupRecyclerView.
                swipeLayout.setCanRefresh(false);
                swipeLayout.setCanLoadMore(false);

                setupRecyclerView();

                // The spinner stays visible until finishLoading hides it after the first tag-60
                // reply arrives.
                user_progress.setVisibility(View.VISIBLE);
                loadMusicPage(currentPage);

                // The player is created only on the extras path, which is why onDestroy checks it
                // for null.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Once a clip is prepared, playback starts only if autoPlay is set and the player
                // isn't already playing; a stop or a pick clears autoPlay, so later preparations
                // stay silent.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (autoPlay && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * The footer is created only once, guarded by the null check, and is attached before the
     * scroll listener reads the adapter's header and footer counts.
     */
    private void setupRecyclerView() {
        musicAdapter = new MusicListAdapter(this, this);
        mRecyclerView.setAdapter(musicAdapter);

        if (loadingFooter == null) {
            loadingFooter = new LoadingFooter(this);
            musicAdapter.setFooterView(loadingFooter);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(
                new EndlessRecyclerOnScrollListener(mRecyclerView, musicAdapter.getHeadViewCount(),
                        musicAdapter.getFooterCount()) {
                    @Override
                    public void onLoadMore(View view) {
                        super.onLoadMore(view);
                        // A new page is requested only if none is in flight, the end has not been
                        // reached and currentPage is at least 0, meaning at least one non-empty
                        // page has been loaded.
                        if ((loadingFooter.getState() != LoadingFooter.State.Loading) &&
                                (loadingFooter.getState() != LoadingFooter.State.TheEnd) &&
                                currentPage >= 0) {
                            loadingFooter.setState(LoadingFooter.State.Loading, false);
                            // The request goes through onStatusChange, so all page loads share the
                            // posted path in STATUS_LOAD_MORE.
                            onStatusChange(STATUS_LOAD_MORE, null);
                        }
                    }
                });
    }

    /**
     * Handles server replies on the UI thread; only tag 60, the page request from loadMusicPage,
     * is acted on, and the method always reports the reply as handled by returning true.
     */
    @Override
    public boolean doItInUIThread(JSONObject responseJson, int requestTag, String code) {
        boolean ret = super.doItInUIThread(responseJson, requestTag, code);
        switch (requestTag) {
            case 60: {
                // A "200" code with a parsable page counts as loaded, while a null parse is
                // treated as a failure even though the server answered 200.
                if ("200".equals(code)){
                    MusicPage musicPage = ResponseJsonParser.instance().readJsonOnlineMusics(responseJson);
                    if(musicPage != null){
                        onStatusChange(STATUS_MUSICS_LOADED, musicPage);
                    }else{
                        onStatusChange(STATUS_LOAD_FAILED, requestTag);
                    }
                }else {
                    // When the base class did not handle a non-200 reply, a failure toast is
                    // shown; when it did, only the footer is reset to Normal so scrolling can
                    // retry.
                    if (!ret) {
                        onStatusChange(STATUS_LOAD_FAILED, requestTag);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.Normal);
                    }
                }
                // Runs for every tag-60 reply, success or failure, so the spinner is hidden and
                // the empty or error view is updated either way.
                finishLoading();
                break;
            }
        }
        return true;
    }

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;
    @Bind(R.id.swipe_container)
    protected MaterialRefreshLayout swipeLayout;
    @Bind(R.id.recycle_list)
    protected RecyclerView mRecyclerView;
    @Bind(R.id.loading_error)
    protected View loading_error;
    @Bind(R.id.loading_data_error_btn)
    protected View loading_data_error_btn;
    @Bind(R.id.user_progress)
    protected View user_progress;

    private long categoryId;
    /**
     * Holds the same items as the adapter, appended together in onStatusChange, so a position from
     * the adapter also indexes this list in the favourite callbacks.
     */
    protected List<MediaEntity> musicList;
    private MusicListAdapter musicAdapter;
    protected LoadingFooter loadingFooter;

    private MediaPlayer mediaPlayer;
    /**
     * Set only after onSelectMusic's playMusic returns without throwing, and cleared by
     * onClickMusic and onStopMusic; onPrepared and onResume start playback only while it is true.
     */
    private boolean autoPlay = false;
    /**
     * Advances by one for each non-empty page received, and the next scroll load requests
     * currentPage + 1; for example, at 2 the listener asks for page 3, and a non-empty reply moves
     * it to 3.
     */
    private int currentPage = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is created before the layout is set, because setContentView runs through
        // onViewChanged and initView, and the replies that follow use musicList.
        initMusicList(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_category);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Binding and setup run inside setContentView, right after the layout is inflated, rather
        // than in onCreate.
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    protected View getImmersiveTopView() {
        return mStatusbarColorView;
    }

    @Override
    protected View getImmersiveBottomView() {
        return mNavbarColorView;
    }

    @Override
    public void onViewChanged() {
        // Binding must come first, because getImmersiveTopView and getImmersiveBottomView return
        // bound fields and initView uses the bound views.
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }

    private void initMusicList(Bundle savedInstanceState) {
        musicList = new ArrayList<MediaEntity>();
    }

    @Override
    public void onStatusChange(int what, Object content) {
        super.onStatusChange(what, content);
        switch (what) {
            case STATUS_MUSICS_LOADED: {
                MusicPage musics = (MusicPage) content;
                boolean hasMore = musics.isLast()?false:true;
                // A missing or empty content list forces hasMore to false and leaves currentPage
                // unchanged, so the footer shows TheEnd and no further page is requested.
                if (musics != null && musics.getContent() != null && musics.getContent().size() > 0) {
                    musicList.addAll(musics.getContent());
                    musicAdapter.appendList(musics.getContent());

                    // currentPage advances only after items were appended, which keeps it pointing
                    // at the last page that returned data.
                    currentPage++;
                } else {
                    hasMore = false;
                }

                // With nothing left to load, the footer moves to TheEnd, which the scroll listener
                // treats as a stop; with more pages it moves back to Normal, which allows the next
                // load.
                if (!hasMore) {
                    if (musicList.size() == 0) {
                        loadingFooter.setState(LoadingFooter.State.TheEnd, false);
                    } else {
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                } else {
                    loadingFooter.setState(LoadingFooter.State.Normal);
                }
                break;
            }
            case STATUS_LOAD_FAILED: {
                ToastUtils.showMessage(getApplicationContext(), R.string.bbclip_data_fail);
                // The footer returns to Normal instead of TheEnd, so a later scroll can request
                // the same page again.
                loadingFooter.setState(LoadingFooter.State.Normal);
                break;
            }
            case STATUS_LOAD_MORE: {
                // The request is posted to the swipe layout's message queue, so it runs after the
                // current scroll callback has returned.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMusicPage(currentPage + 1);
                    }
                });
                break;
            }
        }
    }

    private void finishLoading() {
        user_progress.setVisibility(View.INVISIBLE);
        swipeLayout.finishRefresh();
        swipeLayout.finishRefreshLoadMore();
        // The error view appears only while nothing has ever been loaded; once items exist, a
        // failed later page leaves the list in place and hides the error view.
        if (musicList.isEmpty()) {
            showLoadError();
        } else {
            loading_error.setVisibility(View.GONE);
        }
    }

    private void showLoadError() {
        loading_error.setVisibility(View.VISIBLE);
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always asks for page 0, whatever currentPage holds, and the listener is
                // replaced on each call to showLoadError.
                loadMusicPage(0);
            }
        });
    }

    private void loadMusicPage(int page) {
        // Each request asks for 20 items of categoryId and uses tag 60, which is the only tag
        // doItInUIThread handles.
        doRequest(ApiParams.musicByCategoryUrl,
                ApiParams.getMusicByCategoryParam(UserUtils.getAppToken(), UserUtils.getAuthUserId(), 20, page, categoryId), 60, true);
    }

    @Override
    public void onClickMusic(String data, String name, String musicId) {
        // Clearing autoPlay stops a clip that is still preparing from starting while the activity
        // finishes.
        autoPlay = false;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("path", data);
        bundle.putString("music_name", name);
        bundle.putString("video_add_music_id", musicId);
        // The duration comes from whatever clip the player last loaded, and it is returned
        // together with the path, name and id in the RESULT_OK extras.
        bundle.putInt("duration",mediaPlayer.getDuration());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onSelectMusic(String data, String name, String musicId) {
        // Any of the four exceptions is printed and swallowed, and autoPlay then keeps its
        // previous value, because the assignment after playMusic is skipped.
        try {
            MusicFileUtils.playMusic(data, mediaPlayer);
            autoPlay = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: with no app token, the token is reset and a network-error toast shown;
     * without a login, the login screen opens; only then is the favourite request sent.
     */
    @Override
    public void onCollectionMusic(final MediaEntity model, final int position, final boolean isChecked) {
        if(TextUtils.isEmpty(UserUtils.getAppToken())){
            AppTokenManager.resetApptoken(this);
            ToastUtils.showMessage(this,R.string.toast_network_error);
        }else if(!UserUtils.isLogin()){
            ToastUtils.showMessage(this,R.string.bbclip_login_first);
            openActivity(LoginActivity.class);
        }else {
            HashMap<String, String> param = new HashMap();
            param.put("appToken", UserUtils.getAppToken());
            param.put("authToken", UserUtils.getAuthToken());
            param.put("authUserId", UserUtils.getAuthUserId());
            param.put("musicId", model.getId());
            HttpUtils.getRequestData(true, ApiParams.musicFavUrl, MusicCategoryActivity.this, param, new HttpResponseHandler() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.collection_fail));
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonModel = JSONObject.parseObject(content);
                        String code = jsonModel.getString("code");
                        // Only a "200" code updates state; the model's fav flag takes isChecked,
                        // and both musicList and the adapter row at position are replaced so they
                        // stay aligned.
                        if (code != null && code.equals("200")) {
                            ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.collection_ok));
                            model.setFav(isChecked);
                            musicList.set(position, model);
                            musicAdapter.update(position, model, 0);
                        } else {
                            ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.collection_fail));
                        }
                    } else {
                        ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.collection_fail));
                    }
                }
            });
        }
    }

    /**
     * Follows the same token, login and response checks as onCollectionMusic, but sends the
     * request to the dis-favourite endpoint and shows its own messages.
     */
    @Override
    public void onDisCollectionMusic(final MediaEntity model, final int position, final boolean isChecked) {
        if(TextUtils.isEmpty(UserUtils.getAppToken())){
            AppTokenManager.resetApptoken(this);
            ToastUtils.showMessage(this,R.string.toast_network_error);
        }else if(!UserUtils.isLogin()){
            ToastUtils.showMessage(this,R.string.bbclip_login_first);
            openActivity(LoginActivity.class);
        }else {
            HashMap<String, String> param = new HashMap();
            param.put("appToken", UserUtils.getAppToken());
            param.put("authToken", UserUtils.getAuthToken());
            param.put("authUserId", UserUtils.getAuthUserId());
            param.put("musicId", model.getId());
            HttpUtils.getRequestData(true, ApiParams.musicDisFavUrl, MusicCategoryActivity.this, param, new HttpResponseHandler() {
                @Override
                public void onFailure(Request request, IOException e) {
                    ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.dis_collection_fail));
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonModel = JSONObject.parseObject(content);
                        String code = jsonModel.getString("code");
                        if (code != null && code.equals("200")) {
                            ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.dis_collection_ok));
                            model.setFav(isChecked);
                            musicList.set(position, model);
                            musicAdapter.update(position, model, 0);
                        } else {
                            ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.dis_collection_fail));
                        }
                    } else {
                        ToastUtils.showMessage(MusicCategoryActivity.this, getString(R.string.dis_collection_fail));
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the player is paused and autoPlay is kept, so onResume restarts the same clip when
        // the user returns.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (autoPlay && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is only created when the start intent carries extras
        if (mediaPlayer == null) {
            return;
        }
        // The player is stopped only while it is playing, and release then frees it whatever its
        // state.
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        mediaPlayer.release();
    }

    @OnClick(R.id.back)
    void back() {
        // A cancelled result with no data tells the caller that no music was chosen, and
        // onBackPressed routes the system back key here too.
        setResult(RESULT_CANCELED);
        finish();
    }
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onStopMusic() {
        // Clearing autoPlay keeps onResume and a later onPrepared from restarting a stopped
        // preview, but it is cleared only when stopMusic returns without throwing.
        try {
            MusicFileUtils.stopMusic(mediaPlayer);
            autoPlay = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
