/*
 * Resolves the app's storage directories and per-recording file paths, and deletes recorded files.
 * Most directory getters first call isExistSdcard, which needs both the write-storage permission
 * and mounted external storage. They then create and return a named folder under the app's
 * external files dir, with a trailing separator, or null when storage is unavailable. The work, AI
 * filter and cache directories are kept in static fields once resolved, and the recording path
 * builders derive every name from one timestamp under the work dir. Cleanup deletes single
 * recordings, or, on a background executor, everything in the work dir except finished work videos
 * and covers, plus the TXUGC and txrtmp directories.
 */
package com.telvibex.tmt.utils;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.telvibex.tmt.concurrent.ExecutorHolder;

import java.io.File;
import java.io.FilenameFilter;

public class StorageUtils {
    /**
     * These suffixes mark a finished work video and its cover. deleteWorkFiles keeps files whose
     * lower-cased names end in them.
     */
    private static final String WORK_VIDEO_SUFFIX = "_work.mp4";
    private static final String WORK_COVER_SUFFIX = ".bbcp";

    public static class SdCardInfo{
        public boolean isExist;//是否存在
        public long totalBlocks;
        public long freeBlocks;
        public long availableBlocks;
        public long blockByteSize;
        public long totalBytes;
        public long freeBytes;
        public long availableBytes;

        @Override
        public String toString() {
            return "SDCardInfo{" +
                    "isExist=" + isExist +
                    ", totalBlocks=" + totalBlocks +
                    ", freeBlocks=" + freeBlocks +
                    ", availableBlocks=" + availableBlocks +
                    ", blockByteSize=" + blockByteSize +
                    ", totalBytes=" + totalBytes +
                    ", freeBytes=" + freeBytes +
                    ", availableBytes=" + availableBytes +
                    '}';
        }
    }

    /**
     * @param path 要统计的路径
     */
    public static StatFs getStatFs(String path) {
        // StatFs reads the file system that holds the given path; an invalid path makes the
        // constructor throw.
        StatFs stat = new StatFs(path);
        return stat;
    }

    public static String getDataPath() {
        File rootDir = Environment.getDataDirectory();
        return rootDir.getPath();
    }

    public static String getNormalSDCardPath() {
        // This is the shared external storage root, not an app-specific folder; getTXUGCDir and
        // getTxrtmpDir build on it.
        File rootDir = Environment.getExternalStorageDirectory();
        return rootDir.getPath();
    }

    /**
     * Returns false without the write-storage permission even when storage is mounted. The getters
     * below then return null or fall back to internal storage.
     */
    public static boolean isExistSdcard(Context context) {
        boolean isOk = false;
        if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return isOk;
        }
        // Only MEDIA_MOUNTED counts; read-only mounts and removed or shared media give false.
        isOk = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isOk;
    }

    /**
     * 外部存储的可用空间（字节）
     */
    public static long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // Both values are held as long before multiplying, so large volumes do not overflow int.
        // For example, 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes. The
        // available count covers only blocks the app may use.
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();

        return freeBlocks * blockSize;
    }

    /**
     * Returns null when storage is unavailable or getExternalFilesDir gives null. Otherwise it
     * creates the folder if missing and returns it with a trailing separator, for example
     * ".../files/paster/". The next six getters follow the same pattern with other folder names.
     */
    public static String getDiskPasterDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("paster");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }

    public static String getDiskAnimPasterDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("animPaster");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }

    public static String getDiskVideoJoinOriginDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("videoJoinerOrigin");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }

    public static String getDiskSharedImageDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("shareImage");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }

    public static String getDiskVideoJoinRecordDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("videoJoinerRecord");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }

    public static String getDiskSoundEffectsDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("soundEffects");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }

    public static String getDiskMusicDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("music");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }
    public static String getDiskAIFilterDir(Context context) {
        String path = null;
        // 目录只解析一次，之后使用缓存的路径
        if (aiFilterDirPath == null && isExistSdcard(context)) {
            File file = context.getExternalFilesDir("aifilter");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Only a successful lookup is cached. While storage is unavailable the field stays
                // null and the check repeats on each call. Once cached, the path is returned even
                // if storage later becomes unavailable.
                aiFilterDirPath = file.getPath() + File.separator;
            }
        }
        path = aiFilterDirPath;
        return path;
    }
    /**
     * Shared by every caller and Context; the first Context that resolves it decides the path.
     */
    private static String aiFilterDirPath = null;

    public static String getDiskWorkDir(Context context) {
        String path = null;
        // 目录只解析一次，之后使用缓存的路径
        if (workDirPath == null && isExistSdcard(context)) {
            File file = context.getExternalFilesDir("work");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Unlike the other directory getters, the work dir is stored without a trailing
                // separator, because the path builders below add one themselves.
                workDirPath = file.getPath();
            }
        }
        path = workDirPath;
        if (path == null) {
            // Without external storage the work files go to the internal files dir, as the TXUGC
            // and txrtmp files do.
            File file = new File(context.getFilesDir(), "work");
            file.mkdirs();
            // Never returns null. The internal fallback is rebuilt on each call and not cached, so
            // a later call that finds storage available switches to the external dir and caches
            // it.
            path = file.getPath();
        }
        return path;
    }
    private static String workDirPath = null;

    /**
     * 在后台清理工作目录以及 TXUGC、txrtmp 目录
     */
    public static void clearDiskWorkDir(final Context context) {
        // The deletions run on the shared executor, so this method returns at once and the files
        // may still exist right after it. The captured context is held until the task runs.
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                StorageUtils.deleteWorkFiles(context);
                FileUtils.deleteDir(StorageUtils.getTXUGCDir(context));
                FileUtils.deleteDir(StorageUtils.getTxrtmpDir(context));
            }
        });
    }


    private static void deleteWorkFiles(Context context) {
        // A plain file at the work path is deleted outright. A directory keeps only names ending
        // in _work.mp4 or .bbcp, compared case-insensitively, so "123_WORK.MP4" survives while
        // "123.mp4" and "123.jpg" are deleted.
        String diskwork = StorageUtils.getDiskWorkDir(context);
        if(!TextUtils.isEmpty(diskwork)) {
            File file = new File(diskwork);
            if(file != null && file.exists()) {
                if(file.isFile()) {
                    file.delete();
                } else if(file.isDirectory()) {
                    // 保留作品视频和作品封面，其余文件删除
                    File[] files = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File arg0, String fileName) {
                            if(fileName != null) {
                                String fileNameLow = fileName.toLowerCase();
                                // accept returns true for the files to delete, so the filter lists
                                // deletion targets rather than the files that are kept.
                                return !fileNameLow.endsWith("_work.mp4") && !fileNameLow.endsWith(".bbcp");
                            }
                            return false;
                        }
                    });
                    for(File subFile : files) {
                        FileUtils.deleteFile(subFile);
                    }
                }
            }
        }
    }
    /**
     * Chooses between the external root and the internal files dir on every call, so the result
     * can change when permission or mount state changes. The directory is not created here.
     */
    public static String getTXUGCDir(Context context) {
        String saveVideoPath = "";
        if (isExistSdcard(context)) {
            saveVideoPath = getNormalSDCardPath()
                    + File.separator + "TXUGC";
        } else {
            saveVideoPath = context.getFilesDir()
                    + File.separator + "TXUGC";
        }
        return saveVideoPath;
    }

    /**
     * Makes the same choice as getTXUGCDir, with the folder name txrtmp.
     */
    public static String getTxrtmpDir(Context context) {
        String saveVideoPath = "";
        if (isExistSdcard(context)) {
            saveVideoPath = getNormalSDCardPath()
                    + File.separator + "txrtmp";
        } else {
            saveVideoPath = context.getFilesDir()
                    + File.separator + "txrtmp";
        }
        return saveVideoPath;
    }

    public static String getDiskRecordVideoPath(Context context, long timestamp) {
        // Example: timestamp 1700000000000 gives "<work>/1700000000000.mp4".
        return getDiskWorkDir(context) + File.separator + timestamp + ".mp4";
    }

    public static String getDiskRecordCoverPath(Context context, long timestamp) {
        return getDiskWorkDir(context) + File.separator + timestamp + ".jpg";
    }

    /**
     * Example: recordTime 1700000000000 gives "<work>/1700000000000_work.mp4", and the cover path
     * below ends in ".bbcp". deleteWorkFiles keeps files with these names.
     */
    public static String getDiskWorkVideoPath(Context context, long recordTime) {
        return getDiskWorkDir(context) + File.separator + recordTime + WORK_VIDEO_SUFFIX;
    }

    public static String getDiskWorkCoverPath(Context context, long recordTime) {
        return getDiskWorkDir(context) + File.separator + recordTime + WORK_COVER_SUFFIX;
    }

    /**
     * Deletes all four files tied to one recording time on the calling thread. It then deletes the
     * whole TXUGC and txrtmp directories, including files that belong to other recordings.
     */
    public static void deleteDiskPath(Context context, long recordTime) {
        String recordVideo = getDiskRecordVideoPath(context, recordTime);
        String recordCover = getDiskRecordCoverPath(context, recordTime);
        String workVideo = getDiskWorkVideoPath(context, recordTime);
        String workCover = getDiskWorkCoverPath(context, recordTime);

        FileUtils.deleteFile(recordVideo);
        FileUtils.deleteFile(workVideo);
        FileUtils.deleteFile(recordCover);
        FileUtils.deleteFile(workCover);
        FileUtils.deleteDir(getTXUGCDir(context));
        FileUtils.deleteDir(getTxrtmpDir(context));
    }

    public static void deleteDiskRecordVideoPath(Context context, long recordTime) {
        String fileName = getDiskRecordVideoPath(context, recordTime);
        FileUtils.deleteFile(fileName);
    }

    public static void deleteDiskRecordCoverPath(Context context, long recordTime) {
        String fileName = getDiskRecordCoverPath(context, recordTime);
        FileUtils.deleteFile(fileName);
    }

    public static void deleteDiskWorkVideoPath(Context context, long recordTime) {
        String fileName = getDiskWorkVideoPath(context, recordTime);
        FileUtils.deleteFile(fileName);
    }

    public static void deleteDiskWorkCoverPath(Context context, long recordTime) {
        String fileName = getDiskWorkCoverPath(context, recordTime);
        FileUtils.deleteFile(fileName);
    }

    /**
     * Cached without a trailing separator and set at most once per process by getDiskCacheDir.
     */
    private static String cacheDirPath = null;

    public static String getDiskCacheDir(Context context) {
        // The first call decides between the external and internal cache for the rest of the
        // process, so later permission or mount changes do not move it.
        if (cacheDirPath == null) {
            File externalCacheDir = isExistSdcard(context) ? context.getExternalCacheDir() : null;
            if (externalCacheDir != null) {
                cacheDirPath = externalCacheDir.getPath();
            } else {
                cacheDirPath = context.getCacheDir().getPath();
            }
        }
        // A blank cached path gives null; otherwise the path comes back with a trailing separator,
        // for example ".../cache/".
        return StringUtils.isBlank(cacheDirPath) ? null : cacheDirPath + File.separator;
    }

    public static long getDiskCacheSize(Context context) {
        long size = 0;
        // With external storage, both the external and internal cache dirs are counted; otherwise,
        // or when getDiskCacheDir fell back to the internal dir, only the internal one.
        if (isExistSdcard(context)) {
            // getDiskCacheDir ends with a separator, so the internal path gets one before
            // comparing. When they match, the cache already points at the internal dir, and
            // counting it here would add its size twice.
            if (!(context.getCacheDir().getPath() + File.separator).equals(getDiskCacheDir(context))) {
                size += FileUtils.getFileLength(getDiskCacheDir(context));
            }
            size += FileUtils.getFileLength(context.getCacheDir().getPath());
        } else {
            size += FileUtils.getFileLength(context.getCacheDir().getPath());
        }
        return size;
    }

    /**
     * Same pattern as the uncached directory getters: null without external storage, otherwise the
     * created feedbackCache folder with a trailing separator.
     */
    public static String getFeedbackCacheDir(Context context) {
        String path = null;
        if (isExistSdcard(context)) {
            File file = context.getExternalFilesDir("feedbackCache");
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                path = file.getPath() + File.separator;
            }
        }
        return path;
    }
}
