/*
 * Base screen for a grid of local albums or drafts with a multi-select edit mode. Subclasses
 * supply loadData, isCutMode and notifyDraftsDeleted, and the host Activity must implement
 * AlbumCallbacks. onCreateView binds the view fields first, then builds the adapter, then loads
 * data. Outside edit mode a tap opens the cutter in cut mode, or otherwise quick-publishes an
 * unpublished draft. In edit mode taps toggle checks that drive the delete and resend buttons and
 * the select-all box. The static saveDrafts and deleteDrafts work on the per-user drafts folder,
 * naming files by record time.
 */
package com.telvibex.tmt.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.db.DBUtils;
import com.telvibex.tmt.shortvideo.TSCutterActivity;
import com.telvibex.tmt.shortvideo.publish.PublishManager;
import com.telvibex.tmt.sweetAlert.SweetAlertDialog;
import com.telvibex.tmt.utils.DialogUtils;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StorageUtils;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.UserUtils;
import com.telvibex.tmt.view.MyCheckBox;
import com.technow.tmt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册/草稿多选页面
 */

public abstract class AlbumFragment extends Fragment implements AlbumAdapter.DataRemoveListener {
    /**
     * Set in onAttach and cleared in onDetach, so onExitEdit checks it for null before notifying
     * the host.
     */
    protected AlbumCallbacks callbacks;
    protected AlbumAdapter adapter;
    /**
     * True between onEnterEdit and onExitEdit. It decides whether a grid tap toggles a check or
     * opens or publishes the album.
     */
    protected boolean editing;

    /**
     * Request code passed to startActivityForResult when the cutter screen is opened.
     */
    static final int REQUEST_CODE_CUT = 0x1a;
    static final int REQUEST_CODE_PUBLISH = 0x1b;
    @Bind(R.id.album_grid)
    GridView mAlbumGrid;

    @Bind(R.id.album_delete)
    View album_all_delete;
    @Bind(R.id.album_resend)
    View album_resend;
    @Bind(R.id.album_all_ck)
    MyCheckBox album_all_checkbox;
    @Bind(R.id.album_all)
    View album_all;
    private Animation enterAnimation, exitAnimation;
    @Bind(R.id.user_progress)
    View user_progress;
    @Bind(R.id.loading_error)
    View loading_error;
    @Bind(R.id.loading_data_error_tips)
    TextView loading_data_error_tips;


    public AlbumFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any Activity that does not implement AlbumCallbacks throws straight away,
        // instead of failing later on a missing callback.
        if (context instanceof AlbumCallbacks) {
            callbacks = (AlbumCallbacks) context;
        } else {
            throw new IllegalStateException("Fragment所在的Activity必须实现Callbacks接口");
        }
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        // Outside cut mode the adapter is removed as a publish listener for each album, keyed by
        // record time. adapter is null if the view was never created, hence the check.
        if (!isCutMode() && adapter != null) {
            for (LocalAlbum album : adapter.getData())
                PublishManager.getInstance().removePublishListener(album.getRecordTime(), adapter);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_gridview, null);
        // Binding must come before initGridView, which uses mAlbumGrid. loadData runs last so the
        // adapter already exists when data arrives.
        ButterKnife.bind(this, view);
        initGridView(view);
        loadData();
        return view;
    }

    public abstract void loadData();


    public void initGridView(View view) {
        adapter = AlbumAdapter.makeAlbumAdapter(this, this);
        mAlbumGrid.setAdapter(adapter);
        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.record_view_enter);
        exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.record_view_exit);
    }

    @OnItemClick(R.id.album_grid)
    public void albumDridItemClick(int position) {
        LocalAlbum album = (LocalAlbum) adapter.getItem(position);

        if (editing) {
            // all starts true and turns false at the first unchecked item, while more1 turns true
            // at the first checked one. With three items and two checked, delete (and resend
            // outside cut mode) show and select-all is unchecked.
            boolean all = true, more1 = false;
            album.setChecked(!album.isChecked());
            for (LocalAlbum albums : adapter.getData()) {
                if (!albums.isChecked())
                    all = false;
                if (albums.isChecked())
                    more1 = true;
            }
            album_all_delete.setVisibility(more1 ? View.VISIBLE : View.INVISIBLE);
            if (!isCutMode())
                album_resend.setVisibility(more1 ? View.VISIBLE : View.INVISIBLE);
            album_all_checkbox.setChecked(all);
            adapter.notifyDataSetChanged(mAlbumGrid, position);
        } else if (isCutMode()) {
            openCutter(album);
        } else {
            publishAlbum(album, position);
        }
    }

    /**
     * 打开裁剪界面
     *
     * @param album
     */
    private void openCutter(LocalAlbum album) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", album.getRecordVideoType());
        bundle.putLong("time", System.currentTimeMillis());
        bundle.putString("key_video_editer_path", album.getVideoPath());
        bundle.putInt("width", album.getWidth());
        bundle.putInt("height", album.getHeight());
        openActivity(TSCutterActivity.class, bundle, REQUEST_CODE_CUT);
    }

    /**
     * 发送草稿视频
     *
     * @param album
     */
    private void publishAlbum(LocalAlbum album, int pos) {
        // -1 未发布，1 发布中
        if (album.getStatus() == -1) {
            // Marked as publishing before the call. It is rolled back to -1 if quickPublish
            // returns false, and saved to the database only on success.
            album.setStatus(1);
            boolean publish = PublishManager.getInstance().quickPublish(getActivity(), album.getRecordVideoType(),
                    album.getRecordTime(), album.getVideoPath(), album.getCover(), album.getDescription(),
                    album.getRatio(), album.getMusicID(), album.getJoinerVideoId(), album.getJoinerSourceId(),
                    album.getJoinerSourcePath());
            if (publish) {
                DBUtils.getManage().updateSendsAlbum(album);
                adapter.notifyDataSetChanged(mAlbumGrid, pos);
            } else {
                album.setStatus(-1);
            }
        }
    }

    public void onExitEdit() {
        // The empty-state check below runs even when not editing, so calling this after a deletion
        // shows the empty view and reports it to the host.
        boolean isNoData = false;
        if (editing) {
            // The exit animation plays only if the select-all bar is still showing, so a repeated
            // call does not animate a hidden view.
            if (album_all.getVisibility() == View.VISIBLE) {
                album_all.startAnimation(exitAnimation);
                album_all.setVisibility(View.GONE);
            }
            album_all_delete.setVisibility(View.INVISIBLE);
            if (!isCutMode())
                album_resend.setVisibility(View.INVISIBLE);
            album_all_checkbox.setChecked(false);
            editing = false;
            adapter.showCheckBox(false);
            for (LocalAlbum album : adapter.getData())
                album.setChecked(false);
        }
        if (callbacks != null) {
            if (isNoData()) {
                isNoData = true;
                loading_error.setVisibility(View.VISIBLE);
                loading_data_error_tips.setText(R.string.data_no_content);
                mAlbumGrid.setVisibility(View.GONE);
            }
            callbacks.onExitEdit(isNoData);
        }
    }

    public void onEnterEdit() {
        if (!editing) {
            if (album_all.getVisibility() == View.GONE) {
                album_all.startAnimation(enterAnimation);
                album_all.setVisibility(View.VISIBLE);
            }
            // Delete and resend stay hidden on entry because nothing is checked yet.
            // albumDridItemClick reveals them once an item is checked.
            album_all_delete.setVisibility(View.INVISIBLE);
            if (!isCutMode())
                album_resend.setVisibility(View.INVISIBLE);
            editing = true;
            adapter.showCheckBox(true);
        }
    }

    @OnClick(R.id.album_all_ck_layout)
    void album_all_ck() {
        // The box is toggled first and its new state is then copied to every album, so one tap
        // checks or clears all of them.
        album_all_checkbox.toggle();
        for (LocalAlbum album : adapter.getData())
            album.setChecked(album_all_checkbox.isChecked());
        if (!isNoData()) {
            album_all_delete.setVisibility(album_all_checkbox.isChecked() ? View.VISIBLE : View.INVISIBLE);
            if (!isCutMode())
                album_resend.setVisibility(album_all_checkbox.isChecked() ? View.VISIBLE : View.INVISIBLE);
        } else {
            // With no data, delete still follows the box, but resend stays hidden because there is
            // nothing to send.
            album_all_delete.setVisibility(album_all_checkbox.isChecked() ? View.VISIBLE : View.INVISIBLE);
            if (!isCutMode())
                album_resend.setVisibility(View.INVISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the back press was used to leave edit mode, and false when the caller
     * should handle it.
     */
    public boolean onBackClick() {
        if (editing) {
            onExitEdit();
            return true;
        }
        return false;
    }

    @OnClick(R.id.album_delete)
    void album_delete() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        DialogUtils.showMessageDialog(getActivity(), getString(R.string.delete_drafts)
                , getString(R.string.are_you_sure_to_remove), new SweetAlertDialog.OnSweetClickListenerAdapter() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Only checked albums are removed. The subclass hook runs only when at
                        // least one was removed, while edit mode is left in every case.
                        List<LocalAlbum> deletes = new ArrayList<>();
                        for (LocalAlbum album : adapter.getData()) {
                            if (album.isChecked())
                                deletes.add(album);
                        }
                        if (deletes.size() > 0) {
                            adapter.removeByTs(deletes);
                            notifyDraftsDeleted(deletes);
                        }
                        onExitEdit();
                    }
                });
    }

    protected abstract boolean isCutMode();

    public boolean isNoData() {
        // A null adapter, before onCreateView has built one, counts as empty.
        return adapter == null || adapter.getCount() == 0;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * 保存草稿
     *
     * @param context   上下文
     * @param time      时间
     * @param videoPath 素材地址
     * @param isCut     是否是裁剪界面
     */
    public static boolean saveDrafts(Context context, long time, String videoPath, boolean isCut) {
        // Same as the five-argument form with a null coverPath.
        return saveDrafts(context, time, videoPath, null, isCut);
    }


    public static boolean saveDrafts(Context context, long time, String videoPath
            , String coverPath, boolean isCut) {
        // Returns true when the source or the target draft file exists. With time 12345 the target
        // is <draftsPath>/12345.mp4, and it returns false if the drafts path or videoPath is
        // empty.
        boolean isOk = false;
        String draftPath = StoragePaths.getDraftsPath(context, UserUtils.getAuthUserId());
        if (!TextUtils.isEmpty(draftPath)) {
            File des = new File(draftPath + "/" + time + ".mp4");
            if (!TextUtils.isEmpty(videoPath)) {
                File source = new File(videoPath);
                if (source.exists() || des.exists()) {
                    // An existing target is deleted before being replaced. If the source is
                    // missing but the target exists, the result is still true and no file is
                    // touched.
                    if (source.exists()) {
                        if (des.exists())
                            des.delete();
                        // In cut mode a source under the disk work dir is moved by rename. Any
                        // other source is copied and left where it is.
                        if (isCut && videoPath.startsWith(StorageUtils.getDiskWorkDir(context))) {
                            source.renameTo(des);
                        } else
                            FileUtils.copyFile(source, des);
                    }
                    isOk = true;
                }
            }
        }
        return isOk;
    }

    /**
     * Called with the non-empty list of albums just removed from the adapter, after the
     * confirmation dialog.
     */
    protected abstract void notifyDraftsDeleted(List<LocalAlbum> deletes);

    /**
     * 删除草稿
     *
     * @param context
     * @param time
     */
    public static void deleteDrafts(Context context, long time) {
        // Removes both files named by the record time, <time>.mp4 and <time>.jpg, where either
        // exists. Nothing happens if the drafts path is empty.
        String draftPath = StoragePaths.getDraftsPath(context, UserUtils.getAuthUserId());
        if (!TextUtils.isEmpty(draftPath)) {
            File desVideo = new File(draftPath + "/" + time + ".mp4");
            File desCover = new File(draftPath + "/" + time + ".jpg");
            if (desVideo.exists())
                desVideo.delete();
            if (desCover.exists())
                desCover.delete();
        }
    }

    @OnClick(R.id.album_resend)
    void album_sending() {
        for (LocalAlbum album : adapter.getData()) {
            // Only checked albums still at status -1 are sent. Unlike a single tap, status becomes
            // 1 only after quickPublish succeeds, and then it is saved to the database.
            if (album.isChecked() && album.getStatus() == -1) {
                boolean publish = PublishManager.getInstance().quickPublish(getActivity(), album.getRecordVideoType(),
                        album.getRecordTime(), album.getVideoPath(), album.getCover(), album.getDescription(),
                        album.getRatio(), album.getMusicID(), album.getJoinerVideoId(), album.getJoinerSourceId(),
                        album.getJoinerSourcePath());
                if (publish) {
                    album.setStatus(1);
                    DBUtils.getManage().updateSendsAlbum(album);
                }
            }
        }
        // Edit mode is left whether or not any publish succeeded.
        onExitEdit();
    }


    public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
        Intent intent = new Intent(getContext(), pClass);
        if (pBundle != null)
            intent.putExtras(pBundle);
        // Because this uses the Fragment's startActivityForResult, the result comes back to this
        // fragment with the given request code.
        startActivityForResult(intent, requestCode);
    }

    /**
     * The host Activity must implement this. onExitEdit tells it whether the grid is now empty.
     */
    public interface AlbumCallbacks {
        void onExitEdit(boolean isNoData);

        void deleteDrafts(List<LocalAlbum> deletes);
    }
}
