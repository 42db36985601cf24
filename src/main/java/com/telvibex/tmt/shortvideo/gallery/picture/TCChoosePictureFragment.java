/*
 * Picture-picking grid. It switches the adapter to multi-pick, loads every picture on the worker
 * thread, sorts them newest first and hands the list to the adapter on the main thread.
 * getPicSelectedList gives the picks only when three or more are chosen, and resetData clears
 * them.
 */
package com.telvibex.tmt.shortvideo.gallery.picture;

import android.os.Message;

import com.telvibex.tmt.shortvideo.gallery.GalleryLoader;
import com.telvibex.tmt.shortvideo.gallery.TCGalleryFileInfo;
import com.telvibex.tmt.shortvideo.gallery.base.TCGalleryBaseFragment;
import com.bravetra.fine.utils.klog.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TCChoosePictureFragment extends TCGalleryBaseFragment {
    @Override
    protected void onGalleryReady() {
        super.onGalleryReady();
        adapter.setMultiplePick(true);
    }


    /**
     * 加载手机图片列表, 注意这里只处理图片, 视频放在TCChooseVideoFragment.
     *
     */
    @Override
    protected void loadFileList() {
        loadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the loadHandler thread, so the media query does not block the UI.
                ArrayList<TCGalleryFileInfo> fileInfoArrayList = GalleryLoader.getInstance(getActivity()).getAllPicture();
                KLog.i(fileInfoArrayList.toString());
                //日期倒序排序.
                Collections.sort(fileInfoArrayList, new Comparator<TCGalleryFileInfo>() {
                    @Override
                    public int compare(TCGalleryFileInfo o1, TCGalleryFileInfo o2) {
                        // Larger date token first: tokens 300, 100 and 200 sort to 300, 200, 100.
                        // Equal tokens keep their loaded order, because Collections.sort is
                        // stable.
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
    protected void onMultipleSelected(ArrayList<TCGalleryFileInfo> fileList) {
        super.onMultipleSelected(fileList);
    }

    @Override
    protected void onFilesLoaded(Message msg) {
        // The unchecked cast matches what loadFileList puts in obj.
        ArrayList<TCGalleryFileInfo> list = (ArrayList<TCGalleryFileInfo>) msg.obj;
        adapter.addAll(list);

    }

    @Override
    protected ArrayList<TCGalleryFileInfo> getSelectedFileList() {
        return super.getSelectedFileList();
    }

    @Override
    public void resetData() {
        super.resetData();
        if (adapter != null) {
            // Clears only multi-mode picks, which is the mode this fragment sets.
            adapter.resetSelectedDataList();

        }
    }

    public ArrayList<TCGalleryFileInfo> getPicSelectedList() {
        // Uses the adapter directly, so it needs onViewCreated to have run first.
        return adapter.getPicSelectedList();
    }
}
