package com.telvibex.tmt.shortvideo.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.shortvideo.music.bean.MediaEntity;
import com.telvibex.tmt.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the device's music from MediaStore on a background thread. Entries are handed to the
 * listener in batches on the main thread (each batch holds only new entries), then onResFinish is
 * called. Local entries get an id with MusicFileUtils.OFFLINE_PREFIX and their file as path, so
 * the music list treats them as ready to play. An AsyncTask runs once: use a new loader per scan.
 */
public class LocalMusicLoader extends AsyncTask<Void, ArrayList<MediaEntity>, Void> {

    private static final String TAG = "LocalMusicLoader";
    /** Entries per progress batch. */
    private static final int BATCH_SIZE = 20;
    /** Clips shorter than this (ms), such as ringtones and notification sounds, are skipped. */
    private static final long MIN_DURATION = 10 * 1000;

    private final ContentResolver resolver;
    private ResProgressListener listener;

    public LocalMusicLoader(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public void setOnResProgressListener(ResProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED
        };
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return null;
            }
            ArrayList<MediaEntity> batch = new ArrayList<>();
            while (cursor.moveToNext() && !isCancelled()) {
                MediaEntity entity = readEntity(cursor);
                if (entity == null) {
                    continue;
                }
                batch.add(entity);
                if (batch.size() >= BATCH_SIZE) {
                    publishProgress(batch);
                    batch = new ArrayList<>();
                }
            }
            if (!batch.isEmpty() && !isCancelled()) {
                publishProgress(batch);
            }
        } catch (Exception e) {
            // No storage permission, or the provider failed: the list stays as far as it got.
            KLog.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private MediaEntity readEntity(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        if (StringUtils.isBlank(path) || !new File(path).isFile()) {
            return null;
        }
        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        if (duration < MIN_DURATION) {
            return null;
        }
        MediaEntity entity = new MediaEntity();
        entity.setId(MusicFileUtils.OFFLINE_PREFIX + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
        entity.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        // MediaStore reports a missing artist as "<unknown>"; the list shows its own placeholder.
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = null;
        }
        entity.setSinger(artist);
        entity.setPath(path);
        entity.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
        // DATE_ADDED is in seconds; the bean keeps milliseconds.
        entity.setCreateDate(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000);
        return entity;
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(ArrayList<MediaEntity>... values) {
        if (listener == null || isCancelled()) {
            return;
        }
        for (ArrayList<MediaEntity> batch : values) {
            listener.onResProgress(batch);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onResFinish();
        }
    }

    public abstract static class ResProgressListener {
        /**
         * A batch of newly read entries, on the main thread.
         */
        public abstract void onResProgress(ArrayList<MediaEntity> musics);

        /**
         * The scan ended (not called when the loader was cancelled).
         */
        public abstract void onResFinish();
    }
}
