/*
 * Shows the topic for one tag, passed as a serializable "TagModel" extra, as a single tab holding
 * one TopicFragment. onCreate checks the extra, restores the fragment tag saved by
 * onSaveInstanceState and then sets the layout, whose override binds views, applies immersive mode
 * and builds the tab. After recreation the fragment manager's existing fragment is reused by that
 * tag. The activity answers TopicFragment's callbacks, mostly with no-ops, supplies the tag id,
 * and closes on any DismissEvent.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvibex.tmt.bean.ExploreBanner.ExploreBannerInfo;
import com.telvibex.tmt.bean.tag.TagModel;
import com.telvibex.tmt.bean.user.RecUserModel;
import com.telvibex.tmt.bean.user.UserModel;
import com.telvibex.tmt.eventbus.DismissEvent;
import com.telvibex.tmt.fragment.BaseFragment;
import com.telvibex.tmt.topic.TopicFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 标签页
 */
public class TopicActivity extends BaseActivity implements TopicFragment.TopicFragmentCallback {

    @Bind(R.id.statusbar_color_view)
    View mStatusbarColorView;
    @Bind(R.id.navbar_color_view)
    View mNavbarColorView;
    @Bind(R.id.slide_tab)
    SlidingTabLayout mSlidingTab;
    @Bind(R.id.sliding_view_pager)
    protected SlidingViewPager mViewPager;//滑动的viewpager

    private BaseFragment fragment;
    private String fragmentTag;
    private String fragmentTagKey= "topicfragment";

    /**
     * Created at field initialization, so the Handler uses the looper of the thread building the
     * activity, the main thread; postDelayed sends delayed work there.
     */
    private Handler handler3 = new Handler();
    @Override
    public void postDelayed(Runnable runnable,long t){
        handler3.postDelayed(runnable,t);
    }

    private TagModel tagModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!=null&&getIntent().getExtras()!=null){
            tagModel = (TagModel) getIntent().getExtras().getSerializable("TagModel");
            // Closing early keeps initView from running, since it and getTopicTagID dereference
            // tagModel.
            if (tagModel==null){
                finish();
                return;
            }
        }else{
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Read before setContentView because initView runs inside setContentView and needs
            // this tag to find the retained fragment.
            fragmentTag = savedInstanceState.getString(fragmentTagKey);
        }
        setContentView(R.layout.activity_topic);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @Override
    public void onViewChanged() {
        ButterKnife.bind(this);
        applyImmersiveMode();
        initView();
    }


    @Override
    public boolean initView() {
        super.initView();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        TopicFragment temp = null;
        if (fragmentTag != null) {
            temp = (TopicFragment) mFragmentManager.findFragmentByTag(fragmentTag);
        }
        // No saved tag, or no fragment under it, falls back to a new TopicFragment.
        if (temp == null){
            temp = new TopicFragment();
        }
        fragment = temp;

        //fragment的标签
        List<String> list = new ArrayList<>();
        String name = tagModel.getName();
        // Drops the first and last character of names longer than two, e.g. "[news]" becomes
        // "news"; a name of one or two characters is shown as is. getName must not return null
        // here.
        if (name.length()>2){
            name = tagModel.getName().substring(1, tagModel.getName().length()-1);
        }
        list.add(name);

        // The title list and the fragment array each hold one entry, so tab and page counts match.
        mSlidingTab.setViewPager(mViewPager, list, this, new BaseFragment[]{fragment});
        mSlidingTab.setData(list);

        return true;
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
    protected float getBackgroundAlpha() {
        return 0f;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getTag is null for a fragment not yet added, in which case the restored tag is null and
        // initView creates a fresh fragment.
        if (fragment != null)
            outState.putString(fragmentTagKey, fragment.getTag());
    }

    @Override
    public boolean isShowFragment(Fragment mFragment) {
        return true;
    }

    @Override
    public void openRecommendActivity(ExploreBannerInfo mExploreBannerInfo) {

    }

    @Override
    public void openRecUser(RecUserModel recUserModel) {

    }
    @Override
    public void onScrolled(int dx, int dy) {
    }

    @Override
    public String getTopicTagID() {
        return tagModel.getId();
    }



    @Override
    public void setUserModel(String auth_id, UserModel userModel) {

    }

    @Override
    public UserModel getUserModel(String auth_id) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginExpiredEvent(DismissEvent event) {
        finish();
    }

}
