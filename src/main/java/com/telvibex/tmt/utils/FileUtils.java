package com.telvibex.tmt.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * File helpers. Methods taking a path treat a blank path as "no file".
 */
public final class FileUtils {

    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static File getFileByPath(String path) {
        return (path == null || path.trim().length() == 0) ? null : new File(path);
    }

    /** Closes quietly; null is ignored. */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(String path) {
        deleteFile(getFileByPath(path));
    }

    /** Deletes a plain file; a directory or a missing file is left alone. */
    public static void deleteFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    public static void deleteDir(String path) {
        deleteDir(getFileByPath(path));
    }

    /** Deletes a directory with everything under it; a plain file is simply deleted. */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            deleteFilesInDir(dir);
        }
        dir.delete();
    }

    public static boolean deleteFilesInDir(String dirPath) {
        return deleteFilesInDir(getFileByPath(dirPath));
    }

    /**
     * Deletes everything inside dir but keeps dir itself. True when dir is missing or everything
     * went; false for null, a plain file, or anything that could not be deleted.
     */
    public static boolean deleteFilesInDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ok &= deleteFilesInDir(file);
                }
                ok &= file.delete();
            }
        }
        return ok;
    }

    public static long getFileLength(String path) {
        return getFileLength(getFileByPath(path));
    }

    /** Size in bytes of a file, or of everything under a directory; 0 when missing. */
    public static long getFileLength(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File sub : files) {
                size += getFileLength(sub);
            }
        }
        return size;
    }

    /** The text after the last dot of the name, or "" when there is none. */
    public static String getFileExtension(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /** Copies src over dest, creating dest's parent directories. */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStream(in, dest);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStream(in);
        }
    }

    /**
     * Copies one asset file to destPath, creating its parent directories.
     */
    public static void copyFileFromAssets(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            writeStream(in, dest);
        } catch (IOException e) {
            e.printStackTrace();
            if (in != null) {
                deleteFile(dest);
            }
        } finally {
            closeStream(in);
        }
    }

    /**
     * Copies the asset folder assetDir, with its sub folders, into destDir. A name that is a
     * file rather than a folder is copied as a file.
     */
    public static void copyFilesFromAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            if (names != null && names.length > 0) {
                File dir = new File(destDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                for (String name : names) {
                    copyFilesFromAssets(context, assetDir + "/" + name, new File(dir, name).getPath());
                }
            } else {
                copyFileFromAssets(context, assetDir, destDir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile2String(String path, String charsetName) {
        return readFile2String(getFileByPath(path), charsetName);
    }

    /**
     * The file's text with its lines joined by "\n" and no trailing line break, or null when the
     * file is missing or unreadable.
     */
    public static String readFile2String(File file, String charsetName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            String charset = (charsetName == null || charsetName.trim().length() == 0) ? "UTF-8" : charsetName;
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStream(reader);
        }
    }

    /** A UTF-8 JSON file's text, or null when it is missing or unreadable. */
    public static String getJsonFromFile(String path) {
        return readFile2String(path, "UTF-8");
    }

    /**
     * Writes content to the file at path (UTF-8), creating its parent directories. append false
     * replaces any earlier content.
     */
    public static boolean writeFileFromString(String path, String content, boolean append) {
        File file = getFileByPath(path);
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"));
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStream(writer);
        }
    }

    private static boolean writeStream(InputStream in, File dest) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } finally {
            closeStream(out);
        }
    }
}
