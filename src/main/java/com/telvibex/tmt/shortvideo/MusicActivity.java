/*
 * Hosts a tabbed music picker built from MusicFragment pages on a sliding tab bar: recommended and
 * local tabs for guests, plus a collection tab for logged-in users. Fragments call back into the
 * activity to preview a track on one shared MediaPlayer, to stop it, or to pick it. Picking
 * returns the path, name, id and duration to the caller and finishes. A search screen opened from
 * the search view can return the same kind of result, which is forwarded. One network request
 * fills the online tab's categories, and EventBus download and favourite events are passed to
 * every fragment.
 */
package com.telvibex.tmt.shortvideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.telvibex.tmt.AppTokenManager;
import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.eventbus.FilePathEvent;
import com.telvibex.tmt.eventbus.MusicFavoriteEvent;
import com.telvibex.tmt.http.ApiParams;
import com.telvibex.tmt.http.json.ResponseJsonParser;
import com.telvibex.tmt.shortvideo.music.CollectionFragment;
import com.telvibex.tmt.shortvideo.music.LocalFragment;
import com.telvibex.tmt.shortvideo.music.MusicFileUtils;
import com.telvibex.tmt.shortvideo.music.MusicFragment;
import com.telvibex.tmt.shortvideo.music.OnlineFragment;
import com.telvibex.tmt.shortvideo.music.bean.MusicCategory;
import com.telvibex.tmt.shortvideo.music.bean.MusicCategoryResult;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MusicFragment.Callbacks {

    public static final int TAB_ONLINE = 0;
    public static final int TAB_COLLECTION = 1;
    public static final int TAB_LOCAL = 2;

    public static final String TAB_KEY = "tab";
    public static final String PATH_KEY = "path";
    public static final String MUSIC_NAME_KEY = "music_name";
    public static final String START_TIME_KEY = "start_time";
    public static final String DURATION_KEY = "duration";
    public static final int STREAM_TYPE_MUSIC = 3;
    public static final int REQUEST_SEARCH_MUSIC = 99;
    /**
     * Tab title ids in page order; an id's index is also the fragment index that createFragment
     * maps.
     */
    private int[] loginTabTitleIds = {R.string.tx_edit_music_recommend, R.string.tx_edit_music_collection, R.string.tx_edit_music_local};
    private int[] guestTabTitleIds = {R.string.tx_edit_music_recommend, R.string.tx_edit_music_local};
    private MusicFragment[] fragments;
    private String[] fragmentNames;
    /**
     * Tab index read from the launching intent; it defaults to TAB_LOCAL.
     */
    private int currentTab;
    private MediaPlayer mediaPlayer;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;
    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;

    @Bind(R.id.slide_tab)
    SlidingTabLayout mSlidingTab;
    @Bind(R.id.sliding_view_pager)
    SlidingViewPager mViewPager;
    @Bind(R.id.et_search_txt)
    View mSearchWord;
    @Bind(R.id.bbclip_title)
    protected TextView bbclip_title;

    /**
     * Set while a previewed track should sound; the prepared listener and onResume start playback
     * only when this is true.
     */
    private boolean shouldPlay = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent or extras there is no tab to show, so the activity closes before any
        // player or view is created.
        if (getIntent() == null) {
            finish();
            return;
        }
        Bundle data = getIntent().getExtras();
        if (data == null) {
            finish();
            return;
        }
        // Fragments restored by the system are dropped; fresh ones are created below
        if (savedInstanceState != null && savedInstanceState.getBoolean("isActivityDestroy", false)) {
            UserUtils.removeFragments(this);
        }
        currentTab = data.getInt(TAB_KEY, TAB_LOCAL);

        // The player exists before the tabs are built, since fragment callbacks use it directly.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(STREAM_TYPE_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (shouldPlay && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        });

        // The overridden setContentView binds views through ButterKnife, so it must run before
        // initTabs touches bbclip_title and the tab views.
        setContentView(R.layout.activity_music);
        initTabs(savedInstanceState);
        // The intent value is passed to the tab bar as an index; a value outside 0 to 2 matches no
        // case and leaves the default tab.
        switch (currentTab) {
            case TAB_LOCAL: {
                mSlidingTab.setCurrentTab(2);
            }
            break;
            case TAB_COLLECTION: {
                mSlidingTab.setCurrentTab(1);
            }
            break;
            case TAB_ONLINE: {
                mSlidingTab.setCurrentTab(0);
            }
            break;
        }
        // Registered after the fragments exist, because both subscriber methods loop over the
        // fragments array; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The reply is handled in doItInUIThread under request code 58.
        requestMusicCategories();
    }

    private void initTabs(Bundle data) {
        // Login state sets the tab count: three for logged-in users, two for guests.
        int[] contentModels = UserUtils.isLogin() ? loginTabTitleIds : guestTabTitleIds;
        bbclip_title.setText(R.string.tx_edit_music_volume_music);
        int size = contentModels.length;
        // The arrays are allocated only once, but each call overwrites their entries with new
        // fragments.
        if (fragmentNames == null) {
            fragmentNames = new String[size];
        }
        if (fragments == null) {
            fragments = new MusicFragment[size];
        }
        for (int i = 0; i < size; i++) {
            String name = getString(contentModels[i]);
            fragmentNames[i] = name;
            fragments[i] = createFragment(i);
        }
        List<String> allFragmentNames = Arrays.asList(fragmentNames);
        mViewPager.addOnPageChangeListener(this);
        // A limit of length minus one keeps every page attached, so the pager does not destroy
        // off-screen pages.
        mViewPager.setOffscreenPageLimit(fragments.length - 1);
        mSlidingTab.setViewPager(mViewPager, allFragmentNames, this, fragments);
        mSlidingTab.setData(allFragmentNames);
        mSearchWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The search result comes back in onActivityResult under REQUEST_SEARCH_MUSIC.
                openActivity(SearchMusicActivity.class, bundle, REQUEST_SEARCH_MUSIC);
            }
        });
    }

    /**
     * Index 0 is OnlineFragment in both modes, which doItInUIThread relies on when it indexes with
     * TAB_ONLINE.
     */
    private MusicFragment createFragment(int i) {
        if (UserUtils.isLogin()) {
            return i == 0 ? new OnlineFragment() :
                    i == 1 ? new CollectionFragment() :
                            new LocalFragment();
        } else {
            return i == 0 ? new OnlineFragment() : new LocalFragment();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        // Immersive mode is applied after binding because getImmersiveTopView and
        // getImmersiveBottomView return the bound color views.
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This only pauses and leaves shouldPlay set, so onResume restarts the same track.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldPlay && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only if it is playing, and then it is released.
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.back)
    void back() {
        // Leaving through the back control or the system back key reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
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
    public void onSelectMusic(String path, String name, String musicID) {
        // shouldPlay becomes true only when playMusic returns without throwing; a caught exception
        // is printed and leaves the flag unchanged.
        try {
            MusicFileUtils.playMusic(path, mediaPlayer);
            shouldPlay = true;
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

    @Override
    public void onStopMusic() {
        try {
            MusicFileUtils.stopMusic(mediaPlayer);
            shouldPlay = false;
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

    @Override
    public void onClickMusic(String path, String name, String musicID) {
        // Clearing shouldPlay keeps the prepared listener and onResume from starting playback
        // while the activity finishes.
        shouldPlay = false;
        Intent resultIntent = new Intent();
        Bundle data = new Bundle();
        data.putString(PATH_KEY, path);
        data.putString(MUSIC_NAME_KEY, name);
        data.putString("video_add_music_id", musicID);
        // Duration is read from the shared player, so it reflects whatever source the player
        // currently holds.
        data.putInt(DURATION_KEY, mediaPlayer.getDuration());
        resultIntent.putExtras(data);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isActivityDestroy", true);
        // Each fragment's tag is stored under its tab title; on recreation, onCreate sees
        // isActivityDestroy and removes the restored fragments.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                outState.putString(fragmentNames[i], fragments[i].getTag());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled search leaves the picker open.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_SEARCH_MUSIC && intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String musicPath = data.getString(PATH_KEY);
                String musicName = data.getString(MUSIC_NAME_KEY);
                String musicId = data.getString("video_add_music_id");
                int duration = data.getInt(DURATION_KEY);
                // The result is forwarded as RESULT_OK only when the id, path and name are all
                // non-blank; otherwise the picker stays open.
                if (!StringUtils.isBlank(musicId) && !StringUtils.isBlank(musicPath)
                        && !StringUtils.isBlank(musicName)) {
                    Intent resultIntent = new Intent();
                    Bundle data2 = new Bundle();
                    data2.putString(PATH_KEY, musicPath);
                    data2.putString(MUSIC_NAME_KEY, musicName);
                    data2.putString("video_add_music_id", musicId);
                    data2.putString(MUSIC_NAME_KEY, musicName);
                    data2.putInt(DURATION_KEY, duration);
                    resultIntent.putExtras(data2);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean doItInUIThread(JSONObject content, int requestCode, String responseCode) {
        // Response code 20001 resets the stored app token, whatever the request code.
        if ("20001".equals(responseCode)) {
            AppTokenManager.resetApptoken(getApplicationContext());
        }

        switch (requestCode) {
            // This matches the code sent by requestMusicCategories; the categories go to the
            // fragment at index 0.
            case 58:
                if ("200".equals(responseCode)) {
                    MusicCategoryResult res = ResponseJsonParser.instance()
                            .readJsonMusicCategroy(content);
                    if (res != null) {
                        List<MusicCategory> musicC = res.getContent();
                        fragments[TAB_ONLINE].loadMusicCategroys(musicC);
                    }
                }
                break;
        }
        // Returns true for every request and response code.
        return true;
    }

    private void requestMusicCategories(){
        String appToken = UserUtils.getAppToken();
        doRequest(ApiParams.recommendMusicCategoryUrl,
                ApiParams.getRecommendMusicCategroyParam(appToken, -1, 0), 58,true);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // On each page change, every fragment is told to recover its music status, not only the
        // newly selected one.
        for (MusicFragment fragement : fragments) {
            fragement.recoverMusicStatus();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMusicDownloaded(FilePathEvent event) {
        // Delivered on the main thread; each fragment receives the downloaded file path.
        for (MusicFragment fragement : fragments) {
            fragement.onEventMusicDownloaded(event.path);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMusicFavChanged(MusicFavoriteEvent event) {
        // Every fragment receives the favourite change, so each tab gets the same musicId and
        // state.
        for (MusicFragment fragement : fragments) {
            fragement.onEventMusicFavChanged(event.musicId, event.favorite);
        }
    }
}
