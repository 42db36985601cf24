/*
 * Hosts a two-tab gallery where the user picks either one video or several pictures, then passes
 * the choice on to a cutter screen or a picture-join screen. setupPager builds a video fragment
 * and a picture fragment, and onPageSelected keeps currentFragment pointing at the visible one.
 * The OK button routes by the fragment type. A video that passes isVideoDamaged goes to
 * TSCutterActivity. Three or more existing pictures go to TCPictureJoinActivity, whose joined
 * video is checked the same way and then sent to the cutter. The cutter's result is copied into
 * this activity's own result, with network details added, and the activity finishes.
 */
package com.telvibex.tmt.shortvideo.gallery;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.telvibex.tmt.activity.BaseActivity;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.shortvideo.TSCutterActivity;
import com.telvibex.tmt.shortvideo.gallery.base.TCGalleryBaseFragment;
import com.telvibex.tmt.shortvideo.gallery.picture.TCChoosePictureFragment;
import com.telvibex.tmt.shortvideo.gallery.video.TCChooseVideoFragment;
import com.telvibex.tmt.shortvideo.utils.VideoConstants;
import com.telvibex.tmt.utils.ToastUtils2;
import com.telvibex.tmt.utils.UserUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.SlidingViewPager;
import com.technow.tmt.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TCChooseGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = TCChooseGalleryActivity.class.getSimpleName();

    /**
     * These request codes tell the two child screens apart in onActivityResult. A cut result ends
     * this screen; a join result chains on to the cutter.
     */
    private static final int CUT_VIDEO_REQUEST_CODE = 26;
    private static final int PICTURE_JOIN_REQUEST_CODE = 27;
    private String[] tabTitles;
    private TCGalleryBaseFragment[] fragments;
    private TCGalleryBaseFragment currentFragment;
    /**
     * videoWidth and videoHeight are written as a side effect of isVideoDamaged and are read right
     * after a call that returned false.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Set to 1 on Wi-Fi and 0 otherwise, once per onCreate. It is used as an index into the
     * VideoConstants arrays.
     */
    public int networkType = 0; // 当前是否为wifi网络
    @Bind(R.id.statusbar_color_view)
    View mStatusBarColorView;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.gallery_slide_tab)
    SlidingTabLayout mGallerySlideTab;
    @Bind(R.id.choose_gallery_view_pager)
    SlidingViewPager mChooseGalleryViewPager;

    //视频图库
    private int[] tabTitleResIds = {
            R.string.tc_gallery_video,R.string.tc_gallery_picture
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_activity_choose_video_list);

        // The flag comes from onSaveInstanceState. On recreation, UserUtils.removeFragments runs
        // before setupPager creates a fresh pair of fragments.
        if(savedInstanceState != null) {
            boolean isDestroyed = savedInstanceState.getBoolean("isActivityDestroy", false);
            if(isDestroyed) {
                //重建时清除原有fragment
                UserUtils.removeFragments(TCChooseGalleryActivity.this);
            }
        }

        if (HttpUtils.isWifiDataEnable(getApplicationContext())) {
            networkType = 1;
        } else {
            networkType = 0;
        }

        // setupPager uses the pager and tab views, so it runs only after setContentView has
        // inflated the layout.
        setupPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to detect that the activity is being recreated.
        outState.putBoolean("isActivityDestroy", true);
    }

    /**
     * 初始化标签页和fragment
     */
    private void setupPager() {
        // The size comes from tabTitleResIds, which has two entries, so tabTitles and fragments
        // always match in length and index.
        int size = tabTitleResIds.length;
        // The arrays are allocated only when null, but the loop below still fills every slot with
        // a new fragment on each call.
        if(this.tabTitles == null) {
            this.tabTitles = new String[size];
        }

        if(this.fragments == null) {
            this.fragments = new TCGalleryBaseFragment[size];
        }

        for(int i = 0; i < size; ++i) {
            String title = getString(tabTitleResIds[i]);
            tabTitles[i] = title;
            this.fragments[i] = this.createFragment(i);
        }
        // Page 0 is shown first, so selection starts on the video fragment until onPageSelected
        // changes it.
        currentFragment = fragments[0];
        List<String> fragmentList = Arrays.asList(tabTitles);
        mChooseGalleryViewPager.addOnPageChangeListener(this);
        mGallerySlideTab.setViewPager(mChooseGalleryViewPager, fragmentList, this, fragments);
        mGallerySlideTab.setData(fragmentList);

    }

    private TCGalleryBaseFragment createFragment(int position) {
        // Position 0 gets the video fragment; every other position gets the picture fragment.
        switch (position) {
            case 0: {
                return new TCChooseVideoFragment();
            }
            default: {
                return new TCChoosePictureFragment();
            }
        }
    }



    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged();
    }

    @OnClick(R.id.btn_ok)
    void onBtnOkClicked() {
        submitSelection();
    }

    @OnClick(R.id.back)
    void onBackClicked() {
        finish();
    }

    /**
     * Does nothing until currentFragment is set. Otherwise it branches on the fragment's concrete
     * type.
     */
    private void submitSelection() {
        if(currentFragment == null) {
            return;
        }

        if(currentFragment instanceof TCChooseVideoFragment) {
            //视频选择
            TCGalleryFileInfo videoInfo = ((TCChooseVideoFragment)currentFragment).getVideoSelected();
            // A null selection also counts as damaged and shows the toast. On success, the check
            // has just filled videoWidth and videoHeight, which are used below.
            if(!isVideoDamaged(videoInfo)) {
                Bundle bundle = new Bundle();
                // Passes 8 as the type; the picture-join path passes 11 to the same cutter.
                bundle.putInt("type", 8);
                bundle.putString("key_video_editer_path", videoInfo.getFilePath());
                bundle.putInt("width", videoWidth);
                bundle.putInt("height", videoHeight);
                bundle.putLong("time", System.currentTimeMillis());
                openActivity(TSCutterActivity.class, bundle, CUT_VIDEO_REQUEST_CODE);
            } else {
                ToastUtils2.show(this, R.string.tc_video_demage);
            }


        } else if(currentFragment instanceof TCChoosePictureFragment) {
            //图片选择
            ArrayList<TCGalleryFileInfo> picLists = ((TCChoosePictureFragment)currentFragment).getPicSelectedList();
            // A null list and a list that is too short show the same toast.
            if(picLists == null) {
                ToastUtils2.show(this, R.string.tc_picture_empty);
            } else {
                ArrayList<String> pictureList = collectPicturePaths(picLists);
                // At least three pictures are required. For example, two picks show the toast, and
                // three picks where one file was deleted also show it, because collectPicturePaths
                // returns null.
                if (pictureList == null || pictureList.size() < 3) {
                    ToastUtils2.show(this, R.string.tc_picture_empty);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("key_multi_pic_list", pictureList);
                    openActivity(TCPictureJoinActivity.class, bundle, PICTURE_JOIN_REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled child screen leaves this gallery open.
        if (resultCode == RESULT_OK) {
            // The cutter's bundle is rebuilt key by key, with resolution and network added from
            // networkType. Then this activity returns it and closes.
            if(requestCode == CUT_VIDEO_REQUEST_CODE) {
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        Bundle extras = new Bundle();
                        extras.putInt("type", bundle.getInt("type"));
                        extras.putString("key_video_editer_path",
                                bundle.getString("key_video_editer_path"));
                        extras.putLong("start", bundle.getLong("start"));
                        extras.putLong("end", bundle.getLong("end"));
                        extras.putInt("width", bundle.getInt("width"));
                        extras.putInt("height", bundle.getInt("height"));
                        extras.putLong("time", bundle.getLong("time"));
                        // On Wi-Fi, networkType is 1, so ASPECT_PAIRS[1] is sent; otherwise
                        // ASPECT_PAIRS[0] is sent.
                        extras.putInt("resolution", VideoConstants.ASPECT_PAIRS[networkType]);
                        extras.putInt("network", networkType);
                        Intent mIntent = new Intent();
                        mIntent.putExtras(extras);
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                }
            } else if(requestCode == PICTURE_JOIN_REQUEST_CODE) {
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        // TCPictureJoinActivity stores the joined video under this key. It is
                        // checked like a picked video and then cut with type 11. A successful cut
                        // then ends this screen through the branch above.
                        TCGalleryFileInfo resultInfo = (TCGalleryFileInfo) bundle.get("key_video_gallery_info");
                        if(!isVideoDamaged(resultInfo)) {
                            bundle = new Bundle();
                            bundle.putInt("type", 11);
                            bundle.putString("key_video_editer_path", resultInfo.getFilePath());
                            bundle.putInt("width", videoWidth);
                            bundle.putInt("height", videoHeight);
                            bundle.putLong("time", System.currentTimeMillis());
                            openActivity(TSCutterActivity.class, bundle, CUT_VIDEO_REQUEST_CODE);
                        } else {
                            ToastUtils2.show(this, R.string.tc_video_demage);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes fragments directly. Leaving a tab calls resetData on that tab, so a
        // submit acts only on the visible tab's choice.
        currentFragment = fragments[position];
        if(position == 0){
            fragments[1].resetData();
        }else if(position == 1){
            fragments[0].resetData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Returns true (reject) for a null info, a source the retriever cannot open, or a video that
     * is too short. It returns false otherwise, and in that case it also sets videoWidth and
     * videoHeight.
     */
    private boolean isVideoDamaged(TCGalleryFileInfo fileInfo) {
        if(fileInfo != null) {
            // The retriever is released on every path: by releaseRetriever on the early returns,
            // and in finally on the normal path.
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(fileInfo.getFilePath());
            } catch (Exception e) {
                releaseRetriever(retr);
                return true;
            }

            // A video is rejected only if both durations are short: the info's duration is under
            // 3000, and the metadata duration (milliseconds) is missing or at most 3000. For
            // example, info 2500 with metadata 2800 is rejected, and info 2500 with metadata 5000
            // passes.
            if(fileInfo.getDuration() < 3000 &&
                    (TextUtils.isEmpty(retr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION)) || Integer.valueOf(retr
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) <= 3000)) {
                releaseRetriever(retr);
                return true;
            }

            try {
                // A rotation of 90 or 270 swaps the sides, so 1920x1080 recorded with rotation 90
                // becomes 1080x1920.
                videoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (rotation % 180 != 0) {
                    int tempVar = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = tempVar;
                }
            } catch (Exception e) {
                videoWidth = VideoConstants.PORTRAIT_SIZES[networkType];
                videoHeight = VideoConstants.PORTRAIT_SIZES[networkType];
            } finally {
                try {
                    // release is declared to throw IOException, so it is caught here as well as in
                    // releaseRetriever.
                    retr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }


    private void releaseRetriever(MediaMetadataRetriever retr) {
        try {
            retr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the paths in selection order, or an empty list for empty input. A single missing
     * file makes the whole result null.
     */
    private ArrayList<String> collectPicturePaths(ArrayList<TCGalleryFileInfo> mList) {
        ArrayList<String> pictureList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            TCGalleryFileInfo info = mList.get(i);
            File pictureFile = new File(info.getFilePath());
            if (!pictureFile.exists()) {
                return null;
            }
            pictureList.add(info.getFilePath());

        }
        return pictureList;
    }

    /**
     * Hands the bound status-bar placeholder to BaseActivity for its immersive top area.
     */
    @Override
    protected View getImmersiveTopView() {
        return this.mStatusBarColorView;
    }


}
