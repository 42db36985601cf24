/*
 * Hosts a two-tab pager of album fragments, for sent works and drafts, plus a shared edit/cancel
 * toggle in the title bar. onCreate binds the views through setContentView, builds the fragments
 * and tab titles, and picks the starting tab from the "currentTab" extra. Title-bar clicks, the
 * back key and page switches each go to the fragment at the pager's current index and update which
 * of edit or cancel is visible. Fragments report back through AlbumCallbacks, either to delete
 * draft files in a named task or to restore the buttons when they leave edit mode.
 */
package com.telvibex.tmt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.tmt.album.AlbumFragment;
import com.telvibex.tmt.album.DraftsFragment;
import com.telvibex.tmt.album.SendsFragment;
import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.UserUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class LocalAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AlbumFragment.AlbumCallbacks {
    /**
     * Name of the task under which deleteDrafts queues its file deletion with addTask.
     */
    private static final String TASK_DELETE_DRAFTS = "task_name_deletedrafts";
    @Bind(R.id.slide_tab) SlidingTabLayout mSlidingTab;
    @Bind(R.id.sliding_view_pager) SlidingViewPager mViewPager;
    @Bind(R.id.statusbar_color_view) View mStatusbarColorView;
    @Bind(R.id.navbar_color_view) View mNavbarColorView;

    @Bind(R.id.select_edit) View select_edit;
    @Bind(R.id.select_cancel) View select_cancel;


    private String[] titles;
    private AlbumFragment[] fragments;

    /**
     * One entry per tab; its length sets the size of titles and fragments. Index 0 becomes a
     * SendsFragment and any other index a DraftsFragment.
     */
    private int[] titleResIds = {R.string.fragment_sends, R.string.fragment_drafts};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // onSaveInstanceState always writes isActivityDestroy as true, so every recreation from
        // saved state calls UserUtils.removeFragments before the layout and fragments are set up.
        if(savedInstanceState!=null){
            boolean destroy  =  savedInstanceState.getBoolean("isActivityDestroy",false);
            if(destroy) UserUtils.removeFragments(this);
        }
        // This must come before initFragments, because setContentView binds the mSlidingTab and
        // mViewPager that initFragments uses.
        setContentView(R.layout.activity_album);
        initFragments(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if(b!=null&&b.containsKey("currentTab")){
            // The default of 0 selects the sends tab.
            int currentTab = b.getInt("currentTab", 0);
            mSlidingTab.setCurrentTab(currentTab);
        }

    }

    private void initFragments(Bundle savedInstanceState) {
        int size = titleResIds.length;
        // Existing arrays and fragments are kept, and only empty slots get a new fragment.
        if(titles == null){
            titles = new String[size];
        }
        if(fragments == null){
            fragments = new AlbumFragment[size];
        }
        getSupportFragmentManager();

        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            titles[i] = getString(titleResIds[i]);
            if(fragments[i] == null ){
                fragments[i] = createFragment(i);
            }
        }

        List<String> titleList = Arrays.asList(titles);
        // The tab strip receives the pager, titles and fragments together. The activity also
        // listens to page changes itself to keep the edit buttons in step.
        mSlidingTab.setViewPager(mViewPager,titleList,this,fragments);
        mSlidingTab.setData(titleList);
        mViewPager.addOnPageChangeListener(this);
    }

    private AlbumFragment createFragment(int i) {

        if(i==0){
            return new SendsFragment();
        }else{
            return new DraftsFragment();
        }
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
    }

    @OnClick(R.id.back)
    void back(){
        // When onBackClick returns true, back does not leave the screen and only resets the
        // buttons to edit visible and cancel hidden. When it returns false, the default back
        // action runs.
        if(fragments[mViewPager.getCurrentItem()].onBackClick()){
            select_cancel.setVisibility(View.INVISIBLE);
            select_edit.setVisibility(View.VISIBLE);
        }else{
            // This calls the base onBackPressed directly, because calling this class's override
            // would loop back into back().
            super.onBackPressed();
        }
    }

    @OnClick(R.id.select_cancel)
    void select_cancel(){
        select_cancel.setVisibility(View.INVISIBLE);
        select_edit.setVisibility(View.VISIBLE);
        // The buttons switch first, then the current fragment leaves edit mode.
        fragments[mViewPager.getCurrentItem()].onExitEdit();
    }

    @OnClick(R.id.select_edit)
    void select_edit(){
        select_cancel.setVisibility(View.VISIBLE);
        select_edit.setVisibility(View.INVISIBLE);
        fragments[mViewPager.getCurrentItem()].onEnterEdit();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as the title-bar back button.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this flag to tell a recreated activity from a fresh start.
        outState.putBoolean("isActivityDestroy",true);
    }

    @Override
    public void deleteDrafts(final List<LocalAlbum> deletes) {
            // For each draft, the video file and the cover file are each deleted only when their
            // path is non-empty, and the task always returns true.
            addTask(TASK_DELETE_DRAFTS, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for(LocalAlbum delete : deletes){
                        if(!TextUtils.isEmpty(delete.getVideoPath()))FileUtils.deleteFile(new File(delete.getVideoPath()));
                        if(!TextUtils.isEmpty(delete.getCover()))FileUtils.deleteFile(new File(delete.getCover()));
                    }
                    return true;
                }
            });

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // No data hides both buttons, a fragment still in edit mode shows cancel, and otherwise
        // edit is offered. For example, switching to an empty tab leaves neither button visible.
        if(fragments[i].isNoData()){
            select_cancel.setVisibility(View.INVISIBLE);
            select_edit.setVisibility(View.INVISIBLE);
        }else if(fragments[i].isEditing()){
            select_cancel.setVisibility(View.VISIBLE);
            select_edit.setVisibility(View.INVISIBLE);
        }else{
            select_cancel.setVisibility(View.INVISIBLE);
            select_edit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onExitEdit(boolean isEmpty) {
        select_cancel.setVisibility(View.INVISIBLE);
        if(isEmpty){
            select_edit.setVisibility(View.INVISIBLE);
        }else{
            select_edit.setVisibility(View.VISIBLE);
        }
    }
}
