/*
 * Keeps one shared instance that extracts evenly spaced preview frames from a trimmed video range
 * and hands them to registered callbacks. setVideoInfo must come first: it records the path and
 * range and derives frame size and count. loadThumbnail then starts a background ThumbnailTask
 * whose frames come back on the main thread through notifyThumbnail and notifyThumbnailComplete.
 * The collected thumbnails and the completion flag let callbacks added later catch up on frames
 * already delivered.
 */
package com.telvibex.tmt.shortvideo.edit.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.telvibex.tmt.concurrent.ExecutorHolder;
import com.telvibex.tmt.shortvideo.VideoEditWrapper;
import com.telvibex.tmt.utils.UserUtils;
import com.technow.tmt.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailManager {
    public interface ThumbnailCallback {

        void onThumbnail(Thumbnail thumbnail);

        boolean onThumbnailComplete();
    }

    private static int maxThumbnails = 8;
    private static volatile ThumbnailManager instance = null;

    /**
     * Lazily creates the single instance with double-checked locking on the volatile field.
     */
    public static ThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (VideoEditWrapper.class) {
                if (instance == null) {
                    instance = new ThumbnailManager();
                }
            }
        }

        return instance;
    }

    private String videoPath;
    private long duration;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int thumbnailCount;
    private long recordTime;
    private List<ThumbnailCallback> thumbnailCallbacks = new ArrayList<ThumbnailCallback>();
    private List<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
    private ThumbnailTask thumbnailTask;
    private boolean complete = false;
    private long startTime = 0;
    private long endTime = 0;

    public boolean setVideoInfo(Context context, String videoPath, int width, int height, long startTime, long endTime) {
        if (videoPath == null) {
            return false;
        }

        // Low-end devices extract fewer frames
        if (UserUtils.isLowDevice() == 1) {
            maxThumbnails = 4;
        }
        // A running task is stopped only when the path or range changes, so its frames cannot mix
        // with the new range.
        if (!videoPath.equals(this.videoPath) || this.startTime != startTime || this.endTime != endTime) {
            if (thumbnailTask != null) {
                thumbnailTask.stop();
                thumbnailTask.cancel(true);
            }
            thumbnailTask = null;
        }

        this.videoPath = videoPath;
        this.duration = endTime - startTime;
        this.startTime = startTime;
        this.endTime = endTime;

        int height2 = context.getResources().getDimensionPixelSize(R.dimen.ts_edit_preview_progress_view_height);
        // Keeps the video's aspect ratio at the fixed strip height, using integer division:
        // height2 60 with a 720x1280 video gives 60*720/1280 = 33.
        int width2 = height2 * width / height;
        this.thumbnailWidth = width2;
        this.thumbnailHeight = height2;
        // One frame per whole second, capped at maxThumbnails: 5500 ms gives 5, 20000 ms gives 8,
        // and under 1000 ms gives 0, so no frames are extracted.
        this.thumbnailCount = (int) (duration > maxThumbnails * 1000? maxThumbnails: duration / 1000);

        return true;
    }

    /**
     * recordTime is stored so that clear(recordTime) only discards thumbnails belonging to this
     * load.
     */
    public void loadThumbnail(long recordTime) {
        this.recordTime = recordTime;
        this.complete = false;

        clearThumbnails();

        if (thumbnailTask != null) {
            thumbnailTask.stop();
            thumbnailTask.cancel(true);
        }

        thumbnailTask = new ThumbnailTask(thumbnailCount, duration);
        thumbnailTask.execute();
    }

    public long getDuration() {
        return duration;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public int getThumbnailCount() {
        return thumbnailCount;
    }

    public void notifyThumbnail(Thumbnail thumbnail) {
        // Thumbnail does not override equals, so this skips only an instance already in the list.
        if (!thumbnails.contains(thumbnail)) {
            thumbnails.add(thumbnail);

            if (thumbnailCallbacks.size() > 0) {
                for (ThumbnailCallback callback : thumbnailCallbacks) {
                    callback.onThumbnail(thumbnail);
                }
            }
        }
    }

    public void notifyThumbnailComplete() {
        this.complete = true;

        if (thumbnailCallbacks.size() > 0) {
            // Callbacks are gathered and removed after the loop, so each is told of completion
            // once and then dropped. The boolean from onThumbnailComplete is not used.
            List<ThumbnailCallback> removes = new ArrayList<ThumbnailCallback>();

            for (ThumbnailCallback callback : thumbnailCallbacks) {
                removes.add(callback);
                callback.onThumbnailComplete();
            }

            thumbnailCallbacks.removeAll(removes);
        }
    }

    /**
     * A new callback first receives every frame already collected. Completion is replayed only
     * when at least one frame exists.
     */
    public void addThumbnailCallback(ThumbnailCallback callback) {
        thumbnailCallbacks.add(callback);

        if (thumbnails.size() > 0) {
            for (Thumbnail thumbnail : thumbnails) {
                callback.onThumbnail(thumbnail);
            }

            if (complete) {
                callback.onThumbnailComplete();
            }
        }
    }

    public void removeThumbnailCallback(ThumbnailCallback callback) {
        thumbnailCallbacks.remove(callback);
    }

    /**
     * The list is copied and emptied at once. The bitmaps are then recycled on an executor thread,
     * so the caller does not wait for that work.
     */
    public void clearThumbnails() {
        final List<Thumbnail> oldThumbnails = new ArrayList<Thumbnail>();
        oldThumbnails.addAll(thumbnails);
        thumbnails.clear();

        ExecutorHolder.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                for (Thumbnail img : oldThumbnails) {
                    if (img.bitmap != null && !img.bitmap.isRecycled()) {
                        img.bitmap.recycle();
                        img.bitmap = null;
                    }
                }

                oldThumbnails.clear();
                System.gc();
            }
        });
    }

    public void clear(long recordTime) {
        if (this.recordTime == recordTime) {
            clearThumbnails();
        }
    }

    public class Thumbnail {
        public int index;
        public long timeUs;
        public Bitmap bitmap;
    }

    /**
     * Runs frame extraction in doInBackground, and delivers each frame in onProgressUpdate and
     * completion in onPostExecute on the main thread.
     */
    private class ThumbnailTask extends AsyncTask<Void, Thumbnail, Boolean> {
        private int count;
        private long duration;
        /**
         * Set by stop() from the main thread and checked between frames and before each delivery,
         * so a replaced task delivers nothing more.
         */
        private boolean stopped;

        public ThumbnailTask(int count, long duration) {
            this.count = count;
            this.duration = duration;
        }

        public void stop() {
            this.stopped = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MediaMetadataRetriever metaRetriever = null;
            try {
                metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(videoPath);

                for (int i = 0; i < count; ++i) {
                    if (stopped) {
                        metaRetriever.release();
                        return false;
                    }

                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.index = i;
                    // startTime and duration are in milliseconds and the retriever takes
                    // microseconds. With startTime 2000, duration 8000, count 8 and i 3, this
                    // gives (2000 + 3000) * 1000 = 5,000,000.
                    thumbnail.timeUs = (startTime + (duration * i / count)) * 1000;
                    try {
                        thumbnail.bitmap = metaRetriever.getFrameAtTime(thumbnail.timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                    } catch (Throwable e) {
                        // If exact-frame extraction throws, the retriever's default frame is used,
                        // so that thumbnail may not match its timeUs.
                        thumbnail.bitmap = metaRetriever.getFrameAtTime();
                    }

                    publishProgress(thumbnail);
                }

                metaRetriever.release();
                return true;
            } catch (Throwable e) {
                if (metaRetriever != null) {
                    try {
                        metaRetriever.release();
                    } catch (Throwable ignored) {
                    }
                }
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Thumbnail... values) {
            deliverThumbnail(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is ignored: completion is announced whether extraction finished or
            // failed.
            deliverComplete(result);
        }

        protected void deliverThumbnail(Thumbnail... values) {
            if (!stopped && values.length >= 1) {
                notifyThumbnail(values[0]);
            }
        }

        protected void deliverComplete(Boolean result) {
            notifyThumbnailComplete();
        }
    }
}
