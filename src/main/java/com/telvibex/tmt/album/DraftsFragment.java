/*
 * Lists the current user's draft videos by scanning the drafts folder on a background thread and
 * handing the sorted results to the shared album adapter. loadData shows the progress view and
 * starts a DraftsScanner, which walks the folder tree for mp4 files, reads each file's duration,
 * size, rotation and first frame, and sorts by record time, newest first; onPostExecute passes the
 * list back only if the fragment has not been collected. isCutMode returns true, so the adapter
 * shows in-memory frames and registers no publish listeners. Results for request 26 are forwarded
 * to TSEditActivity under request 27, and a saved edit triggers a fresh scan.
 */
package com.telvibex.tmt.album;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvibex.tmt.bean.localvideo.LocalAlbum;
import com.telvibex.tmt.http.HttpUtils;
import com.telvibex.tmt.shortvideo.TSEditActivity;
import com.telvibex.tmt.shortvideo.utils.VideoConstants;
import com.telvibex.tmt.utils.FileUtils;
import com.telvibex.tmt.utils.StoragePaths;
import com.telvibex.tmt.utils.UserUtils;
import com.bravetra.fine.utils.klog.KLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DraftsFragment extends AlbumFragment {
    /**
     * Static so the static nested scanner can read it; 1 when wifi data is enabled at construction
     * and 0 otherwise, used as the index into VideoConstants.RESOLUTIONS and DEFAULT_SIZES.
     */
    private static int networkType;

    public DraftsFragment() {
        if (HttpUtils.isWifiDataEnable(getContext())) {
            networkType = 1;
        } else {
            networkType = 0;
        }
    }

    @Override
    public void loadData() {
        // If the drafts path is empty the scan is not started and the progress view stays visible.
        user_progress.setVisibility(View.VISIBLE);

        // A new task per call, as an AsyncTask instance can be executed only once.
        DraftsScanner draftsScanner = new DraftsScanner(this);
        final String draftPath = StoragePaths.getDraftsPath(getActivity(), UserUtils.getAuthUserId());
        if (!TextUtils.isEmpty(draftPath))
            draftsScanner.execute(new File(draftPath));
    }

    /**
     * Runs on the main thread via onPostExecute; an empty result leaves the adapter's previous
     * items in place.
     */
    private void onDraftsScanned(List<LocalAlbum> result) {
        KLog.d(result.size());
        user_progress.setVisibility(View.GONE);
        if (!result.isEmpty())
            adapter.addAll(result);
    }

    @Override
    protected void notifyDraftsDeleted(List<LocalAlbum> delete) {
        // callbacks may be null, in which case the deletion is not reported.
        if (null != callbacks)
            callbacks.deleteDrafts(delete);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 26 returns the chosen clip; its values are copied key by key into a new bundle
        // and extended with the network-based resolution and the draft flag before the editor
        // opens.
        if (requestCode == 26) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle cutVideoBundle = data.getExtras();
                if (cutVideoBundle == null)
                    return;
                Bundle params = new Bundle();
                params.putInt("type", cutVideoBundle.getInt("type"));
                params.putString("key_video_editer_path", cutVideoBundle.getString("key_video_editer_path"));
                params.putLong("start", cutVideoBundle.getLong("start"));
                params.putLong("end", cutVideoBundle.getLong("end"));
                params.putInt("width", cutVideoBundle.getInt("width"));
                params.putInt("height", cutVideoBundle.getInt("height"));
                params.putLong("time", cutVideoBundle.getLong("time"));
                // E.g. on wifi networkType is 1, so RESOLUTIONS[1] is sent together with network
                // 1.
                params.putInt("resolution", VideoConstants.RESOLUTIONS[networkType]);
                params.putInt("network", networkType);
                params.putBoolean("edit_from_draft", true);
                openActivity(TSEditActivity.class, params, 27);
            }
        } else if (requestCode == 27) {//编辑
            // Only a saved edit with the fragment still attached reloads; reloading rescans the
            // folder and addAll replaces the list.
            if (resultCode != Activity.RESULT_OK
                    || !data.getBooleanExtra("isSaved", false)
                    || getActivity() == null) {
                return;
            }
            loadData();
        }
    }


    @Override
    public void onDataRemoveAll() {
        // Once the adapter reports no items left, edit mode is ended.
        onExitEdit();
    }


    /**
     * True makes the adapter skip publish listeners and database writes and prefer decoded frame
     * bitmaps.
     */
    @Override
    protected boolean isCutMode(){
        return true;
    }


    /**
     * Static and holding only a weak reference, so a long scan does not keep a closed fragment
     * alive.
     */
    static class DraftsScanner extends AsyncTask<File, Void, List<LocalAlbum>> {
        private WeakReference<DraftsFragment> fragmentRef;

        private List<LocalAlbum> scannedDrafts = new ArrayList<>();

        public DraftsScanner(DraftsFragment draftsFragment) {
            this.fragmentRef = new WeakReference<DraftsFragment>(draftsFragment);
        }

        public DraftsScanner() {

        }

        @Override
        protected List<LocalAlbum> doInBackground(File... params) {
            return scanDrafts(params);
        }

        @Override
        protected void onPostExecute(List<LocalAlbum> caches) {
            deliverResult(caches);
        }

        protected List<LocalAlbum> scanDrafts(File... dirs) {
            // Only the first directory is scanned; results accumulate in scannedDrafts.
            scannedDrafts = scanDirectory(scannedDrafts, dirs[0]);

            Collections.sort(scannedDrafts, new Comparator<LocalAlbum>() { // 根据保存时间逆序排序
                @Override
                public int compare(LocalAlbum lhs, LocalAlbum rhs) {
                    // Arguments are swapped to sort descending, e.g. record times 100 and 200 come
                    // out as 200, 100.
                    return Long.compare(rhs.getRecordTime(), lhs.getRecordTime());
                }
            });

            return scannedDrafts;
        }

        protected void deliverResult(List<LocalAlbum> videoInfos) {
            super.onPostExecute(videoInfos);
            // The check skips delivery when the fragment has already been collected.
            if (fragmentRef.get() != null)
                fragmentRef.get().onDraftsScanned(videoInfos);
        }

        private List<LocalAlbum> scanDirectory(final List<LocalAlbum> videoInfoList, File dir) {
            // The filter is used for its side effects: accept adds matching mp4 files and recurses
            // into subdirectories, and the array listFiles returns is discarded.
            dir.listFiles(new FileFilter() {//接口实现
                @Override
                public boolean accept(File pathname) {
                    // The extension comparison ignores case, so .MP4 files count too.
                    if (FileUtils.getFileExtension(pathname).equalsIgnoreCase("mp4")) {
                        LocalAlbum videoInfo = new LocalAlbum();
                        videoInfo.setDescription(pathname.getName());
                        videoInfo.setVideoPath(pathname.getAbsolutePath());
                        // Files whose metadata reports no duration or a zero duration are left
                        // out.
                        boolean isOk = fillVideoMetadata(videoInfo);
                        if (isOk) {
                            videoInfoList.add(videoInfo);
                        }
                        return true;
                    } else if (pathname.isDirectory())
                        scanDirectory(videoInfoList, pathname);
                    return false;
                }
            });
            return videoInfoList;
        }

        protected boolean fillVideoMetadata(LocalAlbum videoInfo) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoInfo.getVideoPath());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The frame is stored before the duration check, so it is set even on files later
                // rejected for duration.
                videoInfo.setCoverBm(mmr.getFrameAtTime());
                if (TextUtils.isEmpty(duration) || Integer.valueOf(duration) == 0)
                    return false;
                int vWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int vHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int vRotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));//旋转角度
                // A rotation of 90 or 270 swaps the sides, e.g. 1920×1080 rotated 90 is stored as
                // 1080×1920.
                if (vRotation % 180 != 0) {
                    int swap = vWidth;
                    vWidth = vHeight;
                    vHeight = swap;
                }
                videoInfo.setWidth(vWidth);
                videoInfo.setHeight(vHeight);
            } catch (Throwable e) {
                videoInfo.setWidth(VideoConstants.DEFAULT_SIZES[DraftsFragment.networkType]);
                videoInfo.setHeight(VideoConstants.DEFAULT_SIZES[DraftsFragment.networkType]);
                e.printStackTrace();
            } finally {
                try {
                    // Runs in finally so the native retriever is freed on every path; its own
                    // failures are only logged.
                    mmr.release();
                } catch (RuntimeException | IOException ex) {
                    ex.printStackTrace();
                }
            }
            return true;
        }

    }
}
