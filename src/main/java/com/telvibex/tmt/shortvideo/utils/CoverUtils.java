/*
 * Writes a bitmap to a path as a WEBP file at quality 85, first creating any missing parent
 * directories. checkOrMakeCover leaves an existing file untouched and returns true. updateCover
 * deletes an existing file and writes it again. Both return false when creating the file or
 * writing to it throws IOException.
 */
package com.telvibex.tmt.shortvideo.utils;

import android.graphics.Bitmap;

import com.telvibex.tmt.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CoverUtils {
    public static boolean checkOrMakeCover(String choreImagePath, Bitmap bitmap) {
        File coverFile = new File(choreImagePath);
        // An existing file counts as success; neither its contents nor the given bitmap are
        // checked.
        if (coverFile.exists()) return true;
        File parentFile = coverFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            coverFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(coverFile);
            // Quality 85 on the 0 to 100 scale gives a smaller file at the cost of some detail.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 85, fos);
            fos.flush();
            FileUtils.closeStream(fos);
            return true;
        } catch (IOException e) {
            FileUtils.closeStream(fos);
            return false;
        }
    }

    public static boolean updateCover(String choreImagePath, Bitmap bitmap) {
        File coverFile = new File(choreImagePath);
        if (!coverFile.exists()) {
            File parentFile = coverFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        } else {
            // The old cover is removed here so the new bitmap fully replaces it.
            coverFile.delete();
        }

        try {
            coverFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(coverFile);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 85, fos);
            fos.flush();
            FileUtils.closeStream(fos);
            return true;
        } catch (IOException e) {
            FileUtils.closeStream(fos);
            return false;
        }
    }
}
