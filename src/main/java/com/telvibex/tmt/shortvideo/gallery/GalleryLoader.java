package com.telvibex.tmt.shortvideo.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravetra.fine.utils.klog.KLog;
import com.telvibex.tmt.App;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the device's pictures and videos from MediaStore. Only files that still exist and are not
 * empty are returned. The queries block, so call them off the main thread; they need the storage
 * read permission and return an empty list without it.
 */
public class GalleryLoader {

    private static GalleryLoader instance;

    private final ContentResolver resolver;

    private GalleryLoader(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * The context may be null (a fragment already detached); the application context is used.
     */
    public static synchronized GalleryLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryLoader(context != null ? context : App.getApp());
        }
        return instance;
    }

    public ArrayList<TCGalleryFileInfo> getAllPicture() {
        return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE}, false);
    }

    public ArrayList<TCGalleryFileInfo> getAllVideo() {
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION}, true);
    }

    private ArrayList<TCGalleryFileInfo> query(Uri uri, String[] projection, boolean video) {
        ArrayList<TCGalleryFileInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                long size = cursor.getLong(3);
                if (TextUtils.isEmpty(path) || size <= 0 || !new File(path).exists()) {
                    continue;
                }
                // Seconds: DATE_TAKEN is in milliseconds and often missing, DATE_MODIFIED in
                // seconds.
                long taken = cursor.getLong(1);
                long date = taken > 0 ? taken / 1000 : cursor.getLong(2);
                TCGalleryFileInfo info = new TCGalleryFileInfo();
                info.setFilePath(path);
                info.setDateToken(date);
                if (video) {
                    info.setDuration(cursor.getLong(4));
                }
                list.add(info);
            }
        } catch (SecurityException e) {
            KLog.e("GalleryLoader", "no storage permission: " + e);
        } catch (Exception e) {
            KLog.e("GalleryLoader", "query failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
