/*
 * A search screen with two tabs in a view pager: users at position 0 and tags at position 1, each
 * backed by a SearchFragment. The shared text field runs a search on the current tab's fragment
 * when Enter or Search is released. Each tab remembers its own last submitted word in searchWords,
 * and that word is put back in the field when the tab is selected. Fragment tags are saved in
 * onSaveInstanceState so that, on recreation, existing fragments are found by tag instead of being
 * rebuilt. A DismissEvent posted on EventBus finishes the activity.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.firebase.FirebaseLogger;
import com.telvibex.tmt.umeng.UmengEvents;
import com.telvibex.tmt.user.SearchFragment;
import com.telvibex.tmt.user.SearchTagFragment;
import com.telvibex.tmt.user.SearchUserFragment;
import com.telvibex.tmt.utils.KeyboardUtils;
import com.telvibex.tmt.utils.StringUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.EditTextWithDel;
import com.telvibex.tmt.view.MainRelativeLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, SearchFragment.SearchCallbacks {

    /**
     * These are bundle keys for saved fragment tags. Their indices match tabTitleResIds, fragments
     * and searchWords.
     */
    private String[] fragmentTags = new String[]{"usersfragment", "tagsfragment"};

    private int[] tabTitleResIds = {R.string.search_tab_user, R.string.search_tab_tag};

    private String[] fragmentNames;

    @Bind(R.id.slide_tab)
    SlidingTabLayout mSlidingTab;

    @Bind(R.id.sliding_view_pager)
    SlidingViewPager mViewPager;

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;

    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;

    @Bind(R.id.et_search)
    protected EditTextWithDel mSearchWord;

    @Bind(R.id.main_rel_layout)
    protected MainRelativeLayout main_rel_layout;

    private SearchFragment[] fragments;

    /**
     * Holds two entries, one per tab, indexed by the pager's current item.
     */
    private String[] searchWords = new String[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is written only by onSaveInstanceState, so this branch runs only when the
        // activity is rebuilt from saved state.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isActivityDestroy", false)) {
            UserUtils.removeFragments(this);
        }
        // The setContentView override binds the views, so initChangelView must come after it.
        setContentView(R.layout.activity_search);
        initChangelView(savedInstanceState);
        initListeners();
        // Registered last, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initListeners() {
        mSearchWord.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Filtering on ACTION_UP means one key press triggers one search, not two.
                // Returning false lets the field handle the key as well.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_UP) {   //go to search result
                    String word = "";
                    if (mSearchWord != null && mSearchWord.getText() != null) {
                        word = mSearchWord.getText().toString();
                        // If the text is null, word stays "". The fragment then searches "", and
                        // searchWords is left unchanged.
                        searchWords[mViewPager.getCurrentItem()] = word;
                    }
                    fragments[mViewPager.getCurrentItem()].search(word);
                    // Only non-blank words are logged to analytics.
                    if(!StringUtils.isBlank(word)) {
                        UmengEvents.umeng(SearchActivity.this, "Search word", word);
                        FirebaseLogger.firebase(SearchActivity.this, "Search word", word);
                    }
                    KeyboardUtils.hideSoftInput(v, SearchActivity.this);
                }
                return false;
            }
        });

        mSearchWord.setOnClearListener(new EditTextWithDel.OnClearListener() {
            @Override
            public void onCleared() {
                // Clearing resets only the current fragment. searchWords keeps the old word, so
                // selecting the tab again refills the field.
                fragments[mViewPager.getCurrentItem()].clear();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every content change rebinds the views and reapplies immersive mode through
        // onViewChanged.
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * initialize changel view
     *
     * @param savedInstanceState
     */
    public void initChangelView(Bundle savedInstanceState) {
        // Tab count comes from the titles, so adding a tab needs matching entries in fragmentTags,
        // searchWords and createFragment.
        int tabCount = tabTitleResIds.length;
        if (fragmentNames == null) {
            fragmentNames = new String[tabCount];
        }
        if (fragments == null) {
            fragments = new SearchFragment[tabCount];
        }
        //1、get fragment manager
        FragmentManager manager = this.getSupportFragmentManager();
        //2.1、init fragment name
        //2.2、try to init fragment
        String[] savedFragmentTags = new String[tabCount];
        // Each empty slot is filled from the fragment manager using the saved tag. If no fragment
        // is found, a new one is created. For example, after recreation the "usersfragment" key
        // yields the old user fragment's tag, and findFragmentByTag returns it.
        for (int i = 0; i < tabCount; i++) {
            fragmentNames[i] = getString(tabTitleResIds[i]);
            if (fragments[i] == null) {
                if (savedInstanceState != null)
                    savedFragmentTags[i] = savedInstanceState.getString(fragmentTags[i]);
                if (savedFragmentTags[i] != null)
                    fragments[i] = (SearchFragment) manager.findFragmentByTag(savedFragmentTags[i]);
            }
            if (fragments[i] == null) {
                fragments[i] = createFragment(i);
            }
        }
        List<String> nameList = Arrays.asList(fragmentNames);
        //3、init view pager
        mViewPager.addOnPageChangeListener(this);
        mSlidingTab.setViewPager(mViewPager, nameList, this, fragments);
        //4、init tab title
        mSlidingTab.setData(nameList);
    }

    /**
     * Position 0 builds the user search, and any other position builds the tag search.
     */
    private SearchFragment createFragment(int position) {
        if (position == 0) {
            return new SearchUserFragment();
        }
        return new SearchTagFragment();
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
    public void onMainLayoutTouch() {
        KeyboardUtils.hideSoftInput(getCurrentFocus(), this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        if (index == 1) {
            mSearchWord.setHint(R.string.input_hint_tag_search);
        } else if (index == 0) {
            mSearchWord.setHint(R.string.input_hint_user_search);
        }
        String word = searchWords[index];
        if (StringUtils.isBlank(word)) {
            word = "";
        }
        mSearchWord.setText(word);
    }

    public void refreshComplete() {
    }

    /**
     * Any DismissEvent closes the screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent dismissEvent) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the restore flag and each existing fragment's tag under its key, for
        // initChangelView to read back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("isActivityDestroy", true);
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null)
                outState.putString(fragmentTags[i], fragments[i].getTag());
        }
    }

    @OnClick(R.id.back)
    void back(View v) {
        doBack(v);
    }

    @Override
    public void hideSoftInput() {
        KeyboardUtils.hideSoftInput(mSearchWord, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
