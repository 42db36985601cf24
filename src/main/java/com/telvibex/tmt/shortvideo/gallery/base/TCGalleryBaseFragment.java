/*
 * Base fragment for a three-column gallery grid that loads media on a worker thread and shows the
 * results on the main thread. onCreate starts a HandlerThread, whose loadHandler runs the
 * subclass's loading work, and a FragmentHandler, which passes each finished message to the
 * subclass's onFilesLoaded. onViewCreated builds the RecyclerView and GalleryAdapter and calls
 * onGalleryReady so a subclass can set the pick mode. It then loads right away if storage read
 * permission is granted, or after the permission result. Adapter clicks arrive through
 * SelectionListener and are forwarded to the onGallerySelected or onMultipleSelected hooks, and
 * onDestroy stops the worker thread.
 */
package com.telvibex.tmt.shortvideo.gallery.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.tmt.shortvideo.gallery.TCGalleryFileInfo;
import com.telvibex.tmt.utils.ScreenUtils;
import com.telvibex.tmt.widget.SpacingDecoration;
import com.technow.tmt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TCGalleryBaseFragment extends Fragment implements GalleryAdapter.SelectionListener {

    protected RecyclerView recyclerView;
    protected GalleryAdapter adapter;
    protected Handler loadHandler;
    /**
     * Built in onCreate on the main thread, so messages that subclasses send from the worker
     * thread are handled on the main thread.
     */
    protected FragmentHandler handler;

    private HandlerThread loadThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建并启动一个工作线程用于加载图片视频列表
        loadThread = new HandlerThread("LoadList");
        loadThread.start();
        // Tasks posted here run one at a time, in order, off the main thread.
        loadHandler = new Handler(loadThread.getLooper());
        handler = new FragmentHandler(this);

    }

    // Instances of static inner classes do not hold an implicit
    // reference to their outer class.
    public static class FragmentHandler extends Handler {

        /**
         * Once the fragment has been collected, handleMessage drops the queued result instead of
         * delivering it.
         */
        WeakReference<Fragment> fragmentRef;

        public FragmentHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast relies on the handler having been built with a TCGalleryBaseFragment, as
            // onCreate does.
            TCGalleryBaseFragment fragment = (TCGalleryBaseFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.onFilesLoaded(msg);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tc_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Loading starts only after initView, so the adapter already exists when onFilesLoaded
        // calls addAll.
        checkPermissionAndLoad();
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_gallery);
        adapter = new GalleryAdapter(getActivity());
        // The same 15 dp gap, converted to pixels, is used both horizontally and vertically
        // between cells.
        int space = ScreenUtils.dip2px(getActivity(), 15.0F);
        recyclerView.addItemDecoration(new SpacingDecoration(space, space));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter.setOnSelectedItemListener(this);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so an override can change adapter settings such as
        // the pick mode before any files arrive.
        onGalleryReady();
    }

    protected void onGalleryReady() {

    }

    @Override
    public void OnItemSelected(int position, TCGalleryFileInfo galleryFileInfo) {
        // A position of -1 is never passed on to onGallerySelected.
        if (position != -1) {
            onGallerySelected(galleryFileInfo);
        }
    }

    @Override
    public void OnItemSelectedList(ArrayList<TCGalleryFileInfo> galleryFileInfoList) {
        // An empty list is not forwarded, so the subclass is not told when the last pick is
        // removed.
        if (galleryFileInfoList != null && galleryFileInfoList.size() > 0) {
            onMultipleSelected(galleryFileInfoList);

        }
    }

    /**
     * 第一次读取SDCard中的图片和视频列表. 需要检查SDCard读取权限, Android 6.0后需要动态申请权限.
     *
     *
     */
    private void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            loadFileList();
        } else {
            // Below API 23 there is no runtime request, so when the permission is missing nothing
            // is loaded.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    protected abstract void loadFileList();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked; if it is denied, the grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFileList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper, so a load task that has not started yet is discarded.
        loadThread.getLooper().quit();
        loadThread.quit();
    }

    /**
     * 单选回调.
     * @param videoinfo
     */
    protected void onGallerySelected(TCGalleryFileInfo videoinfo) {
    }

    /**
     * 多选回调.
     * @param fileList
     */
    protected void onMultipleSelected(ArrayList<TCGalleryFileInfo> fileList) {

    }

    protected abstract void onFilesLoaded(Message message);

    protected ArrayList<TCGalleryFileInfo> getSelectedFileList() {
        return null;
    }

    protected TCGalleryFileInfo getSelectedFile() {
        return null;
    }

    public void resetData() {

    }
}
