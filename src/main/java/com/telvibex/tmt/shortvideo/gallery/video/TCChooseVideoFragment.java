/*
 * Video-picking grid. It keeps the adapter's default single-pick mode, loads every video on the
 * worker thread, sorts them newest first and shows them on the main thread. getVideoSelected
 * returns the one chosen video, and resetData clears it.
 */
package com.telvibex.tmt.shortvideo.gallery.video;

import android.os.Message;

import com.telvibex.tmt.shortvideo.gallery.GalleryLoader;
import com.telvibex.tmt.shortvideo.gallery.TCGalleryFileInfo;
import com.telvibex.tmt.shortvideo.gallery.base.TCGalleryBaseFragment;
import com.bravetra.fine.utils.klog.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TCChooseVideoFragment extends TCGalleryBaseFragment{
    /**
     * 加载手机视频列表, 注意这里只处理视频, 图片放在TCChoosePictureFragment.
     *
     */
    @Override
    protected void loadFileList() {
        loadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the loadHandler thread, so the media query does not block the UI.
                ArrayList<TCGalleryFileInfo> fileInfoArrayList = GalleryLoader.getInstance(getActivity()).getAllVideo();
                KLog.i(fileInfoArrayList.toString());
                //日期倒序排序.
                Collections.sort(fileInfoArrayList, new Comparator<TCGalleryFileInfo>() {
                    @Override
                    public int compare(TCGalleryFileInfo o1, TCGalleryFileInfo o2) {
                        // Same descending order as the picture grid: tokens 5, 9 and 7 sort to 9,
                        // 7, 5.
                        return o1.getDateToken() > o2.getDateToken() ? -1 : (o1.getDateToken() < o2.getDateToken() ? 1 : 0);
                    }
                });

                //发送结果到控件中的Handler
                Message messageR = new Message();
                messageR.obj = fileInfoArrayList;
                handler.sendMessage(messageR);
            }
        });
    }

    @Override
    public void onGallerySelected(TCGalleryFileInfo fileinfo) {
        super.onGallerySelected(fileinfo);
    }

    @Override
    protected void onFilesLoaded(Message msg) {
        // The cast matches the list that loadFileList stored in obj.
        ArrayList<TCGalleryFileInfo> list = (ArrayList<TCGalleryFileInfo>) msg.obj;
        adapter.addAll(list);
    }

    @Override
    protected TCGalleryFileInfo getSelectedFile() {
        return super.getSelectedFile();
    }

    @Override
    public void resetData() {
        super.resetData();
        if (adapter != null) {
            // Clears the single-mode pick; it has no effect on multi-mode state.
            adapter.resetSelectedData();

        }
    }

    public TCGalleryFileInfo getVideoSelected(){
        // Returns null until the view, and with it the adapter, has been created.
        return adapter != null ? adapter.getVideoSelected() : null;
    }
}
